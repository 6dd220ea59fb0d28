package com.samsung.android.widget.pictureframe.database

import com.samsung.android.widget.pictureframe.database.entity.Widget

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.addNewWidgetAsync(widget: Widget) {
    // The insert runs on the IO dispatcher, and the caller suspends until it finishes.
    async(Dispatchers.IO) {
        LocalDbHelper.insertNewWidget(widget)
    }.await()
}
