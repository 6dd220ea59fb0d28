package com.samsung.android.widget.pictureframe.database

/**
 * Get widget data from database
 *
 * - Runs on caller thread / IO thread (dependent on the caller)
 */
internal fun getAllWidgetDataResult(): List<WidgetInfo> {
    val widgetInfoList = ArrayList<WidgetInfo>()
    val dbWidgetList = LocalDbHelper.getAllWidgetData()
    // A null result from the helper yields an empty list, so callers never receive null.
    if (dbWidgetList != null) {
        for (dbWidget in dbWidgetList) {
            val widgetInfo = WidgetInfo(
                dbWidget
            )
            widgetInfoList.add(widgetInfo)
        }
    }
    return widgetInfoList
}
