/*
 * Holds each widget's MediaData in memory, keyed by widget id. Single map operations are
 * synchronized on the object, and the other methods combine those calls.
 */
package com.samsung.android.widget.pictureframe.data.cache

import com.samsung.android.widget.pictureframe.data.dataset.MediaData

object GalleryMemCache {
    private val mMediaDataMap = LinkedHashMap<Int, MediaData>()

    fun destroy(widgetId: Int) {
        removeMediaData(widgetId)?.destroy()
    }

    @Synchronized
    fun getMediaData(widgetId: Int): MediaData? {
        return mMediaDataMap[widgetId]
    }

    @Synchronized
    fun removeMediaData(widgetId: Int): MediaData? {
        return mMediaDataMap.remove(widgetId)
    }

    /**
     * The new id is stored before the old one is removed, so if both ids are equal the entry ends
     * up removed.
     */
    fun migrateData(data: MediaData, oldWid: Int, newWid: Int) {
        updateMediaData(newWid, data)
        removeMediaData(oldWid)
    }

    /**
     * When an entry is replaced, the old instance is destroyed after the new one is stored.
     */
    fun saveMediaData(widgetId: Int, mediaData: MediaData) {
        getMediaData(widgetId)?.let { it ->
            updateMediaData(widgetId, mediaData)
            it.destroy()
        } ?: run {
            updateMediaData(widgetId, mediaData)
        }
    }

    @Synchronized
    fun updateMediaData(widgetId: Int, mediaData: MediaData) {
        mMediaDataMap[widgetId] = mediaData
    }
}
