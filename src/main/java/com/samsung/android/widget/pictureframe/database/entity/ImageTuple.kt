package com.samsung.android.widget.pictureframe.database.entity

import androidx.room.ColumnInfo

/** Projection of widget_id, file path list and server ids from Image entity */
data class ImageTuple(
    @ColumnInfo(name = "widget_id") val widgetId: Int,
    @ColumnInfo(name = "files_path_list") val filePathList: String?,
    @ColumnInfo(name = "server_ids") val serverIds: String?
)
