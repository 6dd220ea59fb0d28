/*
 * Loads cursor records for a widget by first cleaning the input ids and then handing the queries
 * to DbUtils. getCursor reads the widget id from the args bundle, removes repeated ids from the
 * local (key 0) and virtual (key 1) arrays, and computes the list-ids value from the component
 * albums of the local ids. updateMergedAlbum may replace the local ids and save them, and this
 * step must run before DbUtils.getCursorDataList builds the final list.
 */
package com.samsung.android.widget.pictureframe.data.loader

import android.os.Bundle
import com.samsung.android.widget.pictureframe.data.DbUtils
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.data.CursorData
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

class CoverAlbumLoader : Loader {

    private val TAG = "CoverAlbumLoader"

    override fun getCursor(
        args: Bundle?,
        data: Any?,
        limit: Int
    ): List<CursorData> {
        if (data !is Map<*, *>) {
            Log.i(TAG, "Data is null!")
            return ArrayList()
        }

        // A missing bundle gives widget id -1, which is still passed to the save and query below.
        val widgetId = args?.getInt("key_widget_id") ?: -1
        data as Map<Int, Any>
        val localAlbumIds = removeDuplicatedAlbum(data[0] as IntArray)
        val virtualAlbumIds = removeDuplicatedAlbum(data[1] as IntArray)
        // listIds comes from the deduplicated local ids before any merge update below, not from
        // the ids that update returns.
        val qualifiedIds = DbUtils.getAllComponentAlbums(localAlbumIds).toIntArray()
        val listIds = WidgetUtils.getListIds(qualifiedIds, virtualAlbumIds)

        Log.i(
            TAG,
            "getCursor# widgetId = $widgetId, localAlbumIds size = ${localAlbumIds.size} , virtualAlbum size = ${virtualAlbumIds.size}"
        )
        val ids = updateMergedAlbum(widgetId, virtualAlbumIds, localAlbumIds)
        val list = DbUtils.getCursorDataList(widgetId, virtualAlbumIds, ids, listIds)
        Log.i(TAG, "getCursor done - widgetId = $widgetId, cursorDataList  size = ${list.size} ")
        return list
    }

    /**
     * Keeps the first occurrence of each id in order, e.g. [4, 2, 4, 7, 2] becomes [4, 2, 7]; the
     * contains check makes this quadratic in length.
     */
    private fun removeDuplicatedAlbum(albumIds: IntArray): IntArray {
        val cleanedList = mutableListOf<Int>()
        albumIds.forEach { id ->
            if (!cleanedList.contains(id)) {
                cleanedList.add(id)
            }
        }
        return cleanedList.toIntArray()
    }

    /**
     * Returns the input unchanged when it is empty or has no merged albums. Otherwise the merged
     * ids are saved under type 7, the code CursorLoader maps to this loader, and returned.
     */
    private fun updateMergedAlbum(widgetId: Int, virtualAlbumIds: IntArray, localAlbumIds: IntArray): IntArray {
        if (localAlbumIds.isEmpty()) {
            return localAlbumIds
        }
        val mergedIds = DbUtils.checkMergedAlbum(localAlbumIds)
        if (mergedIds.isNotEmpty()) {
            Log.i(TAG, "update merged album in local DB")
            LocalDbUtils.updateAlbumIds(
                widgetId,
                mergedIds,
                virtualAlbumIds.toCollection(ArrayList()),
                7
            )
            return mergedIds.toIntArray()
        }
        return localAlbumIds
    }
}
