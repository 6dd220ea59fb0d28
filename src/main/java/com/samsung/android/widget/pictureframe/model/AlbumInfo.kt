package com.samsung.android.widget.pictureframe.model

/**
 * Data class to hold album data
 */
data class AlbumInfo(
    val widgetId: Int,
    val albumIds: String,
    val albumType: Int
)
