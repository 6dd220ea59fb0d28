/*
 * Sets up process-wide state when the app starts and frees caches under memory pressure. onCreate
 * stores the application context in AppResources before anything else, because the background
 * bitmap job launched at its end reads the context back from there. It then may launch a
 * permission screen, initialises analytics, the local database, change notification and mounted
 * volumes, and clears the widget id maps kept by BnRWidgetIdMgr. The masking bitmap is loaded from
 * disk cache, or built once and cached, then handed to BitmapMgr. onTrimMemory frees more as the
 * trim level rises.
 */
package com.samsung.android.widget.pictureframe

import android.app.ActivityOptions
import android.app.Application
import android.app.PendingIntent
import android.content.ComponentCallbacks2
import android.content.Intent
import android.graphics.Bitmap
import com.samsung.android.widget.pictureframe.activity.PermissionActivity
import com.samsung.android.widget.pictureframe.backupRestore.BnRWidgetIdMgr
import com.samsung.android.widget.pictureframe.data.utils.ChangeNotifier
import com.samsung.android.widget.pictureframe.database.LocalDb
import com.samsung.android.widget.pictureframe.diskcache.DiskLruCacheHelper
import com.samsung.android.widget.pictureframe.graphics.BitmapUtils
import com.samsung.android.widget.pictureframe.graphics.bitmap.BitmapMgr
import com.samsung.android.widget.pictureframe.graphics.decoder.ImageDecoder
import com.samsung.android.widget.pictureframe.graphics.utils.BitmapPool
import com.samsung.android.widget.pictureframe.logger.AnalyticsLogger
import com.samsung.android.widget.pictureframe.thread.ThreadUtils
import com.samsung.android.widget.pictureframe.util.AppResources
import com.samsung.android.widget.pictureframe.util.FileUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.PermissionUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WidgetApplication : Application() {
    private val TAG = "WidgetApplication"
    private var currentOrientation = 0

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "onCreate start")

        AppResources.setAppContext(applicationContext)

        requestMissingPermission()
        AnalyticsLogger.getInstance().initialize(this)
        LocalDb.getInstance(this)
        currentOrientation = resources.configuration.orientation
        ChangeNotifier.init()
        FileUtils.updateMountedVolumes(applicationContext)
        BnRWidgetIdMgr.apply {
            clearAllMap()
            clearWidgetIdRestoredList()
        }
        initPlayfulBitmap()
    }

    override fun onTrimMemory(level: Int) {
        val timeNow = System.currentTimeMillis()
        super.onTrimMemory(level)
        // Levels are compared by size. TRIM_MEMORY_COMPLETE (80) drops the bitmaps held by
        // BitmapMgr and stops ThreadUtils, while TRIM_MEMORY_MODERATE (60) lands in the next
        // branch. Anything below TRIM_MEMORY_BACKGROUND (40), such as TRIM_MEMORY_UI_HIDDEN, frees
        // nothing.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            BitmapMgr.clearAllBitmap()
            ThreadUtils.shutdown()
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            BitmapPool.clearMemory()
            ImageDecoder.clear()
            BitmapPool.trimMemory(level)
        }
        // The logged figure is the milliseconds spent in this method, including the call to super.
        Log.i(TAG, "onTrimMemory($level) + ${System.currentTimeMillis() - timeNow}")
    }

    private fun initPlayfulBitmap() {
        // Runs on the IO dispatcher, so disk reads and bitmap work stay off the main thread during
        // onCreate.
        CoroutineScope(Dispatchers.IO).launch {
            val diskCache = DiskLruCacheHelper.getInstance(AppResources.getAppContext())
            // A cache hit under this key reuses the bitmap stored by an earlier run and returns
            // from the coroutine, skipping the build below.
            diskCache.getBitmap("oobe_masking_bmp_cached")?.let {
                BitmapMgr.addOobeMaskingBmp(it)
                return@launch
            }

            val maskingBmp =
                BitmapUtils.getMediumWelcomeBitmap(this@WidgetApplication).let {
                    BitmapUtils.cropPlayfulBitmap(
                        this@WidgetApplication,
                        widgetId = 0,
                        it,
                        1, true
                    )
                }
            // Storing the bitmap before handing it over means the next process start takes the
            // cache-hit path above.
            diskCache.put("oobe_masking_bmp_cached", maskingBmp)
            BitmapMgr.addOobeMaskingBmp(maskingBmp)
        }
    }

    private fun requestMissingPermission() {
        // When no permission is missing, nothing is started.
        if (PermissionUtils.isMissingPermission(this)) {
            Log.d(TAG, "request permission missing")

            // Start PermissionActivity so that it can handle the missing permission.
            val permissionIntent = Intent(this, PermissionActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                .putExtra("key_request_permission_missing", true)

            // FLAG_IMMUTABLE stops whoever receives this PendingIntent from filling in or changing
            // the intent's flags and extras.
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                permissionIntent,
                PendingIntent.FLAG_IMMUTABLE
            )

            try {
                // allow the activity to be started from the background
                val options = ActivityOptions.makeBasic().apply {
                    pendingIntentBackgroundActivityStartMode = ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED}
                // The options bundle must be passed to send for the background start mode to take
                // effect. A cancelled PendingIntent is only logged, and the app keeps starting
                // without the permission screen.
                pendingIntent.send(options.toBundle())
            } catch (e: PendingIntent.CanceledException) {
                Log.e(TAG, "Unable to start permission activity")
            }
        }
    }
}
