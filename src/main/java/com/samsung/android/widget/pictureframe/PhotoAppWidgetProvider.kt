/*
 * Handles home-screen widget update broadcasts by carrying each widget's stored preferences, media
 * and id mapping over from a restored widget id, then refreshing its Glance content. For every id,
 * onUpdate reads the old and new ids from the widget options and starts an IO coroutine that runs
 * the migration steps under a shared mutex. Inside that coroutine it loads the widget record and
 * redraws it when its state is undefined. The restore-list cleanup and the updated flag run at
 * once on the calling thread, so they do not wait for that coroutine.
 */
package com.samsung.android.widget.pictureframe

import android.appwidget.AppWidgetManager
import android.content.Context

import androidx.glance.appwidget.GlanceAppWidget

import com.samsung.android.widget.pictureframe.backupRestore.BnRHelper
import com.samsung.android.widget.pictureframe.backupRestore.BnRWidgetIdMgr
import com.samsung.android.widget.pictureframe.data.dataset.SharedLock
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.WidgetRepository
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.helper.GlanceWidgetHelper
import com.samsung.android.widget.pictureframe.glance.home.HomeWidget
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetStateUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.SystemUi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

class PhotoAppWidgetProvider : GalleryWidgetProvider() {
    override val glanceAppWidget: GlanceAppWidget = HomeWidget()

    private suspend fun migrateWidgetPrefs(context: Context, oldWidgetID: Int, newWidgetID: Int, wId: Int) {
        // A 0 in either option means no restore pair, so the preferences are migrated from the
        // widget's own id onto itself; otherwise the old id is translated through BnRWidgetIdMgr,
        // falling back to the raw old id when it has no mapping.
        if (oldWidgetID == 0 || newWidgetID == 0) {
            LocalDbUtils.migrateWidgetPrefs(context, wId, wId)
        } else {
            val oldId = BnRWidgetIdMgr.getWidgetId(oldWidgetID) ?: oldWidgetID
            LocalDbUtils.migrateWidgetPrefs(context, oldId, newWidgetID)
        }
    }

    private suspend fun migrateWidget(context: Context, oldWidgetID: Int, newWidgetID: Int, wId: Int) {
        // Different ids mean the host gave the restored widget a new id, so the mapping is
        // recorded; retail setup runs only when both ids are equal and nonzero.
        if (oldWidgetID != newWidgetID) {
            BnRHelper.mapWidgetIdHomeHost(context, oldWidgetID, newWidgetID)
        } else {
            if (oldWidgetID != 0 && SystemUi.isRetailMode(context)) {
                initRetailWidget(context, wId)
            }
        }
    }

    private suspend fun initRetailWidget(context: Context, wId: Int) {
        Log.i(TAG, "initRetailWidget")
        val widget = Widget(wId,
            type = 0,
            widgetType = 100,
            bgShape = 1)

        LocalDbUtils.insertWidgetPrefs(context, widget)
        LocalDbUtils.addNewWidget(widget)
    }

    private suspend fun initWidget(context: Context, wId: Int): Widget {
        val widget = LocalDbUtils.getWidget(context, wId)
        // Only widgets with a positive widgetType, such as the retail type 100, schedule photo
        // cycling.
        if (widget.widgetType > 0) GlanceWidgetHelper.setupCyclePhoto(context)
        Log.d(TAG, "onUpdate# widget = " + widget)
        return widget
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        Log.gi(TAG, "onUpdate ${appWidgetIds.size} widgets")
        // When content updates are skipped, only the base provider's update runs, with no
        // migration or redraw.
        if (skipContentUpdate) {
            super.onUpdate(context, appWidgetManager, appWidgetIds)
            return
        }
        for (id in appWidgetIds) {
            val options = appWidgetManager.getAppWidgetOptions(id)
            val oldWidgetID = options.getInt("Old_WidgetId", 0)
            val newWidgetID = options.getInt("New_WidgetId", 0)
            Log.gi(TAG, "onUpdate() id = $id, oldWidgetID = $oldWidgetID, newWidgetID = $newWidgetID")

            CoroutineScope(Dispatchers.IO).launch {
                // The lock keeps migrations for concurrent updates from interleaving, and the
                // order matters: preferences, media and id mapping must be in place before
                // initWidget reads the record.
                SharedLock.mutex.withLock {
                    migrateWidgetPrefs(context, oldWidgetID, newWidgetID, id)
                    migrateMediaData(context, oldWidgetID, newWidgetID, id)
                    migrateWidget(context, oldWidgetID, newWidgetID, id)

                    val widget = initWidget(context, id)
                    val isWidgetUndefinedState = WidgetRepository(context).getWidgetUndefinedState(id)
                    if (isWidgetUndefinedState) GlanceWidgetHelper.updateGlanceWidget(context, widget)
                }
            }

            // Clean up residual data based on oldWidgetID
            if (BnRWidgetIdMgr.widgetIdRestoreList.contains(oldWidgetID))
                BnRWidgetIdMgr.removeWidgetIdRestore(oldWidgetID)
            // Set before the launched coroutine has finished, so the flag can be true while
            // migration is still running.
            GlanceWidgetStateUtils.setWidgetUpdated(id)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }
}
