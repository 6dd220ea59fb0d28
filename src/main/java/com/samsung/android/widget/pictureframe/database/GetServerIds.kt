package com.samsung.android.widget.pictureframe.database

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Runs the database read on the IO dispatcher and suspends the caller until it returns.
 */
suspend fun CoroutineScope.getServerIds(appWidgetId: Int) = async(Dispatchers.IO) {
    LocalDbHelper.getServerIds(appWidgetId)
}.await()
