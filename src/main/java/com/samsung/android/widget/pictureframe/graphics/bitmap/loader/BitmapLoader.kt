/*
 * Loads thumbnail bitmaps for widget items, sharing results through BitmapMgr and tracking
 * background loads in mJobList, keyed by file path, modification date and widget id.
 * loadNextBitmapAsync starts a background job that fetches missing face data, decodes the
 * thumbnail and stores it as the widget's next bitmap; the job removes its own key when it
 * completes. loadBitmap and loadCoverBitmap first check the in-memory cache, then block on a
 * running job for the same key, and otherwise decode synchronously on the calling thread.
 */
package com.samsung.android.widget.pictureframe.graphics.bitmap.loader

import android.content.Context
import android.graphics.Bitmap

import com.samsung.android.widget.pictureframe.data.helper.FaceDataHelper
import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.graphics.BitmapUtils
import com.samsung.android.widget.pictureframe.graphics.bitmap.BitmapMgr
import com.samsung.android.widget.pictureframe.graphics.utils.LoadBitmapParams
import com.samsung.android.widget.pictureframe.thread.ThreadUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Logger
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

import java.util.concurrent.CompletionException
import java.util.concurrent.ConcurrentHashMap

object BitmapLoader {

    private val TAG: String = BitmapLoader::class.java.simpleName
    /**
     * Holds a job from just after it starts until it completes or cancelAllJobs runs, so a present
     * key is treated as a load in progress.
     */
    private val mJobList = ConcurrentHashMap<String, Job>()

    private fun getBitmapFromActiveJob(wId: Int, mediaItem: MediaItem): Bitmap? {
        val key = WidgetUtils.createKey(mediaItem.mFilePath, mediaItem.mDateModified, wId)
        Log.i(TAG, "getBitmapFromActiveJob Start ${Logger.getEncodedString(key)}, wId = $wId")
        // Only a Deferred can be awaited, and loadNextBitmapAsync stores Deferred jobs. Whether
        // the job was waited on or had already finished, the result is read back from BitmapMgr,
        // so a job whose decode returned null yields null here.
        mJobList[key]?.let {
            if (it is Deferred<*>) {
                try {
                    // Wait for the running load so its result lands in BitmapMgr
                    if (it.isActive)
                        // Blocks the calling thread until the job ends; an exception from the job,
                        // including cancellation, is only logged, and the cache lookup below still
                        // runs.
                        runBlocking {
                            it.await()
                        }
                } catch (e: Exception) {
                    Log.e(TAG, "getBitmapFromActiveJob exception " + e.message)
                }
            }
        }
        Log.i(TAG, "getBitmapFromActiveJob END ${Logger.getEncodedString(key)}, wId = $wId")
        return BitmapMgr.getNextBitmap(wId, key)
    }

    fun cancelAllJobs() {
        Log.i(TAG, "cancelAllJobs")
        // Cancels each job and then empties the map, so new loads for the same keys can start
        // afterwards.
        mJobList.forEach {
            it.value.cancel()
        }
        mJobList.clear()
    }

    /**
     * @param context context used for decoding
     * @param params widget Id, position and mediaItem to load
     * @return the already loaded Bitmap if present.
     * if not present, waits for an active load job or decodes the thumbnail Bitmap
     */
    fun loadBitmap(context: Context, params: LoadBitmapParams): Bitmap? {
        // Items with a custom cover path bypass the cache and the job lookup and are read from
        // gallery storage on every call.
        if (params.mediaItem.mCustomCoverPath != null) {
            return BitmapUtils.getBitmapFromGalleryStorage(params.widgetId, context, params.mediaItem)
        }
        val key = WidgetUtils.createKey(params.mediaItem.mFilePath, params.mediaItem.mDateModified, params.widgetId)
        Log.i(TAG, "loadBitmap ${Logger.getEncodedString(key)}, pos ${params.position}, wId = ${params.widgetId}")

        BitmapMgr.getNextBitmap(params.widgetId, key)?.run {
            return this
        }

        // If a load for this key is already running, the caller waits for it rather than decoding
        // the same file a second time.
        return if (mJobList.containsKey(key)) {
            getBitmapFromActiveJob(params.widgetId, params.mediaItem)
        } else {
            if (params.mediaItem.mFacePosRatio == null) FaceDataHelper.getFaceData(params.mediaItem)
            BitmapUtils.getThumbnail(context, params)
        }
    }

    fun loadCoverBitmap(context: Context, params: LoadBitmapParams, index: Int): Bitmap? {
        val key = WidgetUtils.createKey(params.mediaItem.mFilePath, params.mediaItem.mDateModified, params.widgetId)
        Log.i(TAG, "loadCoverBitmap ${Logger.getEncodedString(key)}, pos ${params.position}, wId = ${params.widgetId}")
        // Unlike loadBitmap, the cover cache is checked before the custom cover path, and a hit
        // needs both the index and the key to match. This method does not store its decoded result
        // in the cover cache.
        BitmapMgr.getCoverBitmap(index, key)?.run {
            return this
        }
        if (params.mediaItem.mCustomCoverPath != null) {
            return BitmapUtils.getBitmapFromGalleryStorage(params.widgetId, context, params.mediaItem)
        }

        return if (mJobList.containsKey(key)) {
            getBitmapFromActiveJob(params.widgetId, params.mediaItem)
        } else {
            if (params.mediaItem.mFacePosRatio == null) FaceDataHelper.getFaceData(params.mediaItem)
            BitmapUtils.getThumbnail(context, params)
        }
    }

    fun loadNextBitmapAsync(context: Context, params: LoadBitmapParams) {
        val key = WidgetUtils.createKey(params.mediaItem.mFilePath, params.mediaItem.mDateModified, params.widgetId)
        // For example, if widget 3 already holds a next bitmap for this key, or a job for the key
        // is in mJobList, no new job is started.
        val isPresent = BitmapMgr.getNextBitmap(params.widgetId, key) != null
        val isActiveJob = mJobList.containsKey(key)
        Log.i(
            TAG,
            "loadBitmapAsync wId = ${params.widgetId}, " +
                "pos = ${params.position}, isPresent = $isPresent, isActiveJob = $isActiveJob"
        )
        if (!isPresent && !isActiveJob) {
            ThreadUtils.submitDefault {
                try {
                    // The block receives a coroutine scope, so this launches a child Deferred in
                    // it; if the thumbnail decode returns null, BitmapMgr is left unchanged.
                    val async = async {
                        if (params.mediaItem.mFacePosRatio == null) {
                            FaceDataHelper.getFaceData(params.mediaItem)
                        }
                        BitmapUtils.getThumbnail(context, params)
                            ?.let { BitmapMgr.addNextBitmap(params.widgetId, key, it) }
                    }
                    mJobList[key] = async
                    // The handler is attached after the put, so the key is always removed after it
                    // is added: if the job has already finished, invokeOnCompletion runs the
                    // handler at once.
                    async.invokeOnCompletion {
                        mJobList.remove(key)
                        Log.i(TAG, "job Completed wId : ${params.widgetId}, key: ${Logger.getEncodedString(key)}")
                    }
                } catch (completeException: CompletionException) {
                    Log.i(TAG, "loadBitmapAsync completeException ${completeException.message}")
                } catch (exception: Exception) {
                    Log.i(TAG, "loadBitmapAsync Exception =  ${exception.message}")
                }
            }
        }
    }
}
