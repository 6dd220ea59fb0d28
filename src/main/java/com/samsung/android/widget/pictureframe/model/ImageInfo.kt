/*
 * Holds one widget's id with optional lists of file paths and server ids.
 */
package com.samsung.android.widget.pictureframe.model

data class ImageInfo(
    val widgetId: Int,
    val filePaths: List<String>?,
    val serverIds: List<String>?
)
