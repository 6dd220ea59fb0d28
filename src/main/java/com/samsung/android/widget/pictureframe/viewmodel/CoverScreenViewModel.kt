/*
 * Saves album selections for a cover-screen widget into mWidgetInfo and LocalDbUtils, and redraws
 * through CoverWidgetHelper. updateAppWidget acts only on a stored widget whose widgetType is -1.
 */
package com.samsung.android.widget.pictureframe.viewmodel

import android.content.Context
import com.samsung.android.widget.pictureframe.data.DbUtils
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.helper.legacy.CoverWidgetHelper
import com.samsung.android.widget.pictureframe.util.Log

class CoverScreenViewModel : BaseViewModel() {

    fun saveSelectedAlbum(
        widgetType: Int,
        localAlbumIdList: ArrayList<Int>?,
        virtualAlbumIdList: ArrayList<Int>?
    ) {
        mWidgetInfo.widgetType = widgetType
        // Null lists count as zero.
        mWidgetInfo.itemCount =
            (localAlbumIdList?.size ?: 0) + (virtualAlbumIdList?.size ?: 0)
        LocalDbUtils.saveAlbumIds(
            appWidgetId, localAlbumIdList,
            virtualAlbumIdList, widgetType
        )
    }

    /**
     * When the stored widgetType is -1, a new Widget(id, 3, 7) is added. The empty view is then
     * drawn from the widget read before that insert.
     */
    fun updateAppWidget(context: Context) {
        val suspendAppWidgetId = appWidgetId
        val targetWidget = LocalDbUtils.getWidgetAsync(suspendAppWidgetId)
        if (-1 == targetWidget.widgetType) {
            Log.i(TAG, "updateEmptyViewAndNotifyChanged")
            val widget = Widget(suspendAppWidgetId, 3, 7)
            LocalDbUtils.addNewWidgetAsync(widget)
            CoverWidgetHelper.updateEmptyWidget(context, targetWidget)
        }
    }

    /**
     * Passes the merged array straight to DbUtils and returns its list unchanged.
     */
    fun checkMergedAlbum(mergedList: IntArray): ArrayList<Int> {
        return DbUtils.checkMergedAlbum(mergedList)
    }

    /**
     * Every widget is redrawn here, with the flag passed as true.
     */
    override suspend fun buildAndUpdateWidget(context: Context, widget: Widget) {
        CoverWidgetHelper.updateWidgetView(context, widget, true)
    }
}
