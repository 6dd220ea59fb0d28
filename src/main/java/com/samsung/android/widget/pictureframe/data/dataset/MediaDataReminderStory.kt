/*
 * Reads story-style media items from the first cursor into a private list, which size and
 * getMediaItem use instead of the base class list. A reload replaces that list only when
 * dataChanged finds a difference in length or in any compared field of a same-position pair. Reads
 * and destroy are synchronized on the instance.
 */
package com.samsung.android.widget.pictureframe.data.dataset

import android.text.TextUtils
import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.data.item.MediaItemBuilder
import com.samsung.android.widget.pictureframe.database.data.CursorData
import com.samsung.android.widget.pictureframe.database.data.CursorData.DefaultCursorData
import com.samsung.android.widget.pictureframe.util.Log

class MediaDataReminderStory(widgetId: Int, widgetType: Int) :
    MediaDataBase(widgetId, widgetType) {

    private var mReminderData: List<MediaItem> = mutableListOf()

    override fun loadData(cursorDataList: List<CursorData>) {
        Log.d(TAG, "loadData cursor : ${cursorData(cursorDataList)}")
        if (isDataLoaded) {
            Log.d(TAG, "data already loaded")
            return
        }

        Log.d(TAG, "data loading...")
        (cursorDataList[0] as DefaultCursorData).cursor?.use { cursor ->
            val startTime = System.currentTimeMillis()
            val mediaData: MutableList<MediaItem> = mutableListOf()
            if (cursor.moveToFirst()) {
                do {
                    mediaData.add(MediaItemBuilder.createWithStoryData(cursor))
                } while (cursor.moveToNext())
            }

            Log.d(
                TAG,
                "data loading done ${System.currentTimeMillis() - startTime}"
            )

            // An identical reload leaves the current list object in place, so nothing is swapped.
            if (dataChanged(mediaData)) {
                swapData(mediaData)
            }
        }
    }

    @Synchronized
    override fun size(): Int {
        return mReminderData.size
    }

    @Synchronized
    override fun getMediaItem(index: Int): MediaItem? {
        // An index at or past the end returns null instead of throwing.
        if (index >= size()) {
            return null
        }

        return mReminderData[index]
    }

    override fun swapData(newData: MutableList<MediaItem>) {
        mReminderData = newData
    }

    @Synchronized
    override fun destroy() {
        (mReminderData as MutableList<MediaItem>).clear()
        super.destroy()
    }

    /**
     * Items are compared by position, so lists of 3 and 3 whose second items differ only in file
     * id count as changed; a reordering also counts as a change.
     */
    private fun dataChanged(newData: List<MediaItem>): Boolean {
        if (newData.size != mReminderData.size) {
            return true
        }

        for (i in 0 until mReminderData.size) {
            if (!areSame(mReminderData[i], newData[i])) {
                return true
            }
        }
        return false
    }

    /**
     * Only album id, album name, file id, story favorite and cover ratio are compared; the ratio
     * compare is case-sensitive, and TextUtils.equals treats two null names as equal.
     */
    private fun areSame(item: MediaItem, b: MediaItem): Boolean {
        return (item.mAlbumId == b.mAlbumId
                && TextUtils.equals(item.mAlbumName, b.mAlbumName)
                && item.mFileId == b.mFileId
                && item.mStoryFavorite == b.mStoryFavorite
                && item.mCoverRectRatio.equals(b.mCoverRectRatio, ignoreCase = false))
    }
}
