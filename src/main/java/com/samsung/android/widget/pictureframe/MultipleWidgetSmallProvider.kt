/*
 * Handles app widget update broadcasts for the multiple-photo frame widget. For each updated id it
 * reads the old and new ids stored in the widget options by backup and restore, and records the
 * widget's size type. Then, on an IO coroutine holding the shared mutex, it migrates cover-widget
 * data, prefs, media and id mappings. After that it loads the widget row and redraws it through
 * Glance when the repository reports an undefined state. Subclasses change the size that is
 * recorded by overriding widgetSize.
 */
package com.samsung.android.widget.pictureframe

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.oneui.common.AppWidgetSize
import com.samsung.android.widget.pictureframe.backupRestore.BnRHelper
import com.samsung.android.widget.pictureframe.backupRestore.BnRWidgetIdMgr
import com.samsung.android.widget.pictureframe.data.dataset.SharedLock
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.WidgetRepository
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.helper.GlanceWidgetHelper
import com.samsung.android.widget.pictureframe.glance.multiple.MultipleWidgetSmall
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetStateUtils
import com.samsung.android.widget.pictureframe.util.Features
import com.samsung.android.widget.pictureframe.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

open class MultipleWidgetSmallProvider : GalleryWidgetProvider() {

    override val glanceAppWidget: GlanceAppWidget = MultipleWidgetSmall()

    /**
     * Open so subclasses can report another size. The value is compared against the stored size
     * type in isWidgetResized.
     */
    open val widgetSize: AppWidgetSize
        get() = AppWidgetSize.Medium

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.i(TAG, "onUpdate ${appWidgetIds.size} widgets")
        // When skipContentUpdate is set, no migration or refresh runs, but super.onUpdate below
        // still runs.
        if (!skipContentUpdate) {
            for (id in appWidgetIds) {
                val option = appWidgetManager.getAppWidgetOptions(id)
                // Bundle.getInt returns 0 for a missing key, so 0 means there is no restore
                // mapping for that id.
                val oldWidgetID = option.getInt("Old_WidgetId")
                val newWidgetID = option.getInt("New_WidgetId")
                // Called for its side effect of saving the current size type. Its result is only
                // logged.
                val isResized = isWidgetResized(id)
                Log.i(TAG,
                      "onUpdate() id = $id, isResized = $isResized, oldWidgetID=  $oldWidgetID, newWidgetID = $newWidgetID")

                CoroutineScope(Dispatchers.IO).launch {
                    // Holding SharedLock.mutex serializes this migration and load with any other
                    // code that takes the same lock.
                    SharedLock.mutex.withLock() {
                        // restore data
                        migrateCoverWidget(context, oldWidgetID)
                        migrateWidgetPrefs(context, oldWidgetID, newWidgetID, id)
                        migrateMediaData(context, oldWidgetID, newWidgetID, id)
                        migrateWidget(context, oldWidgetID, newWidgetID)
                        // Removal comes after migrateWidget, which checks this list before it
                        // registers the id pair. Removing the id earlier would skip that mapping.
                        if (BnRWidgetIdMgr.widgetIdRestoreList.contains(oldWidgetID)) {
                            BnRWidgetIdMgr.removeWidgetIdRestore(oldWidgetID)
                        }
                        //migrate data end.

                        val widgetId = id
                        val widget = initWidget(context, widgetId)
                        val repo = WidgetRepository(
                            context)
                        // The Glance content is pushed only for widgets whose state is still
                        // undefined. Other widgets keep their current rendering.
                        if (repo.getWidgetUndefinedState(widgetId)) {
                            GlanceWidgetHelper.updateGlanceWidget(context, widget)
                        }
                    } // Mutex withLock
                }

                // Runs right after launch, without waiting for the coroutine's migration and
                // refresh to finish.
                GlanceWidgetStateUtils.setWidgetUpdated(id)
                // end of restoration
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    private suspend fun initWidget(context: Context, appWidgetId: Int): Widget {
        val widget: Widget = LocalDbUtils.getWidget(context, appWidgetId)
        // Any positive widgetType triggers cycle-photo setup. Type 0 or a negative type skips it.
        if (widget.widgetType > 0) {
            GlanceWidgetHelper.setupCyclePhoto(context)
        }
        return widget
    }

    private suspend fun isCoverWidgetId(context: Context, oldWidgetID: Int): Boolean {
        val widget = LocalDbUtils.getWidget(context, oldWidgetID)
        // Both conditions must hold, so with the feature disabled no widget counts as a cover
        // widget.
        return Features.isEnabled(Features.IS_BOS) && widget.widgetType == 7
    }

    // Stores the current size type and reports whether it differs from the saved one
    private fun isWidgetResized(appWidgetId: Int): Boolean {
        val type = LocalDbUtils.getWidgetSizeType(appWidgetId)
        if (type == widgetSize.toInt()) {
            return false
        }
        LocalDbUtils.addWidgetSizeType(appWidgetId, widgetSize.toInt())
        return true
    }

    // ------------------ Data Migration Helper ---------------------------------------------------
    private suspend fun migrateCoverWidget(context: Context, oldWidgetID: Int) {
        if (isCoverWidgetId(context, oldWidgetID)) {
            LocalDbUtils.migrateCoverWidget(oldWidgetID, 1, 2)
        }
    }

    private suspend fun migrateWidget(context: Context, oldWidgetID: Int, newWidgetID: Int) {
        // Both ids must be nonzero and the old id must be pending in the restore list. For
        // example, old=5 and new=0 adds no pair.
        if (BnRWidgetIdMgr.widgetIdRestoreList.contains(oldWidgetID) && oldWidgetID != 0 && newWidgetID != 0) {
            BnRWidgetIdMgr.addWidgetId(oldWidgetID, newWidgetID)
        }
        // Equal ids, including both being 0, need no lock-host remapping.
        if (oldWidgetID != newWidgetID) {
            BnRHelper.mapWidgetIdLockHost(context, oldWidgetID, newWidgetID)
        }
    }

    private suspend fun migrateWidgetPrefs(context: Context, oldWidgetID: Int, newWidgetID: Int, wId: Int) {
        // If either id is 0, prefs are migrated onto the widget's own id, so the call becomes a
        // self-migration of wId.
        if (oldWidgetID != 0 && newWidgetID != 0) {
            LocalDbUtils.migrateWidgetPrefs(context, oldWidgetID, newWidgetID)
        } else {
            LocalDbUtils.migrateWidgetPrefs(context, wId, wId)
        }
    }
}
