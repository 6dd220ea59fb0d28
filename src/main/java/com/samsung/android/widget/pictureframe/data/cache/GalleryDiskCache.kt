/*
 * Stores each widget's MediaData in a disk LRU cache under the key "<widgetId>-mediadata". Reads
 * deserialize the entry as MediaDataCoverScreen. Writes run later on an IO thread, and SAVE_LOCK
 * makes them take turns.
 */
package com.samsung.android.widget.pictureframe.data.cache

import android.content.Context

import com.samsung.android.widget.pictureframe.data.dataset.MediaData
import com.samsung.android.widget.pictureframe.data.dataset.MediaDataCoverScreen
import com.samsung.android.widget.pictureframe.diskcache.DiskLruCacheHelper
import com.samsung.android.widget.pictureframe.thread.ThreadUtils
import com.samsung.android.widget.pictureframe.util.AppResources
import com.samsung.android.widget.pictureframe.util.Log

object GalleryDiskCache {
    private const val TAG = "MediaDataDiskCache"
    /**
     * Only saves take this lock; reads and the removal during migration do not.
     */
    private val SAVE_LOCK = Any()

    private fun getDiskCacheHelper(context: Context): DiskLruCacheHelper =
        DiskLruCacheHelper.getInstance(context)

    fun getCoverMediaData(widgetId: Int): MediaData? {
        val classCls: Class<MediaDataCoverScreen> = MediaDataCoverScreen::class.java
        // For widget 7 the key is "7-mediadata".
        val mediaData: MediaData? = getDiskCacheHelper(AppResources.appContext).getObject(
            "$widgetId-mediadata",
            classCls
        )
        Log.i(TAG, "getMediaDataCoverDiskCache = $mediaData")
        return mediaData
    }

    fun getMediaData(widgetId: Int, widgetType: Int): MediaData? {
        return null
    }

    /**
     * The old key is removed at once on the caller's thread, while the new entry is written later.
     * For a short time neither key may hold data.
     */
    fun migrateDiskCache(context: Context, data: MediaData, oldWid: Int, newWid: Int) {
        getDiskCacheHelper(context).remove("$oldWid-mediadata")
        saveMediaData(newWid, data)
    }

    /**
     * This returns before the write happens. An existing entry is removed before the new one is
     * put. Exceptions are logged, not rethrown, and the elapsed time is logged even when the write
     * fails.
     */
    fun saveMediaData(widgetId: Int, mediaData: MediaData) {
        ThreadUtils.submitIO {
            synchronized(SAVE_LOCK, fun() {
                val currentTimeMillis = System.currentTimeMillis()
                try {
                    val diskCacheHelper = DiskLruCacheHelper.getInstance(AppResources.appContext)
                    diskCacheHelper.remove("$widgetId-mediadata")
                    diskCacheHelper.put("$widgetId-mediadata", mediaData)
                } catch (e: Exception) {
                    Log.i(TAG, "saveMediaDataDiskCache e = ${e.message}")
                }
                val elapsedMillis = System.currentTimeMillis() - currentTimeMillis
                Log.i(TAG, "saveMediaDataDiskCache time = $elapsedMillis")
            })
        }
    }
}
