/*
 * Common contract for a widget's media set: cursors come from getCursor, loadData turns them into
 * items, and size, getMediaItem and the album, id and URI accessors read the result; destroy
 * releases it.
 */
package com.samsung.android.widget.pictureframe.data.dataset

import android.os.Bundle
import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.database.data.CursorData

interface MediaData {
    fun destroy()
    fun size(): Int
    val listIds: String?
    fun getUriList(): ArrayList<String>?
    fun getAlbumCount(): Int
    fun getMediaItem(index: Int): MediaItem?
    fun loadData(cursorDataList: List<CursorData>)
    fun setIsTempData(value: Boolean)
    fun getCursor(limit: Int = -1): List<CursorData>
    fun getCursor(args: Bundle?, data: Any?): List<CursorData>
    suspend fun handleDataChanged(): Any?
    fun setDataLoadListener(dataLoadListener: DataLoadListener?)
}
