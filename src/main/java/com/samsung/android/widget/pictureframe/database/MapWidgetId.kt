package com.samsung.android.widget.pictureframe.database

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.mapWidgetId(
    context: Context,
    oldWid: Int,
    newWid: Int,
) {
    // The remap runs on the IO dispatcher, and the caller suspends until it completes.
    val result = async(Dispatchers.IO) {
        LocalDbHelper.mapWidgetId(context, oldWid, newWid)
    }
    result.await()
}
