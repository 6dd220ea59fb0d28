/*
 * Refreshes picture-frame widgets in response to an alarm broadcast. Each broadcast cancels the
 * earlier refresh job and starts a coroutine that makes up to four passes, five seconds apart. In
 * each pass, every stored widget except type 3 is checked. Those whose data and current foreground
 * app allow it get a new update time and are redrawn by the Glance class for their type. A shared
 * tick counter paces complication widgets across passes and broadcasts. When a pass finds nothing
 * worth cycling, the alarm is cancelled.
 */
package com.samsung.android.widget.pictureframe.glance.helper

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.glance.GlanceId
import androidx.glance.appwidget.state.updateAppWidgetState

import com.samsung.android.widget.pictureframe.data.cache.GalleryMemCache
import com.samsung.android.widget.pictureframe.data.dataset.MediaData
import com.samsung.android.widget.pictureframe.data.dataset.MediaDataStory
import com.samsung.android.widget.pictureframe.data.repos.MediaDataRepository
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.home.HomeWidget
import com.samsung.android.widget.pictureframe.glance.lock.ComplicationWidget
import com.samsung.android.widget.pictureframe.glance.lock.InformativeWidget
import com.samsung.android.widget.pictureframe.glance.multiple.MultipleWidgetLarge
import com.samsung.android.widget.pictureframe.glance.multiple.MultipleWidgetSmall
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetStateUtils
import com.samsung.android.widget.pictureframe.util.Features
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.SystemUi
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExactRepeatingAlarmReceiver : BroadcastReceiver() {
    private val TAG = "ExactRepeatingAlarmReceiver"

    companion object {
        private var jobLauncher: Job? = null
        /**
         * Counts passes across broadcasts. Complication widgets proceed only when it is a multiple
         * of 12, and needToUpdateWidget resets it to 0 at that point.
         */
        private var mCount = 0
        /**
         * The fixed request code 1001 and the same explicit intent give a matching PendingIntent
         * on every call, so an alarm set with it can be replaced or cancelled.
         */
        fun pendingIntent(context: Context): PendingIntent {
            val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            return PendingIntent.getBroadcast(
                context, 1001, Intent(context, ExactRepeatingAlarmReceiver::class.java), pendingFlags
            )
        }
    }

    /**
     * Returns true only when the Chinese-device feature is on, the widget is lock screen type 4 or
     * 5, and the cached data is a story with a positive actualSize. Such a widget keeps the alarm
     * alive even with one item or fewer.
     */
    private fun checkActualSizeStory(widget: Widget): Boolean {
        if (!Features.isEnabled(Features.IS_CHINESE_DEVICE)) {
            return false
        }

        // Widget types 4 and 5 are the lock screen widgets
        if(widget.type == 4 || widget.type == 5) {
            val mediaData = GalleryMemCache.getMediaData(widget.widgetId)
            if (mediaData != null && mediaData is MediaDataStory && mediaData.actualSize > 0) {
                return true
            }
        }
        return false
    }

    /**
     * Syncs a story's cached location flag with the gallery's current setting, but only when it
     * has one item or fewer. It returns true when the two differed, so a change in either
     * direction causes one redraw. The data is reloaded only when location has just become
     * enabled.
     */
    private fun checkUpdateStoryTrip(dataSize: Int, mediaData: MediaData?): Boolean {
        if (!Features.isEnabled(Features.IS_CHINESE_DEVICE)) {
            return false
        }

        if (mediaData != null && dataSize <= 1 && mediaData is MediaDataStory) {
            val repeat = mediaData.locationEnable
            val nextPlayType = SystemUi.isGalleryLocationEnabled()
            if (repeat != nextPlayType) {
                mediaData.locationEnable = nextPlayType
                if (nextPlayType) {
                    mediaData.updateData(true)
                }
                return true
            }
        }
        return false
    }

    /**
     * Returns false in three cases: the widget was added less than 3000 ms ago; it is a
     * complication widget and the tick is not a multiple of 12; or it has at most one item and an
     * unchanged location flag. Otherwise the result depends on whether the foreground package and
     * screen state match where this widget type is shown.
     */
    private fun needToUpdateWidget(context: Context, widget: Widget, dataSize: Int, currentAppPackage: String): Boolean {
        var check = true
        val addedTime = GlanceWidgetStateUtils.getWidgetAdded(widget.widgetId)
        if (addedTime != null) {
            check = System.currentTimeMillis() - addedTime >= 3_000
            if (check) {
                GlanceWidgetStateUtils.removeWidgetAdded(widget.widgetId)
            }
        }
        val mediaData = GalleryMemCache.getMediaData(widget.widgetId)

        // Complication widgets only refresh on every twelfth tick
        if (widget.type == 4 && mCount % 12 != 0) {
            return false
        }

        // Because of short-circuiting, checkUpdateStoryTrip and its flag update run only when
        // check holds and dataSize is 1 or less.
        if (check && (dataSize > 1 || checkUpdateStoryTrip(dataSize, mediaData))) {
            // For example, at mCount 12 the counter goes back to 0. The next pass makes it 1, so
            // complication widgets wait until it reaches 12 again.
            if(mCount % 12 == 0) {
                mCount = 0
            }

            return when (widget.type) {
                0 -> {
                    (SystemUi.isHomeScreenFocused(context, currentAppPackage) && !SystemUi.isAODOn(context) && !SystemUi.isFromLockScreen(context))
                }
                5 -> {
                    (SystemUi.isInformativeFocused(currentAppPackage) && GlanceWidgetStateUtils.isWidgetShowing(widget.widgetId))
                }
                1, 2 -> {
                    SystemUi.isMultipleFocused(currentAppPackage)
                }
                else -> {
                    SystemUi.isLockEditFocused(currentAppPackage) || SystemUi.isFromLockScreen(context)
                }
            }
        }
        return false
    }

    /**
     * Maps the widget type to its Glance widget. Every type other than 0, 1, 2 and 4, including 5,
     * is drawn as InformativeWidget.
     */
    private suspend fun updateGlanceWidget(context: Context, glanceId: GlanceId, type: Int) {
        when (type) {
            0 -> {
                HomeWidget().update(context, glanceId)
            }
            1 -> {
                MultipleWidgetSmall().update(context, glanceId)
            }
            2 -> {
                MultipleWidgetLarge().update(context, glanceId)
            }
            4 -> {
                ComplicationWidget().update(context, glanceId)
            }
            else -> {
                InformativeWidget().update(context, glanceId)
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Cancelling first keeps a single refresh loop running when broadcasts overlap.
        jobLauncher?.cancel()
        jobLauncher = CoroutineScope(Dispatchers.IO).launch {
            var shouldCancelAlarm: Boolean
            // The pass index runs from 0 to 3. With the 5000 ms delays, passes start about 0, 5,
            // 10 and 15 seconds after the broadcast.
            repeat(4) {
                // Reset on every pass. It stays true only if no widget with a GlanceId has more
                // than one item or a sized lock-screen story.
                shouldCancelAlarm = true
                mCount++
                Log.gd(TAG, "mCount = $mCount")
                val currentAppPackage = SystemUi.getTopRunningTaskPackageName(context)
                Log.gd("SystemUi", "currentAppPackage = $currentAppPackage")

                LocalDbUtils.getAllWidget()?.onEach { widget ->
                    // Type 3 widgets are not refreshed by this alarm
                    if (widget.type == 3) {
                        return@onEach
                    }

                    val glanceId = WidgetUtils.getGlanceId(context, widget.widgetId)
                    glanceId?.run {
                        val dataSize = MediaDataRepository.getMediaDataSize(widget.widgetId)

                        if (dataSize > 1 || checkActualSizeStory(widget)) {
                            shouldCancelAlarm = false
                        }

                        // Animation is enabled and the update time is written to the widget's
                        // Glance state before the redraw, so each refresh changes that state.
                        if (needToUpdateWidget(context, widget, dataSize, currentAppPackage)) {
                            GlanceWidgetStateUtils.enableAnimation(widget.widgetId)
                            withContext(Dispatchers.IO) {
                                updateAppWidgetState(context, this@run) { pref ->
                                    pref[WidgetUtils.updateTime(widget.widgetId)] = System.currentTimeMillis()
                                }
                                updateGlanceWidget(context, this@run, widget.type)
                            }
                        }
                    }
                }
                // Returning ends the whole job, so the remaining passes are skipped. A cancel on
                // pass 0 also skips the setupOneMinute call.
                if (shouldCancelAlarm) {
                    WidgetAlarmManager(context).cancel()
                    return@launch
                }

                // Only the first pass calls setupOneMinute, and only after the cancel check has
                // passed.
                if (it == 0) {
                    WidgetAlarmManager(context).setupOneMinute()
                }

                if (it != 3) {
                    delay(5000)
                }
            }
        }
    }
}
