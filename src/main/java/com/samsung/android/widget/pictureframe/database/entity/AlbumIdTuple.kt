package com.samsung.android.widget.pictureframe.database.entity

import androidx.room.ColumnInfo

/** Projection of album_id from Album entity */
data class AlbumIdTuple(
    @ColumnInfo(name = "album_id") val albumId: Int
)
