/*
 * Builds a widget's album media set from batches of cursors: each row of every cursor becomes a
 * MediaItem, and its file URI and album id are collected alongside. Rows from regular albums and
 * rows from virtual albums go through different builders but land in the same lists. A load runs
 * once; after isDataLoaded is set, later calls return early. The base class receives the items,
 * the comma-joined album ids and the count of distinct albums.
 */
package com.samsung.android.widget.pictureframe.data.dataset

import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.data.item.MediaItemBuilder
import com.samsung.android.widget.pictureframe.database.data.CursorData
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Pref

class MediaDataAlbum(widgetId: Int, needToInit: Boolean) : MediaDataBase(widgetId, 2, needToInit) {
    private var mUriList: ArrayList<String>? = null
    override fun getUriList(): ArrayList<String>? = mUriList

    private var mAlbumCnt: Int = 0

    override fun getAlbumCount(): Int = mAlbumCnt

    override fun loadData(cursorDataList: List<CursorData>) {
        Log.d(TAG, "[$mWidgetId] - loadData: cursor ${cursorData(cursorDataList)}")
        if (isDataLoaded) {
            Log.d(TAG, "[$mWidgetId] - data already loaded")
            return
        }
        Log.d(TAG, "[$mWidgetId] - data loading...")
        val dataList = ArrayList<MediaItem>()
        val uriList = ArrayList<String>()
        // This is a set, so items from the same album count once; for example, items from albums
        // 4, 4 and 9 give the ids "4,9" and a count of 2.
        val albumIds = mutableSetOf<Long?>()

        for (cursorData in cursorDataList) {
            // This is an unchecked cast: a list holding any other CursorData subtype throws
            // ClassCastException here.
            cursorData as CursorData.DefaultCursorData
            // -1 marks a regular (non-virtual) album
            if (cursorData.virtualAlbumId == -1) {
                cursorData.cursor?.use { tmpCursor ->
                    if (tmpCursor.moveToFirst()) {
                        do {
                            val mediaItem = MediaItemBuilder.createWithAlbumData(tmpCursor)
                            dataList.add(mediaItem)
                            uriList.add(mediaItem.getFileStringUri())
                            albumIds.add(mediaItem.mAlbumId)
                        } while (tmpCursor.moveToNext())
                    }
                }
            } else {
                cursorData.cursor?.use { tmpCursor ->
                    val virtualAlbumId = cursorData.virtualAlbumId
                    if (tmpCursor.moveToFirst()) {
                        do {
                            val mediaItem = MediaItemBuilder.createVirtualAlbumData(tmpCursor, virtualAlbumId)
                            dataList.add(mediaItem)
                            uriList.add(mediaItem.getFileStringUri())
                            albumIds.add(mediaItem.mAlbumId)
                        } while (tmpCursor.moveToNext())
                    }
                }
            }
        }
        // Face data is fetched only for the first item, and it is skipped when every cursor was
        // empty or null.
        if (dataList.isNotEmpty()) {
            getFaceDataWithTimeOut(dataList[0])
        }
        swapData(dataList)
        updateListIds(albumIds.joinToString(","))
        swapUriData(uriList)
        setAlbumCount(albumIds.size)
        // The loaded flag is set only after the items, ids, URIs and count have been stored.
        setDataLoaded(true, albumIds.size)
        Pref.saveState("isAlbumsPicker", false)
        Log.d(TAG, "[$mWidgetId] - data loading done : ${mMediaItems.size}")
    }

    fun setAlbumCount(albumCount: Int) {
        mAlbumCnt = albumCount
    }

    fun swapUriData(uriList: ArrayList<String>) {
        mUriList = uriList
    }
}
