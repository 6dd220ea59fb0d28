package com.samsung.android.widget.pictureframe.database

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * This looks up by widget type on the IO dispatcher and suspends until done.
 */
internal suspend fun CoroutineScope.getWidgetId(widgetType : Int) = async(Dispatchers.IO){ LocalDbHelper.getWidgetId(widgetType) }.await()
