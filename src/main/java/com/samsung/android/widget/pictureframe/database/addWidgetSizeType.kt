package com.samsung.android.widget.pictureframe.database

import com.samsung.android.widget.pictureframe.database.entity.WidgetSize

fun addWidgetSizeType(widgetSize: WidgetSize) {
    // This runs on the caller's thread, with no dispatcher switch.
    LocalDbHelper.addWidgetSize(widgetSize)
}
