package com.samsung.android.widget.pictureframe.database

/**
 * Unlike the other readers, this one does not switch to the IO dispatcher.
 */
suspend fun readVirtualAlbumIdsResult(appWidgetId: Int) = LocalDbUtils.getVirtualAlbumIds(appWidgetId)
