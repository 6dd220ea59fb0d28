/*
 * Fills a MediaItem's face position string by looking it up through DbUtils with the item's file
 * id.
 */
package com.samsung.android.widget.pictureframe.data.helper

import com.samsung.android.widget.pictureframe.data.DbUtils
import com.samsung.android.widget.pictureframe.data.item.MediaItem

object FaceDataHelper {
    private const val TAG = "FaceDataHelper"

    fun getFaceData(mediaItem: MediaItem) {
        mediaItem.setFaceData(DbUtils.getFaceData(mediaItem.mFileId))
    }
}
