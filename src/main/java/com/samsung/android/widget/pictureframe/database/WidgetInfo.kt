/*
 * Flat value holder for one widget's display settings, built either field by field or from a
 * Widget entity.
 */
package com.samsung.android.widget.pictureframe.database

import com.samsung.android.widget.pictureframe.database.entity.Widget

data class WidgetInfo (
    val widgetId: Int,
    var type: Int,
    var widgetType: Int,
    var bgShape: Int,
    var bgEnable: Int,
    var scaleType: Int,
    var bgColor: Int,
    var bgAlpha: Int,
    var itemCount: Int
){
    /**
     * Copies every entity field in order; albumCount becomes itemCount.
     */
    constructor(widget: Widget): this(
        widget.widgetId, widget.type, widget.widgetType, widget.bgShape,
        widget.bgEnable, widget.scaleType, widget.bgColor, widget.bgAlpha,
        widget.albumCount
    )
}
