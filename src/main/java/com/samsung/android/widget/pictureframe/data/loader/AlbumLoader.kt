/*
 * Builds cursor records for a widget showing selected albums: getCursor unpacks a map whose key 0
 * holds local album ids and key 1 holds virtual album ids, and getCursorDataList turns them into
 * one record per virtual album plus, when any local ids exist, one shared record for all local
 * albums. Every record carries the same list-ids value, computed once from both arrays.
 */
package com.samsung.android.widget.pictureframe.data.loader

import android.os.Bundle
import com.samsung.android.widget.pictureframe.dal.GalleryApi
import com.samsung.android.widget.pictureframe.dal.QueryApi
import com.samsung.android.widget.pictureframe.database.data.CursorData
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

class AlbumLoader : Loader {

    private val TAG = "AlbumLoader"

    override fun getCursor(
        args: Bundle?,
        data: Any?,
        limit: Int
    ): List<CursorData> {
        // Any non-map input, null included, yields an empty list.
        if (data !is Map<*, *>) {
            Log.i(TAG, "Data is null!")
            return ArrayList()
        }
        data as Map<Int, Any>
        val albumIds = data[0] as IntArray
        val virtualAlbumIds = data[1] as IntArray
        Log.i(
            TAG,
            "albumIds size = ${albumIds.size} , virtualAlbum size = ${virtualAlbumIds.size}"
        )
        return getCursorDataList(albumIds, virtualAlbumIds, limit)
    }

    private fun getCursorDataList(albumIds: IntArray, virtualAlbumIds: IntArray, limit: Int): List<CursorData> {
        val list = mutableListOf<CursorData>()
        val listIds = WidgetUtils.getListIds(albumIds, virtualAlbumIds)
        virtualAlbumIds.forEach { virtualId ->
            val cursor = GalleryApi().getVirtualAlbumCursor(virtualId, limit)
            val data = CursorData.DefaultCursorData(
                virtualId,
                cursor,
                listIds
            )
            list.add (data)
        }

        // Local albums share a single query tagged with -1, so two virtual ids and three local ids
        // give three records.
        if (!albumIds.isEmpty()) {
            val cursor = QueryApi().getAlbumsCursor(albumIds, limit)
            val data = CursorData.DefaultCursorData(
                -1,
                cursor,
                listIds
            )
            list.add(data)
        }
        return list
    }
}
