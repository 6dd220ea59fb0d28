package com.samsung.android.widget.pictureframe.database.entity

import androidx.room.ColumnInfo

/** Projection of cloud_id from Image entity */
data class CloudIdTuple(
    @ColumnInfo(name = "cloud_id") val cloudId: String?
)
