/*
 * Builds read-only cursors over picture-frame media through one of two backends. One is the MP
 * tables, run by SecMpQueryExecutor; the other is the legacy CMH story table, run by
 * CmhQueryExecutor. Public story getters pick a backend from the ONE_UI_8_5 feature flag on each
 * call, while the other methods are tied to one backend. Every method follows the same order:
 * build a new QueryParams, wrap it in a table object, adjust projection, selection, order and
 * limit on that object, then hand it to a new executor with a label string. Returned cursors are
 * not closed here, so the caller owns them.
 */
package com.samsung.android.widget.pictureframe.dal

import android.database.Cursor
import android.database.MatrixCursor

import com.samsung.android.widget.pictureframe.dal.abstraction.query.Query
import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryParams
import com.samsung.android.widget.pictureframe.dal.abstraction.table.DbTable
import com.samsung.android.widget.pictureframe.dal.cmh.CmhQueryExecutor
import com.samsung.android.widget.pictureframe.dal.cmh.CmhStory
import com.samsung.android.widget.pictureframe.dal.mp.MpFacesTable
import com.samsung.android.widget.pictureframe.dal.mp.MpFilesTable
import com.samsung.android.widget.pictureframe.dal.mp.MpStoryTable
import com.samsung.android.widget.pictureframe.dal.mp.SecMpQueryExecutor
import com.samsung.android.widget.pictureframe.util.Features
import com.samsung.android.widget.pictureframe.util.Log

/**
 * Holds no state besides the log tag, so calls do not depend on one another or on any call order.
 */
class QueryApi {
    private val TAG = "QueryApi"

    /**
     * Returns the story count cursor, from the MP tables when ONE_UI_8_5 is enabled
     */
    fun getAllStoriesCntCursor(): Cursor? {
        // The flag is read on every call, so a change applies from the next query without
        // recreating this object.
        if (Features.isEnabled(Features.ONE_UI_8_5)) {
            return allStoriesCntCursor()
        } else {
            return allStoriesCntLegacyCursor()
        }
    }

    /**
     * Reads the MP story-count query and reduces it to one row per distinct album id. For example,
     * source album ids 5, 5, 3, 5 become two rows, 5 then 3.
     */
    private fun allStoriesCntCursor(): Cursor? {
        val startQueryTime = System.currentTimeMillis()
        val params = QueryParams(getDefaultFilters = true)
        val secMpStory = MpStoryTable(params)
        secMpStory.getStoryCntQuery()
        val secMpStoriesCursor =
            SecMpQueryExecutor().getCursor(secMpStory, "ALL_STORY_CNT")
        // A single-column cursor whose row count equals the number of distinct albums found.
        val cursor = MatrixCursor(arrayOf("__albumID"))
        // distinct album ids, kept in query order
        val albumIds = LinkedHashSet<Int>()
        try {
            // A null cursor or one with no rows skips the loop and leaves albumIds empty.
            if (null != secMpStoriesCursor && secMpStoriesCursor.moveToFirst()) {
                do {
                    albumIds.add(secMpStoriesCursor.getInt(secMpStoriesCursor.getColumnIndex("__albumID")))
                } while (secMpStoriesCursor.moveToNext())
            }
        } finally {
            // The source is closed even if reading a row throws; the ids already copied into the
            // set survive it.
            secMpStoriesCursor?.close()
        }
        // Rows are added after the source is closed, because the MatrixCursor holds its own copies
        // of the values.
        for (id in albumIds) {
            cursor.addRow(arrayOf(id))
        }
        Log.i(
            TAG, "getAllStoriesCntCursor# time query = " +
                    (System.currentTimeMillis() - startQueryTime) + "ms"
        )
        // An empty result becomes null here, while the legacy path passes on whatever its executor
        // returns, with no such check.
        return if (cursor.count > 0) cursor else null
    }

    /**
     * query legacy CMH table for all stories data
     */
    private fun allStoriesCntLegacyCursor(): Cursor? {
        val startQueryTime = System.currentTimeMillis()
        val params = QueryParams(getDefaultFilters = true)
        val cmhStory = CmhStory(params)
        // Configures the CMH table in place; it must run before buildSelectQuery, which snapshots
        // the table into the query.
        cmhStory.getStoryCntQuery()

        val cmhStoriesCursor =
            CmhQueryExecutor().getCursor(cmhStory.buildSelectQuery(), "ALL_STORY_CNT")
        Log.i(
            TAG, "getAllStoriesCntCursor# time query = " +
                    (System.currentTimeMillis() - startQueryTime) + "ms"
        )
        return cmhStoriesCursor
    }

