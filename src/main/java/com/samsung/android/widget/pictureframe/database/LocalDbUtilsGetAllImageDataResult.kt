package com.samsung.android.widget.pictureframe.database

import com.samsung.android.widget.pictureframe.model.ImageInfo

/**
 * Get All Image data from database
 *
 * - Runs on caller thread / IO thread (dependent on the caller)
 */
internal fun getAllImageDataResult(): List<ImageInfo> {
    val imageInfos = ArrayList<ImageInfo>()
    val dbWidgetList = LocalDbHelper.getAllImageData()
    for (dbWidget in dbWidgetList) {
        // Comma-separated columns become lists, e.g. "a,b" gives ["a", "b"]; a null column stays
        // null, not an empty list.
        val imageInfo = ImageInfo(
            dbWidget.widgetId,
            dbWidget.filePathList?.split(","),
            dbWidget.serverIds?.split(","),
        )
        imageInfos.add(imageInfo)
    }
    return imageInfos
}
