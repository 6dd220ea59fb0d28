/*
 * Data class. orientation defaults to -1 when callers omit it.
 */
package com.samsung.android.widget.pictureframe.database.data

data class CoverRectData(
    val fileId: Long,
    val dateTaken: Long,
    val orientation: Int = -1
)
