/*
 * Builds the SQL that fetches story files by left-joining stories (S) to their story_map rows (SM)
 * and files (A). The rows are filtered by visibility, story type, media kind, hidden buckets and
 * mount state. They are ordered either by a caller-given story sequence or by creation time. With
 * initialize true the constructor runs the four default steps; otherwise callers compose a query
 * from the public add and set methods. checkExistStoryQuery and getStoryCntQuery reuse the tables
 * and conditions already in the builder and replace only its projection and ordering.
 */
package com.samsung.android.widget.pictureframe.dal.cmh

import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryParams
import com.samsung.android.widget.pictureframe.dal.abstraction.table.DbTable

class CmhStory(
    queryParams: QueryParams,
    private val randomStoryList: ArrayList<Int>? = null,
    initialize: Boolean = true
) : DbTable(queryParams) {

    init {
        if (initialize) {
            setDefaultTable()
            setDefaultProjection()
            setDefaultCondition()
            setDefaultOrder()
        }
    }

    override val columnDateTaken: String
        get() = "datetaken"

    private fun addCmhFilesTableCondition() {
        filterHidden()
        filterCloudOnlyOnTransfer()
        filterGalleryMedia()
        // Reminder stories accept media types 1 and 3; other stories accept only type 1.
        if (mParams.isReminderStory) {
            filterImageAndVideo()
        } else {
            // Support image only
            filterImageOnly()
        }
        filterFileStatus()
    }

    private fun addFaceTable() {
        mQueryBuilder.addTable("faces", "F")
    }

    private fun addGroupBy(column: String) {
        mQueryBuilder.addGroupBy(column)
    }

    private fun addProjectionForFaceData() {
        mQueryBuilder.addProjection("F.sec_media_id", "__absID")
        mQueryBuilder.addProjection("F.data", "__absPath")
        mQueryBuilder.addProjection("F.pos_ratio", "__facePosRatio")
        mQueryBuilder.addProjection("F.pos_right", "__facePosRight")
        mQueryBuilder.addProjection("F.pos_left", "__facePosLeft")
    }

    private fun addProjectionForStoryIds() {
        mQueryBuilder.addProjection("S.story_id", "__albumID")
    }

    private fun addSelectionForFaceData(absID: Long) {
        mQueryBuilder.andCondition("F.sec_media_id = $absID")
    }

    private fun addSelectionForStoryIds() {
        mQueryBuilder.andCondition("S.type <= 100")
    }

    private fun addStoryTable() {
        mQueryBuilder.addTable("story", "S")
    }

    private fun addStoryVisibilityCondition(visible: Boolean) {
        val flag = if (visible) "1" else "0"
        mQueryBuilder.andCondition("S.is_visible=$flag")
    }

    private fun filterMountedVolume() {
        mQueryBuilder.andCondition("(A.is_mount > 0)")
    }

    /**
     * Renders the ids as "(4,9)"; a null array gives "()", so no story id matches.
     */
    private fun filterStoryIds(storyIds: IntArray?) {
        mQueryBuilder.andCondition("S.story_id in ${storyIds?.let { it.joinToString(",", "(", ")") } ?: "()"}")
    }

    /**
     * The user-curation rule applies only when STORY_ONE_UI_5X is set. It reads SM, so the
     * story_map join from setDefaultTable must be present.
     */
    private fun filterUserCuration() {
        if (mParams.STORY_ONE_UI_5X) {
            mQueryBuilder.andCondition("(S.user_enter IS NULL OR (S.user_enter > 1 AND SM.user_curation > 0))")
        }
    }

    /**
     * Direction for the date-taken sort inside each story: ascending under STORY_ONE_UI_5X,
     * descending otherwise.
     */
    private val storyImageOrder: String
        get() {
            if (mParams.STORY_ONE_UI_5X) {
                return " ASC"
            }
            return " DESC"
        }

    /**
     * Random order needs all stories, a non-reminder request and a non-empty randomStoryList.
     */
    private fun useRandomOrder(): Boolean {
        return mParams.isAllStories && !mParams.isReminderStory && randomStoryList != null && !randomStoryList.isEmpty()
    }

    fun addAllStoryIdsQuery() {
        this.addStoryTable()
        this.addProjectionForStoryIds()
        this.addSelectionForStoryIds()
    }

    fun addQueryFaceData(absID: Long) {
        this.addFaceTable()
        this.addProjectionForFaceData()
        this.addSelectionForFaceData(absID)
    }

    /**
     * Keeps the tables and conditions but returns only story ids with no sort, which is enough to
     * test whether any row matches.
     */
    fun checkExistStoryQuery() {
        mQueryBuilder.clearProjection()
        mQueryBuilder.clearOrderBy()
        mQueryBuilder.addProjection("S.story_id", "__albumID")
    }

    /**
     * Grouping by story id yields one row per story, so the row count is the number of stories.
     */
    fun getStoryCntQuery() {
        mQueryBuilder.clearProjection()
        mQueryBuilder.clearOrderBy()
        mQueryBuilder.addProjection("S.story_id", "__albumID")
        this.addGroupBy("S.story_id")
    }

    fun setDefaultCondition() {
        mQueryBuilder.andCondition("(SM.fk_file_id IS NOT NULL AND A.uri IS NOT NULL)")
        mQueryBuilder.andCondition("SM.is_recommended != 0")
        mQueryBuilder.andCondition("SM.new_content = 0")
        // With isAllStories false the query is narrowed to mParams.storyIds.
        if (!mParams.isAllStories) {
            filterStoryIds(mParams.storyIds)
        }
        mQueryBuilder.andCondition("S.type <= 100")
        addCmhFilesTableCondition()
        filterMountedVolume()
        filterUserCuration()
        addStoryVisibilityCondition(true)
    }

    fun setDefaultOrder() {
        if (useRandomOrder()) {

            // Builds a CASE rank from list positions. E.g. [7, 3] gives "CASE WHEN S.story_id = 7
            // THEN 1 WHEN S.story_id = 3 THEN 2 ELSE S.story_id end", putting story 7 first, while
            // any unlisted story ranks by its own id.
            var sortOrder = "CASE "
            if (randomStoryList != null) {
                for ((idx, value) in randomStoryList.withIndex()) {
                    sortOrder += "WHEN S.story_id = $value THEN ${idx + 1} "
                }
                sortOrder += "ELSE S.story_id end"
            }
            mQueryBuilder.addOrderBy(sortOrder)
        } else {
            mQueryBuilder.addOrderBy("S.creation_time DESC, S.story_id DESC")
        }
        // Secondary key: within each story, files are sorted by date taken in the storyImageOrder
        // direction.
        mQueryBuilder.addOrderBy("A." + this.columnDateTaken + storyImageOrder)
    }

    fun setDefaultProjection() {
        mQueryBuilder.addProjection("S.story_id", "__albumID")
        mQueryBuilder.addProjection("S.type", "__storyType")
        mQueryBuilder.addProjection("A.sec_media_id", "__absID")
        // Falls back to the cloud thumbnail path when the local _data path is null.
        mQueryBuilder.addProjection(" IFNULL(A._data, A.cloud_thumb_path)", "__absPath")
        mQueryBuilder.addProjection("A.orientation", "__orientation")
        mQueryBuilder.addProjection("A.orientation_tag", "__orientationTag")
        mQueryBuilder.addProjection("A.mime_type", "__mimeType")
        mQueryBuilder.addProjection("S.title", "__albumName")
        mQueryBuilder.addProjection("A.date_modified", "__dateModified")
        mQueryBuilder.addProjection("A.smartcrop_rect_ratio", "__smartCropRectRatio")
        mQueryBuilder.addProjection("A.total_smartcrop_ratio", "__totalSmartCropRatio")
        mQueryBuilder.addProjection("A._size", "__size")
        mQueryBuilder.addProjection("A.width", "__width")
        mQueryBuilder.addProjection("A.height", "__height")
    }

    fun setDefaultTable() {
        mQueryBuilder.addTable("story", "S")
        // Left joins keep stories that lack map rows or files; setDefaultCondition later drops
        // rows without SM.fk_file_id or A.uri.
        mQueryBuilder.addLeftOuterJoin("story_map as SM", "SM.fk_story_id = S.story_id")
        mQueryBuilder.addLeftOuterJoin("files as A", "SM.fk_file_id = A._id")
    }

    fun setLimit(limit: Int) {
        mQueryBuilder.addLimit(limit.toString())
    }
}
