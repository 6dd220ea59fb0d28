/*
 * Reads album rows from every cursor in the list into a single list of media items. It then
 * requests face data for the first item, stores the items and a list id, marks the data loaded and
 * resets the "isAlbumsPicker" preference to false.
 */
package com.samsung.android.widget.pictureframe.data.dataset

import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.data.item.MediaItemBuilder
import com.samsung.android.widget.pictureframe.database.data.CursorData
import com.samsung.android.widget.pictureframe.database.data.CursorData.DefaultCursorData
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Pref

class MediaDataRetailAlbum(widgetId: Int) :
    MediaDataBase(widgetId, 100) {
    override fun loadData(cursorDataList: List<CursorData>) {
        Log.d(TAG, "loadData: cursor ${cursorData(cursorDataList)}")
        if (isDataLoaded) {
            Log.d(TAG, "data already loaded")
            return
        }

        Log.d(TAG, "data loading...")
        var listIds: String? = null
        val mediaData = ArrayList<MediaItem>()
        for (cursorData in cursorDataList) {
            (cursorData as DefaultCursorData).cursor?.use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        val mediaItem = MediaItemBuilder.createWithAlbumData(cursor)
                        mediaData.add(mediaItem)
                        // Overwritten on every row, so it ends as the album id of the last row
                        // read across all cursors, for example albums 4 then 8 give "8"; with no
                        // rows it stays null.
                        listIds = mediaItem.mAlbumId.toString()
                    } while (cursor.moveToNext())
                }
            }
        }

        if (mediaData.isNotEmpty()) {
            getFaceDataWithTimeOut(mediaData[0])
        }

        swapData(mediaData)
        updateListIds(listIds)
        // Runs even when every cursor is null or empty, so an empty result is still marked loaded.
        setDataLoaded(true, 1)

        Pref.saveState("isAlbumsPicker", false)
        Log.d(TAG, "data loading done : ${mMediaItems.size}")
    }
}
