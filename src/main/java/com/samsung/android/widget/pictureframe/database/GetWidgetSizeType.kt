package com.samsung.android.widget.pictureframe.database

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.getWidgetSizeType(widgetId: Int) = async(Dispatchers.IO) {
    // A missing size row and a null sizeType both yield 0.
    LocalDbHelper.getWidgetSize(widgetId)?.sizeType?:0
}.await()
