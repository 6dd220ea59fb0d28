package com.samsung.android.widget.pictureframe.database

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Reads on the IO dispatcher and suspends until the IDs are returned.
 */
suspend fun CoroutineScope.readAlbumIds(appWidgetId: Int) = async(Dispatchers.IO) {
    LocalDbUtils.getAlbumIds(appWidgetId)
}.await()
