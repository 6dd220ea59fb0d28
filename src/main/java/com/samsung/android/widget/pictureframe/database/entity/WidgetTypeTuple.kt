/*
 * Holds a single widget type value as a one-field result row.
 */
package com.samsung.android.widget.pictureframe.database.entity

data class WidgetTypeTuple(
    val widgetType: Int,
)
