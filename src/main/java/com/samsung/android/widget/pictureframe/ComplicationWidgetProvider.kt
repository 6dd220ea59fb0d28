/*
 * Moves a restored complication widget's stored data from its old id to its new one, makes sure
 * each widget has a database row, then redraws it. onUpdate reads the old and new ids from each
 * widget's options. For each id it launches an IO coroutine that holds SharedLock.mutex while it
 * migrates prefs, media data and id mappings, then calls initWidget. Glance is asked to redraw
 * only when the repository reports an undefined state. When skipContentUpdate is set, only the
 * superclass runs.
 */
package com.samsung.android.widget.pictureframe

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import androidx.glance.appwidget.GlanceAppWidget
import com.samsung.android.widget.pictureframe.backupRestore.BnRHelper
import com.samsung.android.widget.pictureframe.backupRestore.BnRWidgetIdMgr
import com.samsung.android.widget.pictureframe.data.dataset.SharedLock
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.WidgetRepository
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.helper.GlanceWidgetHelper
import com.samsung.android.widget.pictureframe.glance.lock.ComplicationWidget
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetStateUtils
import com.samsung.android.widget.pictureframe.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

open class ComplicationWidgetProvider : GalleryWidgetProvider() {

    /**
     * Type written into the rows that initWidget creates; it is open so a subclass may override
     * it.
     */
    open val widgetType: Int
        get() = 4

    override val glanceAppWidget: GlanceAppWidget = ComplicationWidget()

    /**
     * A row with type -1 gets a new Widget of this provider's type, a positive type starts photo
     * cycling, and any other value is left alone. The row read first is returned in every case, so
     * on the -1 path the caller still gets type -1.
     */
    private suspend fun initWidget(context: Context, wId: Int): Widget {
        val widget = LocalDbUtils.getWidget(context, wId)

        // A widget without a type yet is stored with this provider's type
        if (widget.widgetType == -1) {
            val createdWidget =
                Widget(widget.widgetId, widgetType, -3)

            initWidgetDb(context, createdWidget)
        } else if (widget.widgetType > 0) {
            GlanceWidgetHelper.setupCyclePhoto(context)
        }

        return widget
    }

    private suspend fun initWidgetDb(context: Context, widget: Widget) {
        LocalDbUtils.insertWidgetPrefs(context, widget)
        LocalDbUtils.addNewWidget(widget)
    }

    /**
     * The two steps are independent. The restore mapping needs the old id to be listed and both
     * ids to be non-zero, while the lock host mapping runs whenever the ids differ, even if one of
     * them is 0.
     */
    private suspend fun migrateWidget(context: Context, oldWidgetID: Int, newWidgetID: Int) {
        if (BnRWidgetIdMgr.widgetIdRestoreList.contains(oldWidgetID) && oldWidgetID != 0 && newWidgetID != 0) {
            BnRWidgetIdMgr.addWidgetId(oldWidgetID, newWidgetID)
        }
        if (oldWidgetID != newWidgetID) {
            BnRHelper.mapWidgetIdLockHost(context, oldWidgetID, newWidgetID)
        }
    }

    private suspend fun migrateWidgetPrefs(
        context: Context,
        oldWidgetID: Int,
        newWidgetID: Int,
        wId: Int
    ) {
        // Without both ids, for example 0 and 0 on an ordinary update, prefs are migrated from wId
        // onto itself.
        if (oldWidgetID != 0 && newWidgetID != 0) {
            LocalDbUtils.migrateWidgetPrefs(context, oldWidgetID, newWidgetID)
        } else {
            LocalDbUtils.migrateWidgetPrefs(context, wId, wId)
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        Log.gi(TAG, "onUpdate ${appWidgetIds.size} widgets")

        if (!skipContentUpdate) {
            for (id in appWidgetIds) {
                val appWidgetOptions: Bundle = appWidgetManager.getAppWidgetOptions(id)
                // getInt returns 0 for a missing key, so a plain update yields 0 and 0.
                val oldWidgetID: Int = appWidgetOptions.getInt("Old_WidgetId")
                val newWidgetID: Int = appWidgetOptions.getInt("New_WidgetId")
                Log.gi(TAG, "onUpdate() id = $id, oldWidgetID = $oldWidgetID, newWidgetID = $newWidgetID")
                // onUpdate returns before these coroutines finish; the mutex keeps each id's steps
                // from interleaving with other holders of SharedLock.
                CoroutineScope(Dispatchers.IO).launch {
                    SharedLock.mutex.withLock {
                        migrateWidgetPrefs(context, oldWidgetID, newWidgetID, id)
                        migrateMediaData(context, oldWidgetID, newWidgetID, id)
                        migrateWidget(context, oldWidgetID, newWidgetID)
                        // The id is removed only after migrateWidget, which checks this list to
                        // decide on the restore mapping.
                        if (BnRWidgetIdMgr.widgetIdRestoreList.contains(oldWidgetID)) {
                            BnRWidgetIdMgr.removeWidgetIdRestore(oldWidgetID)
                        }
                        val widget = initWidget(context, id)
                        val widgetUpdated = WidgetRepository(context).getWidgetUndefinedState(id)
                        if (widgetUpdated) {
                            GlanceWidgetHelper.updateGlanceWidget(context, widget)
                        }
                    }
                }
                // This runs right after the launch, so the id is marked updated before its
                // coroutine completes.
                GlanceWidgetStateUtils.setWidgetUpdated(id)
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }
}
