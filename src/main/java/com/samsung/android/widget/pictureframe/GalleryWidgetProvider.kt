/*
 * Handles the widget lifecycle broadcasts shared by the concrete providers, built on the Glance
 * template receiver. onReceive records from each update broadcast whether content should be
 * skipped. An options change can set up photo cycling for a new widget. Deletion clears each
 * widget's database row, preferences, caches, bitmaps and Glance state. onDisabled then checks the
 * database, and if no widget is left it clears the shared caches and ends the process.
 * migrateMediaData copies cached media data from an old widget id to a new one.
 */
package com.samsung.android.widget.pictureframe

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.glance.oneui.template.GlanceTemplateAppWidgetReceiver

import com.samsung.android.widget.pictureframe.backupRestore.BnRWidgetIdMgr
import com.samsung.android.widget.pictureframe.data.cache.GalleryDiskCache
import com.samsung.android.widget.pictureframe.data.cache.GalleryMemCache
import com.samsung.android.widget.pictureframe.data.repos.MediaDataRepository
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.WidgetRepository
import com.samsung.android.widget.pictureframe.diskcache.DiskLruCacheHelper
import com.samsung.android.widget.pictureframe.glance.helper.GlanceWidgetHelper
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetStateUtils
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetUtils
import com.samsung.android.widget.pictureframe.graphics.bitmap.BitmapMgr
import com.samsung.android.widget.pictureframe.graphics.bitmap.loader.BitmapLoader
import com.samsung.android.widget.pictureframe.graphics.decoder.ImageDecoder
import com.samsung.android.widget.pictureframe.graphics.utils.BitmapPool
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Pref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import kotlin.system.exitProcess

abstract class GalleryWidgetProvider : GlanceTemplateAppWidgetReceiver() {
    /**
     * Uses the runtime subclass's simple name, so log lines name the concrete provider rather than
     * this abstract class.
     */
    val TAG = this.javaClass.simpleName

    /**
     * Set from an APPWIDGET_UPDATE broadcast when the content update should be skipped.
     */
    var skipContentUpdate = false
        /**
         * Only onReceive writes this flag, so it keeps the value from the most recent update
         * broadcast; a broadcast without the extra resets it to false.
         */
        private set

    /**
     * Builds a new repository on every call and deletes only the preference rows for the given id.
     */
    private suspend fun removeWidgetPrefs(context: Context, appWidgetId: Int) {
        val widgetRepository = WidgetRepository(context)
        widgetRepository.deleteWidgetPrefs(appWidgetId)
    }

    /**
     * The widget is looked up under oldWidgetID when both ids are nonzero, otherwise under wId.
     * For old=12, new=34, the cached data of widget 12 is copied to 34. With old=0, the lookup
     * still runs but nothing is migrated.
     */
    suspend fun migrateMediaData(
        context: Context,
        oldWidgetID: Int,
        newWidgetID: Int,
        wId: Int,
    ) {
        var widgetId = wId
        if (oldWidgetID != 0 && newWidgetID != 0) {
            widgetId = oldWidgetID
        }

        val widget = LocalDbUtils.getWidget(context, widgetId)
        val newMediaData = MediaDataRepository.getMediaDataCache(widget = widget)
        // Migration needs both ids and found media data; the memory cache is migrated before the
        // disk cache.
        if (oldWidgetID != 0 && newWidgetID != 0 && newMediaData != null) {
            GalleryMemCache.migrateData(newMediaData, oldWidgetID, newWidgetID)
            GalleryDiskCache.migrateDiskCache(context, newMediaData, oldWidgetID, newWidgetID)
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle,
    ) {
        Log.gi(TAG, "[$appWidgetId] - onAppWidgetOptionsChanged")
        val widgetEntry = LocalDbUtils.getWidgetAsync(appWidgetId)
        // Photo cycling is set up only when the widget is not yet marked updated and its stored
        // type is positive; the base handler at the end runs in every case.
        if (!GlanceWidgetUtils.isWidgetUpdated(appWidgetId)) {
            //setup cycle photo only when widget has just added
            if (widgetEntry.widgetType > 0) {
                GlanceWidgetHelper.setupCyclePhoto(context)
            }
        }
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        appWidgetIds.forEach { widgetId ->
            Log.gi(TAG, "onDeleted widgetId = $widgetId")
            // Ids in the restore list skip all cleanup here, but the whole array is still passed
            // to the base handler below.
            if (BnRWidgetIdMgr.widgetIdRestoreList.contains(widgetId)) {
                return@forEach
            }

            // The try covers one id at a time, so a failure is logged and the loop moves on to the
            // next widget.
            try {
                // The database and prefs removal runs on the IO dispatcher and completes before
                // the cleanup below, so a following onDisabled sees the row already removed.
                runBlocking(Dispatchers.IO) {
                    LocalDbUtils.removeWidget(widgetId)
                    removeWidgetPrefs(context, widgetId)
                }
                GalleryMemCache.destroy(widgetId)
                Pref.removePref(widgetId)
                BitmapMgr.removeBitmap(widgetId)
                GlanceWidgetStateUtils.clearWidgetState(widgetId)
                // Removes the disk entry keyed by id plus a suffix, for example "7-mediadata" for
                // widget 7.
                DiskLruCacheHelper.getInstance(context).remove("$widgetId-mediadata")
            } catch (e: Exception){
                Log.e("WidgetUtils", "onDeleted - deleteEntry fail : ${e.message}")
            }
        }
        super.onDeleted(context, appWidgetIds)
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        Log.gi(TAG, "onDisabled")

        //check if any other widget is exist
        if (LocalDbUtils.getAllWidgetIdsAsync().isNullOrEmpty()) {
            BitmapLoader.cancelAllJobs()
            BitmapPool.clearMemory()
            ImageDecoder.clear()
            BitmapMgr.clearAllBitmap()
            GlanceWidgetStateUtils.clearShowingList()

            // runBlocking holds the calling thread through the pause, and exitProcess ends the
            // whole process, so nothing after this block runs.
            runBlocking {
                // short pause before the process is terminated
                delay(200)
                exitProcess(0)
            }
        }
    }

    /**
     * Reads from an APPWIDGET_UPDATE broadcast whether the content update should be skipped.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Only the update action is read here; every intent still goes to the base receiver
        // afterwards.
        when (intent.action) {
            AppWidgetManager.ACTION_APPWIDGET_UPDATE ->
                skipContentUpdate = intent.getBooleanExtra("key_is_skip_content_update", false)
        }
        super.onReceive(context, intent)
    }
}
