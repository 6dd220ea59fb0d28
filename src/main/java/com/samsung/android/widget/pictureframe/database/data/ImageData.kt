/*
 * Sealed family of three image records keyed by widget id wId. mediaId is an Int in LocalImageInfo
 * but a String in ImageInfo.
 */
package com.samsung.android.widget.pictureframe.database.data

sealed class ImageData {
    class LocalImageInfo(
        val wId: Int,
        val mediaId: Int,
        val burstGroupId: Int
    ) : ImageData()

    class ImageInfo(
        val wId: Int,
        val filePath: String,
        val mediaId: String
    ) : ImageData()

    class CloudImageInfo(
        val wId: Int,
        val cloudId: String,
        val burstGroupId: Int
    ) : ImageData()
}
