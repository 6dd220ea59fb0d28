package com.samsung.android.widget.pictureframe.database.entity

import androidx.room.ColumnInfo

/** Projection of widget_id, local file count and cloud file count from Image entity */
data class ImageLogTuple(
    @ColumnInfo(name = "widget_id") val widgetId: Int,
    @ColumnInfo(name = "localfile_count") val filePathCount: Int,
    @ColumnInfo(name = "onlinefile_count") val serverIdCount: Int
)