    /**
     * Returns all story ids, from the MP tables when ONE_UI_8_5 is enabled
     */
    fun getAllStoryIdsCursor(): Cursor? {
        if (Features.isEnabled(Features.ONE_UI_8_5)) {
            return allStoryIdsCursor()
        } else {
            return allStoryIdsLegacyCursor()
        }
    }

    /**
     * Unlike its legacy counterpart, this keeps the default filters, so the two backends may
     * return different id sets.
     */
    fun allStoryIdsCursor(): Cursor? {
        val startQueryTime = System.currentTimeMillis()
        val params = QueryParams(getDefaultFilters = true)
        val secMpStory = MpStoryTable(params)
        // The same query shape as existStoryCursor; only the params passed in decide which stories
        // are matched.
        secMpStory.checkIdStoryQuery()

        val secMpStoriesCursor =
            SecMpQueryExecutor().getCursor(secMpStory, "ALL_STORY_IDS")

        Log.i(
            TAG, "getAllStoryIdsCursor# time query = " +
                    (System.currentTimeMillis() - startQueryTime) + "ms"
        )
        return secMpStoriesCursor
    }

    /**
     * query legacy CMH table for all story ids
     */
    fun allStoryIdsLegacyCursor(): Cursor? {
        val startQueryTime = System.currentTimeMillis()
        val params = QueryParams()
        // initialize = false with plain QueryParams leaves out the default filters, so this
        // lists every story id the table holds.
        val cmhStory = CmhStory(params, initialize = false)
        cmhStory.addAllStoryIdsQuery()

        val cmhStoriesCursor =
            CmhQueryExecutor().getCursor(cmhStory.buildSelectQuery(), "ALL_STORY_IDS")
        Log.i(
            TAG, "getAllStoryIdsCursor# time query = " +
                    (System.currentTimeMillis() - startQueryTime) + "ms"
        )
        return cmhStoriesCursor
    }

    /*
    * Returns a cursor telling whether the given stories exist,
    * from the MP tables when ONE_UI_8_5 is enabled
    */
    fun getExistStoryCursor(storyIds: IntArray?): Cursor? {
        if (Features.isEnabled(Features.ONE_UI_8_5)) {
            return existStoryCursor(storyIds)
        } else {
            return existStoryLegacyCursor(storyIds)
        }
    }

    private fun existStoryCursor(storyIds: IntArray?): Cursor? {

        val startQueryTime = System.currentTimeMillis()
        // A null array falls back to the default filters. An array such as [7, 9] sets only
        // storyIds, leaving the default filters off.
        val params = if (storyIds == null) {
            QueryParams(getDefaultFilters = true)
        } else {
            QueryParams().apply { this.storyIds = storyIds }
        }
        val secMpStory = MpStoryTable(params)
        // No limit is set, so every matching story row comes back, whereas the legacy path caps
        // the result at one row.
        secMpStory.checkIdStoryQuery()
        val storyCursor = SecMpQueryExecutor().getCursor(secMpStory, "EXIST_STORY")
        Log.i(
            TAG, "getExistStoryCursor# time query = " +
                    (System.currentTimeMillis() - startQueryTime) + "ms"
        )
        return storyCursor
    }

    /**
     * Checks the existence of a story in the legacy CMH table
     */
    private fun existStoryLegacyCursor(storyIds: IntArray?): Cursor? {
        val startQueryTime = System.currentTimeMillis()
        val params = if (storyIds == null) {
            QueryParams(getDefaultFilters = true)
        } else {
            QueryParams().apply { this.storyIds = storyIds }
        }
        val cmhStory = CmhStory(params)
        cmhStory.checkExistStoryQuery()
        // With at most one row, the cursor only tells whether any matching story exists, not which
        // ones.
        cmhStory.setLimit(1)
        val storyCursor = CmhQueryExecutor().getCursor(cmhStory.buildSelectQuery(), "EXIST_STORY")
        Log.i(
            TAG, "getExistStoryCursor# time query = " +
                    (System.currentTimeMillis() - startQueryTime) + "ms"
        )
        return storyCursor
    }

    /*
    * Returns cursor to all the files for stories from the legacy CMH table.
    */
    fun storiesFilesLegacyCursor(storyIds: IntArray?, limit: Int): Cursor? {
        // A null storyIds is passed through as is, so what it matches depends on CmhStory.
        val params = QueryParams().apply { this.storyIds = storyIds }
        val cmhStory = CmhStory(params)
        // A limit of 0 or below leaves the query unlimited; for example, -1 adds no limit clause.
        if (limit > 0) {
            cmhStory.setLimit(limit)
        }
        return CmhQueryExecutor().getCursor(cmhStory.buildSelectQuery(), "STORY_FILES")
    }


