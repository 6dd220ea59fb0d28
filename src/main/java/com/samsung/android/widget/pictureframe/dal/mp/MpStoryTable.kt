/*
 * Builds queries on the story table that list story items together with their media fields. By
 * default the constructor restricts rows to the chosen or all stories, story types below 100,
 * optional user curation, files that pass the hidden, trash, pending and volume checks, and
 * visible stories. It then orders the stories and their images. The public setters later replace
 * projection, selection or order in place for id, cloud sync and count queries, so they must run
 * after construction and before the query.
 */
package com.samsung.android.widget.pictureframe.dal.mp

import android.net.Uri

import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryParams
import com.samsung.android.widget.pictureframe.dal.abstraction.table.BaseTable
import com.samsung.android.widget.pictureframe.util.FileUtils

class MpStoryTable(
    queryParams: QueryParams,
    private val randomStoryList: ArrayList<Int>? = null,
    initialize: Boolean = true
) :
    BaseTable(AUTHORITY_URI_STORY_MAP, queryParams) {
    companion object {
        private val AUTHORITY_URI_STORY_MAP = Uri.parse("content://secmedia/cmh/story")
    }

    private val DEFAULT_TIME_LIMIT = "-62167219200000"

    init {
        if (initialize) {
            setDefaultProjection()
            setDefaultSelection()
            setDefaultOrder()
        }
    }

    private fun setDefaultProjection() {
        with(mProjectionArray) {
            add("story_id as __albumID")
            add("story_type as __storyType")
            add("sec_media_id as __absID")
            add("IFNULL(_data, cloud_thumb_path) as __absPath")
            add("orientation as __orientation")
            add("orientation_tag as __orientationTag")
            add("mime_type as __mimeType")
            add("title as __albumName")
            add("date_modified as __dateModified")
            add("smartcrop_rect_ratio as __smartCropRectRatio")
            add("_size as __size")
            add("width as __width")
            add("height as __height")
        }
    }

    private fun setDefaultSelection() {
        if (!mParams.isAllStories) {
            filterStoryIds(mParams.storyIds)
        }
        andSelection("story_type < 100")
        filterUserCuration()
        addCmhFilesTableCondition()
        addStoryVisibilityCondition(true)
    }

    /**
     * With a random list such as [42, 7] under STORY_ONE_UI_5X, the order reads "CASE WHEN
     * story_id = 42 THEN 1 WHEN story_id = 7 THEN 2 ELSE story_id end, datetaken  ASC". Listed
     * stories sort by their list position, while other stories sort by their own story_id on the
     * same scale.
     */
    private fun setDefaultOrder() {
        if (useRandomOrder()) {
            var randomStoryOrderString = "CASE "
            randomStoryList?.let { list ->
                list.forEachIndexed { index, randomStoryId ->
                    randomStoryOrderString += "WHEN story_id = $randomStoryId THEN ${index + 1} "
                }
                randomStoryOrderString += "ELSE story_id end"
            }
            mOrderBy.append(randomStoryOrderString)
        } else {
            mOrderBy.append("creation_time DESC, story_id DESC")
        }
        mOrderBy.append(", datetaken ${getStoryImageOrder()}")
    }

    /**
     * Random order is used only for the all-stories, non-reminder query with a non-empty list, so
     * the let block above always runs when this returns true.
     */
    private fun useRandomOrder(): Boolean {
        return mParams.isAllStories && !mParams.isReminderStory && !randomStoryList.isNullOrEmpty()
    }

    private fun filterUserCuration() {
        if (mParams.STORY_ONE_UI_5X) {
            andSelection("(user_enter IS NULL OR (user_enter > 1 AND user_curation > 0))")
        }
    }

    private fun getStoryImageOrder(): String {
        return if (mParams.STORY_ONE_UI_5X) " ASC" else " DESC"
    }

    /**
     * Null ids give "story_id in ()".
     */
    private fun filterStoryIds(storyIds: IntArray?) {
        if (storyIds != null) {
            andSelection("story_id in ${storyIds.joinToString(separator = ",", prefix = "(", postfix = ")")}")
        } else {
            andSelection("story_id in ()")
        }
    }

    private fun addStoryVisibilityCondition(filterOnVisible: Boolean) {
        val isVisible = if (filterOnVisible) "1" else "0"
        andSelection("is_visible=$isVisible")
    }

    /**
     * Reminder stories may include videos, while other stories keep images only.
     */
    private fun addCmhFilesTableCondition() {
        filterHidden()
        if (mParams.isReminderStory) {
            filterImageAndVideo()
        } else {
            filterImageOnly()
        }
    }

    private fun getNonHideBucketIds(): String {
        return FileUtils.getDefaultBuckets()
    }

    /**
     * Keeps only story items whose file is an image or video that is not trashed, not pending, not
     * cloud-only without a thumbnail, not in a hidden bucket outside the default buckets, and on
     * the external_primary volume.
     */
    private fun filterHidden() {
        andSelection(
            "sec_media_id in (select _id from files where (is_trashed is null or is_trashed=0) AND " +
                "is_pending=0 AND _id not in (select _id from files where is_cloud=2 and cloud_thumb_path is null) AND " +
                "bucket_id NOT IN (select bucket_id from (select * from files where is_hide=1) " +
                "where media_type in (1,3) and bucket_id not in ${getNonHideBucketIds()} group by bucket_id) " +
                "AND (media_type in (1,3)) AND volume_name in ('external_primary'))"
        )
    }

    private fun filterImageOnly() {
        andSelection("media_type = 1")
    }
    private fun filterImageAndVideo() {
        andSelection("media_type in (1,3)")
    }

    /**
     * Replaces the selection and clears the order but keeps the projection. storyIds is a bare
     * comma list such as "3,8", which becomes "story_id in (3,8)".
     */
    fun setSelectionForCloudStoryIds(storyIds: String) {
        mSelectionBuilder.clear()
        mSelectionBuilder.append("story_id in ($storyIds)")
        mOrderBy.clear()
    }

    /**
     * First narrows the projection to story ids and clears the order, then replaces the selection.
     * cloudSyncIds must already include its parentheses.
     */
    fun setSelectionForStoryIds(cloudSyncIds: String) {
        checkIdStoryQuery()
        mSelectionBuilder.clear()
        mSelectionBuilder.append("cloud_sync_unique_id in $cloudSyncIds")
    }

    /**
     * LIMIT is added to the order text, so after a setter that clears the order, the LIMIT clause
     * is the only order text.
     */
    fun setLimit(limit: Int) {
        mOrderBy.append(" LIMIT $limit")
    }

    fun checkIdStoryQuery() {
        val projections = mProjectionArray
        projections.clear()
        mOrderBy.clear()
        mProjectionArray.add("story_id as __albumID")
    }

    /**
     * Replaces only the projection, with the raw cloud_sync_unique_id column, and leaves selection
     * and order as they are.
     */
    fun setCloudSyncProjection() {
        val projections = mProjectionArray
        projections.clear()
        mProjectionArray.add("cloud_sync_unique_id")
    }

    /**
     * Limits the projection to story ids only.
     */
    fun getStoryCntQuery() {
        val projections = mProjectionArray
        projections.clear()
        mOrderBy.clear()
        mProjectionArray.add("story_id as __albumID")
    }
}
