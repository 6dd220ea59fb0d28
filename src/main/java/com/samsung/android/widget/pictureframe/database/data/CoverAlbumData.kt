package com.samsung.android.widget.pictureframe.database.data

// Cover Widget 에 사용되는 DataClass
data class CoverAlbumData(
    val albumId: Long,
    private val defaultCoverPath: String? = null,
    val customCoverPath: String? = null,
    val albumType: Int = -1,
    val orientation: Int = -1,
    val albumName: String? = null
)
