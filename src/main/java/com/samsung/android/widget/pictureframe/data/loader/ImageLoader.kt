/*
 * Builds a single cursor record for individually selected images from a map holding album ids,
 * keys, invalid ids and uris, with no list-ids value.
 */
package com.samsung.android.widget.pictureframe.data.loader

import android.os.Bundle
import com.samsung.android.widget.pictureframe.dal.QueryApi
import com.samsung.android.widget.pictureframe.database.data.CursorData
import com.samsung.android.widget.pictureframe.util.Log

class ImageLoader : Loader {

    private val TAG = "ImageLoader"

    override fun getCursor(
        args: Bundle?,
        data: Any?,
        limit: Int
    ): List<CursorData> {
        if (data !is Map<*, *>) {
            Log.i(TAG, "Image data is null!")
            return ArrayList()
        }

        data as Map<Int, Any>
        val albumIds = data[0] as IntArray
        // The map keys are not in argument order: uris come from key 3 and keys from key 1, while
        // the query takes album ids, uris, keys, then invalid ids.
        val uris = data[3] as Array<String>
        val keys = data[1] as Array<String>
        val invalid = data[2] as IntArray
        val cursor = QueryApi().getSelectedImageCursor(albumIds, uris, keys, invalid, limit)
        val list = CursorData.DefaultCursorData(-1, cursor, getListIds())
        return listOf(list)
    }

    private fun getListIds(): String? {
        return null
    }
}
