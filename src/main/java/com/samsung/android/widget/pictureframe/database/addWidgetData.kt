package com.samsung.android.widget.pictureframe.database

import android.content.Context

import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.addWidgetData(widgetInfoList: List<WidgetInfo>, context: Context) {
    async(Dispatchers.IO) {
        // All entries are converted first, so an empty list still makes one insertAllWidgets call
        // with no rows.
        val entities = arrayListOf<Widget>()
        for (entry in widgetInfoList) {
            Log.i("LocalDbUtils", "saveEntries wId = ${entry.widgetId}")
            val entity = TypeConverter.convertToWidget(entry)
            entities.add(entity)
        }
        LocalDbHelper.insertAllWidgets(entities)
        // Prefs are written only after every widget row is inserted.
        for (entity in entities) {
            LocalDbHelper.insertWidgetPrefs(context, entity)
        }
    }.await()
}
