package com.samsung.android.widget.pictureframe.database

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * This reads on the IO dispatcher and suspends the caller until the widget lookup completes.
 */
internal suspend fun CoroutineScope.getWidgetAsync(widgetId: Int) = async(Dispatchers.IO) {LocalDbHelper.getWidget(widgetId)}.await()
