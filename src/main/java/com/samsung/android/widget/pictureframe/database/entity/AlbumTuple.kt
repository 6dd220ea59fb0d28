package com.samsung.android.widget.pictureframe.database.entity

import androidx.room.ColumnInfo

/** Projection of widget_id, album ids and album_type */
data class AlbumTuple(
    @ColumnInfo(name = "widget_id") val widgetId: Int,
    @ColumnInfo(name = "album_ids") val albumIds: String,
    @ColumnInfo(name = "album_type") val albumType: Int
)
