/*
 * Updates Glance app widgets: each subclass supplies updateWidget for one layout, while the shared
 * methods check the widget, store an update time in its Glance state and then call updateWidget.
 * The companion picks a helper object by the widget's type, starts the alarm through
 * WidgetAlarmManager and passes database writes to LocalDbUtils. updateBroadcastGlanceAppWidget
 * stores the time and then sends an APPWIDGET_UPDATE broadcast in place of a direct render.
 */
package com.samsung.android.widget.pictureframe.glance.helper

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import androidx.glance.GlanceId
import androidx.glance.appwidget.state.updateAppWidgetState
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetStateUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

abstract class GlanceWidgetHelper {

    /**
     * Returns early when WidgetUtils rejects the id; otherwise it enables animation before
     * rendering. The cycle alarm starts only when widgetType is above zero, so 1 starts it and 0
     * does not.
     */
    suspend fun buildAndUpdateGlanceAppWidget(context: Context, widget: Widget) {
        Log.gi(TAG, "[${widget.widgetId}] - buildAndUpdateGlanceAppWidget")
        if (!WidgetUtils.widgetIdIsValid(context, widget.widgetId)) return

        GlanceWidgetStateUtils.enableAnimation(widget.widgetId)

        updateGlanceAppWidget(context, widget.widgetId)

        if (widget.widgetType > 0) {
            setupCyclePhoto(context)
        }
    }

    /**
     * Does nothing when no GlanceId maps to widgetId; each call writes the current time in
     * milliseconds under updateTime(widgetId) before updateWidget renders.
     */
    suspend fun updateGlanceAppWidget(context: Context, widgetId: Int) {
        Log.gi(TAG, "[$widgetId] - updateGlanceAppWidget")

        val glanceId = WidgetUtils.getGlanceId(context, widgetId) ?: return

        updateAppWidgetState(context, glanceId) { prefs ->
            prefs[WidgetUtils.updateTime(widgetId)] = System.currentTimeMillis()
        }

        updateWidget(context, glanceId)
    }

    /**
     * Specific implementation from each of the widget types
     */
    abstract suspend fun updateWidget(context: Context, glanceId: GlanceId)

    /**
     * Stores the update time, then sends the given intent as an APPWIDGET_UPDATE broadcast
     * flagged to skip the content update.
     */
    suspend fun updateBroadcastGlanceAppWidget(context: Context, widgetId: Int, updateIntent: Intent) {
        Log.gi(TAG, "[$widgetId] - updateBroadcastGlanceAppWidget")
        // The alarm is set up first, and a missing GlanceId only skips the time stamp; the
        // broadcast is still sent.
        setupCyclePhoto(context)
        val glanceId = WidgetUtils.getGlanceId(context, widgetId)
        if (glanceId != null) {
            updateAppWidgetState(context, glanceId) { prefs ->
                prefs[WidgetUtils.updateTime(widgetId)] = System.currentTimeMillis()
            }
        }
        // Overwrites the caller's intent action and extras so the broadcast names only this one
        // widget id.
        updateIntent.apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId))
            putExtra("key_is_skip_content_update", true)
        }
        context.sendBroadcast(updateIntent)
    }

    companion object {
        private const val TAG = "GlanceWidgetHelper"

        /**
         * Goes through WidgetAlarmManager.init, so repeated calls schedule only once until cancel
         * runs.
         */
        fun setupCyclePhoto(context: Context) {
            WidgetAlarmManager(context).init()
        }

        /**
         * True for type 0, type 5, or any type WidgetUtils.isMultipleWidget accepts.
         */
        fun typeSupportedUpdateAlarm(widget: Widget): Boolean {
            return widget.type == 0 ||
                WidgetUtils.isMultipleWidget(widget.type) ||
                widget.type == 5
        }

        // 0: home, 1: multiple small, 2: multiple large, 4: complication, others: informative
        suspend fun updateGlanceWidget(context: Context, widget: Widget) {
            // Any type not listed, such as 3 or 5, goes to the informative helper.
            when (widget.type) {
                0 -> GlanceHomeWidgetHelper.updateGlanceAppWidget(context, widget.widgetId)
                1 -> GlanceMultipleWidgetSmallHelper.updateGlanceAppWidget(context, widget.widgetId)
                2 -> GlanceMultipleWidgetLargeHelper.updateGlanceAppWidget(context, widget.widgetId)
                4 -> GlanceComplicationWidgetHelper.updateGlanceAppWidget(context, widget.widgetId)
                else -> GlanceInformativeWidgetHelper.updateGlanceAppWidget(context, widget.widgetId)
            }
        }

        suspend fun updateWidgetPrefs(context: Context, widget: Widget) {
            LocalDbUtils.insertWidgetPrefs(context, widget)
        }

        fun updateWidgetType(widget: Widget, targetType: Int) {
            // Passes a copy that carries targetType together with the widget's previous
            // widgetType; the given widget object itself is left unchanged.
            LocalDbUtils.updateAndRemoveOldData(widget.copy(widgetType = targetType), widget.widgetType)
        }
    }
}
