/*
 * Holds only the widget_id column for queries that return widget ids.
 */
package com.samsung.android.widget.pictureframe.database.entity

import androidx.room.ColumnInfo

data class WidgetIdTuple(
        @ColumnInfo(name = "widget_id")
        val widgetId: Int
)
