/*
 * Data class, so equals, hashCode and copy cover all four properties.
 */
package com.samsung.android.widget.pictureframe.database.data

data class CoverInfo(
    val albumId: Long,
    val customCoverPath: String?,
    val orientation: Int,
    val albumName: String?
)
