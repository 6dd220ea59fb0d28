/*
 * Provider for an informative complication widget of type 5, drawn by InformativeWidget. On each
 * update it compares every widget's reported size with the stored one and saves any change. Option
 * changes that arrive within 300 ms of each other collect their ids in the shared showing list.
 */
package com.samsung.android.widget.pictureframe

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle

import androidx.glance.appwidget.GlanceAppWidget

import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.glance.lock.InformativeWidget
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetStateUtils

class InformativeWidgetProvider : ComplicationWidgetProvider() {
    override val glanceAppWidget: GlanceAppWidget = InformativeWidget()
    override val widgetType: Int
        get() = 5

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // The size-changed result is ignored here; only the stored size is updated.
        appWidgetIds.forEach { widgetId ->
            updateWidgetSized(widgetId, appWidgetManager)
        }
    }

    /**
     * Reads the "semWidgetSize" option, which is 0 when absent, and writes it only if it differs
     * from the stored value. For stored 1 and reported 2 it stores 2 and returns true.
     */
    private fun updateWidgetSized(wId: Int, appWidgetManager: AppWidgetManager): Boolean{
        val options = appWidgetManager.getAppWidgetOptions(wId)
        val newSize = options.getInt("semWidgetSize")
        val oldSize = LocalDbUtils.getWidgetSizeType(wId)
        var sizeChanged = false;
        if (oldSize != newSize) {
            LocalDbUtils.addWidgetSizeType(wId,newSize)
            sizeChanged = true
        }
        return sizeChanged
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        val now = System.currentTimeMillis()
        // A gap over 300 ms starts a new batch. For example, with the last time 1000, a call at
        // 1200 keeps the list, while a call at 1400 clears it and resets the time.
        if (now - GlanceWidgetStateUtils.getLastUpdateTime() > 300) {
            GlanceWidgetStateUtils.setLastUpdateTime(System.currentTimeMillis())
            GlanceWidgetStateUtils.clearShowingList()
        }
        GlanceWidgetStateUtils.addToShowingList(appWidgetId)
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    companion object {}
}
