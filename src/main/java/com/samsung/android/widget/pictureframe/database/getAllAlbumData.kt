package com.samsung.android.widget.pictureframe.database

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.getAllAlbumData(): List<AlbumInfo> {
    return async(Dispatchers.IO) {
        // The query and the conversion both run on IO; no rows give an empty list.
        LocalDbHelper.getAllAlbumData().map { albumDataEntity ->
            TypeConverter.convertToAlbumInfo(albumDataEntity)
        }
    }.await()
}
