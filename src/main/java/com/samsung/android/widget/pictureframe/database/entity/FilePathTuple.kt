package com.samsung.android.widget.pictureframe.database.entity

import androidx.room.ColumnInfo

/** Projection of file_path from Image entity */
data class FilePathTuple(
    @ColumnInfo(name = "file_path") val filePath: String?
)
