/*
 * Large variant that keeps all of the small multiple provider's behaviour and changes only the
 * rendered widget and the reported size.
 */
package com.samsung.android.widget.pictureframe

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.oneui.common.AppWidgetSize

import com.samsung.android.widget.pictureframe.glance.multiple.MultipleWidgetLarge

class MultipleWidgetLargeProvider :  MultipleWidgetSmallProvider() {
    override val glanceAppWidget: GlanceAppWidget = MultipleWidgetLarge()

    override val widgetSize: AppWidgetSize
        get() = AppWidgetSize.Large

}