    /**
     * query MP story table to get cursor to all the files for stories
     */
    fun getStoryCursor(storyIds: IntArray?, limit: Int): Cursor? {
        val params = QueryParams().apply { this.storyIds = storyIds }
        val secMpStory = MpStoryTable(params)
        // The same rule as the legacy variant: a limit of 0 or below means no limit.
        if (limit > 0) {
            secMpStory.setLimit(limit)
        }

        return SecMpQueryExecutor().getCursor(secMpStory, "STORY_FILES")
    }

    /**
     * Returns cursor to the media ids of the files with the given paths.
     */
    fun getMediaIdsCursor(pathList: ArrayList<String>): Cursor? {
        val params = QueryParams()
        val secMpFile = MpFilesTable(params)
        // The projection is cleared before the media-id column is added, so the cursor carries
        // only that column.
        secMpFile.clearProjection()
        secMpFile.addProjectionForMediaId()
        // The path filter is added last, after the projection is settled; the order of these calls
        // only affects the table object's own state.
        secMpFile.filterFilePaths(pathList)
        return SecMpQueryExecutor().getCursor(secMpFile, "mediaId_from_filePath")
    }

    /*
    * Query MP db for files that are recommended,
    * filtered with provided <storyIds>.
    */
    fun getRecommendedStoryCursor(storyIds: IntArray?): Cursor? {
        // No projection or order is changed, so the table's defaults for recommended files apply.
        val params = QueryParams(getRecommended=true).apply { this.storyIds = storyIds }
        val recommendedStories = MpStoryTable(params)
        return SecMpQueryExecutor().getCursor(recommendedStories, "RECOMMENDED_STORY_FILES")
    }

    /*
    * Query CMH db for files that are recommended,
    * filtered with provided <storyIds>.
    */
    fun recommendedStoryFilesLegacyCursor(storyIds: IntArray?): Cursor? {
        val params = QueryParams(getRecommended=true).apply { this.storyIds = storyIds }
        val cmhStory: DbTable = CmhStory(params)

        // Wraps the built select, then adds projection and grouping on its builder; these
        // additions come after buildSelectQuery, so they are not part of cmhStory itself.
        val query = Query(cmhStory.buildSelectQuery())
        query.queryBuilder.apply {
            addProjection(cmhStory.getAliasedProjections())
            // Grouping by album and file collapses duplicate joins, so each album/file pair yields
            // one row.
            addGroupBy("__albumID")
            addGroupBy("__absID")
        }

        return CmhQueryExecutor().getCursor(query, "RECOMMENDED_STORY_FILES")
    }


    /**
     * Returns MediaIds of multiple images
     */
    fun getSelectedImageCursor(
        mediaIds: IntArray?,
        filePaths: Array<String>?,
        serverIds: Array<String>?,
        groupIds: IntArray?,
        limit: Int,
    ): Cursor? {
        // All four filters are assigned even when null, leaving it to QueryParams and MpFilesTable
        // how a null filter is treated.
        val params = QueryParams(getImages = true).apply {
            this.mediaIds = mediaIds
            this.filePaths = filePaths
            this.cloudServerIds = serverIds
            this.groupIds = groupIds
        }

        val secMpFile = MpFilesTable(params)
        // Adds burst-group columns on top of the default projection, which is not cleared here.
        secMpFile.addProjectionForBurstGroupImage()
        if (limit > 0) {
            secMpFile.setLimit(limit)
        }
        return SecMpQueryExecutor().getCursor(secMpFile, "selected_images")
    }

    /**
     * Returns cursor for image with mediaId == #fileId
     */
    fun getCursorForSpecificMediaId(fileId: Long): Cursor? {
        val defaultParams = QueryParams()
        val secMpFile = MpFilesTable(defaultParams)
        // Clearing first leaves only the id column, so a row appears exactly when the id exists
        // under the default params.
        secMpFile.clearProjection()
        secMpFile.addProjectionForIdOnly()
        secMpFile.filterFileId(fileId)
        return SecMpQueryExecutor().getCursor(secMpFile, "check_mediaId")
    }

    /**
     * Returns MediaIds of multiple images
     */
    fun getSelectedImageCursor(mediaIds: IntArray?): Cursor? {
        val params = QueryParams(getImages = true).apply { this.mediaIds = mediaIds }
        val secMpFile = MpFilesTable(params)
        // The same query as the five-argument overload, with only mediaIds set and no limit.
        secMpFile.addProjectionForBurstGroupImage()
        return SecMpQueryExecutor().getCursor(secMpFile, "selected_images")
    }

    /**
     * Returns ids of the images with the given file paths or cloud server ids
     * for the oobe list
     */
    fun getImageCursorForOobeListIds(filePaths: Array<String>?, serverIds: Array<String>?): Cursor? {
        val params = QueryParams(getImages = true).apply {
            this.filePaths = filePaths
            this.cloudServerIds = serverIds
        }
        val secMpFile = MpFilesTable(params)
        // Only ids are projected, since the OOBE list needs identifiers rather than full image
        // rows.
        secMpFile.clearProjection()
        secMpFile.addProjectionForIdOnly()
        return SecMpQueryExecutor().getCursor(secMpFile, "oobe_list_ids")
    }

