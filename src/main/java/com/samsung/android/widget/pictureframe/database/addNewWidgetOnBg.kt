package com.samsung.android.widget.pictureframe.database

import com.samsung.android.widget.pictureframe.database.entity.Widget

/**
 * Do this on BG Thread.
 */
fun addNewWidgetOnBg(widget: Widget) {
    // There is no dispatcher switch here, so the caller must already be off the main thread.
    LocalDbHelper.insertNewWidget(widget)
}
