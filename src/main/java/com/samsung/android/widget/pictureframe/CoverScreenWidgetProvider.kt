/*
 * Keeps the cover screen widget's stored id in step with the id the host assigns, and redraws the
 * widget through CoverWidgetHelper. The stored widget is found by type 7. onUpdate and
 * onAppWidgetOptionsChanged both remap that id to the current one and then redraw, all on the
 * calling thread. onDeleted removes the cover bitmap and onDisabled cancels pending bitmap loads.
 */
package com.samsung.android.widget.pictureframe

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Bundle
import com.samsung.android.widget.pictureframe.backupRestore.BnRHelper
import com.samsung.android.widget.pictureframe.data.cache.GalleryMemCache
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.graphics.bitmap.BitmapMgr
import com.samsung.android.widget.pictureframe.graphics.bitmap.loader.BitmapLoader
import com.samsung.android.widget.pictureframe.helper.legacy.CoverWidgetHelper
import com.samsung.android.widget.pictureframe.util.Log

/**
 * Provider of Cover Screen widget.
 */
class CoverScreenWidgetProvider : AppWidgetProvider() {

    companion object {
        private const val TAG = "CoverScreenWidgetProvider"
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (widgetId in appWidgetIds){
            Log.i(TAG, "delete widget : $widgetId")
            try {
                // removeCoverBitmap takes no id, so each deleted id triggers the same removal; a
                // failure is logged and the loop goes on.
                BitmapMgr.removeCoverBitmap()
            }catch (e: Exception){
                Log.e(TAG, "onDeleted - deleteEntry fail : ${e.message}")
            }
        }
        super.onDeleted(context, appWidgetIds)
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        Log.i(TAG, " onDisabled")
        BitmapLoader.cancelAllJobs()
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        Log.i(TAG, "onEnabled# ")
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        Log.i(TAG, "onUpdate ${appWidgetIds.size} widgets")
        // Type code used to look up the stored cover widget id.
        val widgetType = 7
        for (id in appWidgetIds) {
            val appWidgetOptions: Bundle = appWidgetManager.getAppWidgetOptions(id)
            val oldWidgetID: Int = appWidgetOptions.getInt("Old_WidgetId")
            val newWidgetID: Int = appWidgetOptions.getInt("New_WidgetId")

            // Differing bundle ids are mapped old to new. Otherwise, including the 0 and 0 of a
            // plain update, the stored type 7 id is mapped to id, and its cache entry is dropped
            // if the mapping reports a change.
            if (oldWidgetID != newWidgetID) {
                LocalDbUtils.mapWidgetId(context, oldWidgetID, newWidgetID)
            } else {
                val widgetId = LocalDbUtils.getWidgetId(widgetType)
                val updated = BnRHelper.mapCoverWidgetId(context, widgetId, id)
                if (updated) {
                    GalleryMemCache.destroy(widgetId)
                }
            }
            Log.i(TAG, "onUpdate() id = $id, oldWidgetID = $oldWidgetID, newWidgetID = $newWidgetID")
            // This runs after the remapping, so the row is read under the current id.
            CoverWidgetHelper.updateWidgetView(context, LocalDbUtils.getWidgetAsync(id), true)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        Log.i(TAG, "onAppWidgetOptionsChanged widgetId = $appWidgetId")
        val widgetType = 7
        LocalDbUtils.let {
            val widgetId = LocalDbUtils.getWidgetId(widgetType)
            // Skipped when no type 7 id is stored (0) or when it already equals appWidgetId.
            if (widgetId != 0 && widgetId != appWidgetId) {
                LocalDbUtils.mapWidgetId(context, widgetId, appWidgetId)
            }
            CoverWidgetHelper.updateWidgetView(context, LocalDbUtils.getWidgetAsync(appWidgetId), true)
        }
    }
}
