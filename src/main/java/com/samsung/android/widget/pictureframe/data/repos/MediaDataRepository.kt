/*
 * Builds, caches and hands out MediaData sets for picture-frame widgets, keyed by widget id. Each
 * loader creates a set through MediaDataFactory or MediaDataCoverScreen and fills it from its
 * cursor. Fresh sets are then stored in GalleryMemCache, with their size written to Pref under
 * keyDataCount. Readers try the memory cache first, then GalleryDiskCache, and query again only
 * when nothing is cached or a rebuild is requested. For widgets other than type 3, the
 * widget-based getMediaData returns a small temporary set at once and then refreshes that cached
 * set on an IO coroutine.
 */
package com.samsung.android.widget.pictureframe.data.repos

import android.os.Bundle
import com.samsung.android.widget.pictureframe.data.cache.GalleryDiskCache
import com.samsung.android.widget.pictureframe.data.cache.GalleryMemCache
import com.samsung.android.widget.pictureframe.data.dataset.MediaData
import com.samsung.android.widget.pictureframe.data.dataset.MediaDataCoverScreen
import com.samsung.android.widget.pictureframe.data.dataset.MediaDataFactory
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Pref
import com.samsung.android.widget.pictureframe.utils.WidgetMemCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object  MediaDataRepository {

    private val TAG = "MediaDataRepository"

    /**
     * Loads a temporary set from getCursor(5). When needChangeData is false and the result is
     * empty, the set is destroyed and returned without being cached or counted in Pref.
     */
    private fun createTempMediaData(widgetId: Int, widgetType: Int, needChangeData: Boolean): MediaData {
        var isTempData = true
        var mediaData = MediaDataFactory.create(widgetId, widgetType, isTempData)
        mediaData.loadData(mediaData.getCursor(5))
        if (!needChangeData && mediaData.size() == 0) {
            mediaData.destroy()
            return mediaData
        }
        GalleryMemCache.saveMediaData(widgetId, mediaData)
        return mediaData
    }

    private fun queryAllData(widget: Widget) {
        Log.gd(TAG, "[${widget.widgetId}] - query all data start")
        // The launch uses a new IO scope tied to no lifecycle, so the caller returns before the
        // full query finishes. Bucket ids are cleared only after createAllMediaData completes.
        CoroutineScope(Dispatchers.IO).launch {
            val mediaData = createAllMediaData(widget.widgetId, widget.widgetType)
            WidgetMemCache.clearBucketIds(widget.widgetId)
            Log.gd(TAG, "[${widget.widgetId}] - query all data done - count = ${mediaData.size()}")
        }
    }

    /**
     * Keeps the Pref count and the memory cache in step. Every path that builds a fresh set goes
     * through here.
     */
    private fun updateCaChe(widgetId: Int, mediaData: MediaData) {
        Pref.saveState(Pref.keyDataCount(widgetId), mediaData.size())
        updateMemCache(widgetId, mediaData)
    }

    private fun updateMemCache(widgetId: Int, mediaData: MediaData) {
        GalleryMemCache.saveMediaData(widgetId, mediaData)
    }

    fun addMediaDataToRepo(widgetId: Int, mediaData: MediaData) {
        // The previous set for this id is destroyed before the new one replaces it in the cache.
        GalleryMemCache.destroy(widgetId)
        updateCaChe(widgetId, mediaData)
    }

    /**
     * When a set is already cached, such as the temporary set saved by createTempMediaData, it is
     * refreshed in place with handleDataChanged and only the count is rewritten. Otherwise a full
     * query runs, the coroutine suspends for 300 ms, and the result is then cached.
     */
    suspend fun createAllMediaData(widgetId: Int, widgetType: Int): MediaData {
        var mediaData = GalleryMemCache.getMediaData(widgetId)
        if (mediaData != null) {
            mediaData.handleDataChanged()
            Pref.saveState(Pref.keyDataCount(widgetId), mediaData.size())
        } else {
            mediaData = MediaDataFactory.create(widgetId, widgetType)
            mediaData.loadData(mediaData.getCursor())
            delay(300)
            updateCaChe(widgetId, mediaData)
        }
        return mediaData!!
    }

    fun createMediaData(widgetId: Int, widgetType: Int): MediaData {
        val mediaData = MediaDataFactory.create(widgetId, widgetType)
        mediaData.loadData(mediaData.getCursor())
        updateCaChe(widgetId, mediaData)
        return mediaData
    }

    /**
     * With reCreate false and a set cached, the cached set is returned and no query runs. With
     * reCreate true, the cached set is destroyed and rebuilt.
     */
    fun getMediaData(widgetId: Int, widgetType: Int, reCreate: Boolean): MediaData {
        val mediaData = GalleryMemCache.getMediaData(widgetId)
        var curData = mediaData
        if (reCreate || curData == null) {
            if (reCreate) {
                GalleryMemCache.destroy(widgetId)
            }

            curData = MediaDataFactory.create(widgetId, widgetType)
            curData.loadData(curData.getCursor())
            updateCaChe(widgetId, curData)
        }

        return curData
    }

    /**
     * A disk hit is returned as is and not copied into the memory cache, unlike in
     * getMediaDataCache.
     */
    fun getCoverMediaDataFromCache(widgetId: Int): MediaData? {
        return GalleryMemCache.getMediaData(widgetId)
                ?: GalleryDiskCache.getCoverMediaData(widgetId)
    }

    fun getCoverMediaData(widgetId: Int, reCreate: Boolean): MediaData {
        val mediaData = getCoverMediaDataFromCache(widgetId)
        var curData = mediaData
        if (reCreate || curData == null) {
            if (reCreate) {
                GalleryMemCache.destroy(widgetId)
            }
            curData = MediaDataCoverScreen(widgetId)
            curData.loadData(curData.getCursor())
            updateCaChe(widgetId, curData)
        }

        return curData
    }

    /**
     * Always discards the cached set and rebuilds, the same as calling getCoverMediaData(widgetId,
     * true).
     */
    fun getCoverMediaData(widgetId: Int): MediaData {
        GalleryMemCache.destroy(widgetId)
        val curData = MediaDataCoverScreen(widgetId)
        curData.loadData(curData.getCursor())
        updateCaChe(widgetId, curData)
        return curData
    }

    /**
     * A disk hit is put into the memory cache so later calls skip the disk, but the Pref count is
     * not updated here.
     */
    fun getMediaDataCache(widget: Widget): MediaData? {
        var curMediaData = GalleryMemCache.getMediaData(widget.widgetId)
        if (curMediaData == null) {
            val startTime = System.currentTimeMillis()
            curMediaData = GalleryDiskCache.getMediaData(widget.widgetId, widget.widgetType)
            val endTime = System.currentTimeMillis()
            Log.gi(TAG, "load data from diskcache time = ${endTime - startTime} media size = ${curMediaData?.size()}")
            curMediaData?.let {
                GalleryMemCache.saveMediaData(widget.widgetId, it)
            }
        }
        return curMediaData
    }

    fun getMediaDataSize(widgetId: Int): Int {
        var size: Int
        // A stored value of -1 means no count was saved, so the size falls back to the in-memory
        // set, or 0 if none exists.
        if (Pref.loadInt(Pref.keyDataCount(widgetId), -1) == -1) {
            val mediaData = GalleryMemCache.getMediaData(widgetId)
            size = mediaData?.size() ?: 0
            mediaData?.let { GalleryMemCache.destroy(widgetId) }
        } else {
            size = Pref.loadInt(Pref.keyDataCount(widgetId), 0)
        }

        // A live cached set takes priority over the Pref count. For example, if Pref holds 10 and
        // the cache holds 12 items, the method returns 12.
        if (GalleryMemCache.getMediaData(widgetId) != null) {
            return GalleryMemCache.getMediaData(widgetId)!!.size()
        }
        return size
    }

    /**
     * The temporary set is never cached. The all_story flag is true only for widgetType 5, and
     * data is passed straight to getCursor.
     */
    fun getMediaDataTemp(widgetId: Int, widgetType: Int, data:Any?): MediaData {
        val tempMediaData = MediaDataFactory.create(widgetId, widgetType)
        tempMediaData.setIsTempData(true)
        val args = Bundle()
        args.putBoolean("all_story",widgetType == 5)
        tempMediaData.loadData(tempMediaData.getCursor(args,data))
        return tempMediaData
    }

    fun getMediaData(widget: Widget, needChangeData: Boolean): MediaData? {
        Log.gd(TAG, "[${widget.widgetId}] - getRootMediaData")
        val startTime = System.currentTimeMillis()
        var mediaData: MediaData? = null
        // Type 3 widgets always get a full synchronous rebuild, with no background query.
        if (widget.widgetType == 3) {
            mediaData = getMediaData(widget.widgetId, widget.widgetType, true)
        } else {
            // Load a quick temporary set first, then query the full set in the background
            runBlocking {
                // The calling thread blocks here until the temporary set has loaded.
                async {
                    mediaData = createTempMediaData(widget.widgetId, widget.widgetType, needChangeData)
                }.await()
            }
            // The background full query starts only when the temporary set has items.
            if (mediaData != null && mediaData!!.size() != 0) queryAllData(widget)
        }
        // Every call resets the stored current position to -1.
        Pref.saveState(Pref.keyCurrentPosition(widget.widgetId), -1)
        val endTime = System.currentTimeMillis()
        Log.gd(TAG, "[${widget.widgetId}] - getRootMediaData end: ${endTime - startTime}")
        return mediaData
    }
}