    /*
    * Returns the album cursor for the provided #albumIds
    */
    fun getAlbumsCursor(albumIds: IntArray?, limit: Int = -1, fromCoverLoader: Boolean = false): Cursor? {
        // getGroupedImages groups images by album, and albumIds narrows which albums are included.
        val params = QueryParams(getGroupedImages = true).apply { this.albumIds = albumIds }
        val secMpFile = MpFilesTable(params)
        secMpFile.addProjectionForAlbum()

        if (fromCoverLoader) {
            // For cover screen widget replace the sorting param with custom
            secMpFile.clearOrderBy()
            // clearOrderBy runs first so this order replaces the default one instead of being
            // combined with it.
            secMpFile.setOrderForCoverWidget()
        }
        if (limit > 0) {
            secMpFile.setLimit(limit)
        }
        return SecMpQueryExecutor().getCursor(secMpFile, "selected_albums")
    }

    /*
    * Returns the album cursor for the provided retail mode path
    */
    fun getRetailModeAlbumCursor(
        retailPath: String?
    ): Cursor? {
        // getFaceImages selects face images, and retailPath narrows them to the retail-mode
        // location.
        val params = QueryParams(getFaceImages = true).apply { this.retailPath = retailPath }
        val secMpFile = MpFilesTable(params)
        secMpFile.addProjectionForAlbum()

        return SecMpQueryExecutor().getCursor(secMpFile, "retail_mode_album")
    }

    fun getCoverAlbumCursor(albumId: Long): Cursor? {

        val params = QueryParams(getGroupedImages = true)
        val secMpFile = MpFilesTable(params)
        secMpFile.addProjectionForAlbum()
        // Drops the selection built from params, so the album id below is the only filter applied.
        secMpFile.clearSelection()
        secMpFile.addSelectionFilterAlbumId(albumId)
        secMpFile.clearOrderBy()
        secMpFile.setOrderForCoverWidget()
        // One row, the first under the cover-widget order, serves as the album's cover.
        secMpFile.setLimit(1)

        return SecMpQueryExecutor().getCursor(secMpFile, "cover_screen_widget")
    }

    /**
     * This method fetch the Face data for the SecMpCursor
     *
     */
    fun getSecMpFaceDataCursor(fileIds: Long): Cursor? {
        val params = QueryParams()
        val secMpFace = MpFacesTable(params)
        // fileIds is a single Long; the selection limits face rows to that one file.
        secMpFace.addSelectionForFaceData(fileIds)

        return SecMpQueryExecutor().getCursor(secMpFace, "FACE_DATA")
    }

    /**
     * This method fetch the Face data for Legacy DB
     *
     */
    fun legacyFaceDataCursor(fileIds: Long): Cursor? {
        val params = QueryParams()
        // initialize = false skips the default setup, so only the face-data query added next
        // shapes the table.
        val cmhTable = CmhStory(params, initialize = false)
        cmhTable.addQueryFaceData(fileIds)

        val query = Query(cmhTable.buildSelectQuery())
        query.queryBuilder.apply {
            addProjection(cmhTable.getAliasedProjections())
            // Computes the widest face box per group; grouping by file id and path gives one row
            // per file, carrying its largest face width.
            addProjection("MAX(__facePosRight - __facePosLeft)")
            addGroupBy("__absID")
            addGroupBy("__absPath")
        }

        val secMpFace = CmhQueryExecutor().getCursor(query, "FACE_DATA")

        return secMpFace
    }

    /**
     * Returns the group id cursor for the given local or cloud ids
     *
     */
    fun getGroupIdCursor(idsPath: String, isCloudId: Boolean, onlyBurstShot: Boolean = false): Cursor? {
        val params = QueryParams()
        val secMpFile = MpFilesTable(params)
        // Both projection and selection are cleared, so the branch below alone decides the columns
        // and the filter.
        secMpFile.clearProjection()
        secMpFile.clearSelection()
        if (isCloudId) {
            secMpFile.addProjectionForCloudIds()
            // idsPath is passed unchanged, and onlyBurstShot narrows the match to burst shots when
            // true.
            secMpFile.addSelectionFilterServerIdOnly(idsPath, onlyBurstShot)
        } else {
            secMpFile.addProjectionForLocalIds()
            secMpFile.addSelectionFilterLocalIdOnly(idsPath, onlyBurstShot)
        }

        return SecMpQueryExecutor().getCursor(secMpFile, "get_groupId_cursor")
    }
}
