package com.samsung.android.widget.pictureframe.database

import com.samsung.android.widget.pictureframe.database.entity.Album
import com.samsung.android.widget.pictureframe.model.AlbumInfo

internal fun insertAllAlbumData(albumInfoList: List<AlbumInfo>) {
    val forInsert = mutableListOf<Album>()
    for (albumInfo in albumInfoList) {
        // albumIds is a packed value. Each parsed id becomes one Album row with this info's
        // widgetId and albumType.
        val tAlbumIds = TypeConverter.parseIntList(albumInfo.albumIds)
        for (id in tAlbumIds)  {
            val ch = Album(
                widgetId = albumInfo.widgetId,
                albumId = id,
                albumType = albumInfo.albumType
            )
            forInsert.add(ch)
        }
    }
    // One batch insert for all rows, called even when the list is empty.
    LocalDbHelper.insertIntoAlbum(forInsert)
}
