package com.samsung.android.widget.pictureframe.database

import com.samsung.android.widget.pictureframe.database.entity.Image
import com.samsung.android.widget.pictureframe.model.ImageInfo
import com.samsung.android.widget.pictureframe.util.Log

internal fun insertAllImageData(imageInfoList: List<ImageInfo>) {
    val time = System.currentTimeMillis()

    val forInsert = mutableListOf<Image>()
    for (imageInfo in imageInfoList) {
        // Each row carries either a file path or a server id, never both. A null list adds no
        // rows.
        imageInfo.filePaths?.forEach {
            val ch = Image(
                imageInfo.widgetId,
                it,
                null,
                0
            )
            forInsert.add(ch)
        }
        imageInfo.serverIds?.forEach {
            val ch = Image(
                imageInfo.widgetId,
                null,
                it,
                0
            )
            forInsert.add(ch)
        }
    }
    // All rows go in one call, and the logged elapsed milliseconds include this insert.
    LocalDbHelper.insertAllMediaIds(forInsert)
    Log.i("LocalDbUtils", "insertAllImageData done : ${System.currentTimeMillis() - time}")
}
