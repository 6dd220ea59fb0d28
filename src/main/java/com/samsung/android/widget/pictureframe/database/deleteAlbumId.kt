package com.samsung.android.widget.pictureframe.database

fun deleteAlbumId(widgetId: Int, albumId: Int) {
    // This runs on the caller's thread, with no dispatcher switch.
    LocalDbHelper.deleteAlbumId(widgetId, albumId)
}
