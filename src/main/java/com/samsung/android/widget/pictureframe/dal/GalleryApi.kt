/*
 * Builds cursors over gallery media. Each method fills a fresh QueryParams through a table helper
 * and runs it through a query executor. The resulting Cursor, or null, is returned unchanged, and
 * the caller must close it. Regular albums are looked up through the gallery provider by bucket or
 * folder id. Virtual albums are read through MpFilesTable and SecMpQueryExecutor.
 */
package com.samsung.android.widget.pictureframe.dal

import android.database.Cursor
import android.net.Uri
import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryParams
import com.samsung.android.widget.pictureframe.dal.galp.GalProviderFileTable
import com.samsung.android.widget.pictureframe.dal.galp.GalProviderQueryExecutor
import com.samsung.android.widget.pictureframe.dal.mp.MpFilesTable
import com.samsung.android.widget.pictureframe.dal.mp.SecMpQueryExecutor
import com.samsung.android.widget.pictureframe.util.Log

class GalleryApi {
    /**
     * The string passed with each query is only a label identifying that call to the executor.
     */
    fun getMxAlbumCursorByBucketId(albumIds: IntArray): Cursor? {
        val queryParams = QueryParams()
        val geBucketId = GalProviderFileTable(queryParams)
        geBucketId.addSelectionByBucketId(albumIds)
        val queryExecutor = GalProviderQueryExecutor()
        return queryExecutor.getCursor(geBucketId, "mxalbum_cursor")
    }

    /**
     * This single-folder form takes a Long id, while getMxAlbumCursorByFolderIds takes several ids
     * as Int.
     */
    fun getMxAlbumCursorByFolderId(albumId: Long): Cursor? {
        val queryParams = QueryParams()
        val geBucketId = GalProviderFileTable(queryParams)
        geBucketId.addSelectionByFolderId(albumId)
        val queryExecutor = GalProviderQueryExecutor()
        return queryExecutor.getCursor(geBucketId, "mxalbum_cursor_by_folderId")
    }

    fun getMxAlbumCursorByFolderIds(albumIds: IntArray): Cursor? {
        val queryParams = QueryParams()
        val geBucketId = GalProviderFileTable(queryParams)
        geBucketId.addSelectionByFolderIds(albumIds)
        val queryExecutor = GalProviderQueryExecutor()
        return queryExecutor.getCursor(geBucketId, "mxalbum_cursor_by_folderIds")
    }

    fun getVirtualAlbumCursor(albumIds: Int, limit: Int = -1, fromCoverWidget: Boolean = false): Cursor? {
        Log.i("GalleryApi", "get virtual album cursor")
        val queryParams = QueryParams()
        val table= MpFilesTable(queryParams)
        table.addProjectionForAlbum()
        // Only FAVOURITES adds a filter; any other id, RECENT included, gets the album projection
        // with no extra selection.
        if (albumIds == AlbumUtils.FAVOURITES) table.addSelectionForFavorites()
        // For the cover widget, the default ordering is cleared first so that only the
        // cover-widget order applies.
        if (fromCoverWidget) {
            table.clearOrderBy()
            table.setOrderForCoverWidget()
        }
        // Any limit of zero or less, including the default -1, leaves the result unlimited; limit
        // 20 caps it at 20 rows.
        if (limit > 0) table.setLimit(limit)
        val queryExecutor = SecMpQueryExecutor()
        return queryExecutor.getCursor(table,"virtual_album_cursor")
    }

    companion object {
        /**
         * Item-list Uris for recent and favourite albums under the gallery provider authority.
         */
        private val GALLERY_PROVIDER: Uri = Uri.parse("content://com.sec.android.gallery3d.provider2")
        private val GALLERY_RECENT = Uri.withAppendedPath(GALLERY_PROVIDER, "recent_album_item_list")
        private val GALLERY_FAVOURITE = Uri.withAppendedPath(GALLERY_PROVIDER,"favorite_album_item_list")

        /**
         * Maps each virtual album id from AlbumUtils to its matching item-list Uri.
         */
        private val mUriMap = mapOf(
            AlbumUtils.RECENT to GALLERY_RECENT,
            AlbumUtils.FAVOURITES to GALLERY_FAVOURITE
        )
    }

}
