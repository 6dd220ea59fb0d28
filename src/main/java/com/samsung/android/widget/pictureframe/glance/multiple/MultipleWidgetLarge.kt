/*
 * Larger form of MultipleWidgetSmall that inherits its MultipleWelcomeWidget content. It changes
 * only the type code to 2, the picker argument to 2 and the reported size to large.
 */
package com.samsung.android.widget.pictureframe.glance.multiple

import android.content.Context
import androidx.glance.action.Action
import androidx.glance.oneui.common.AppWidgetSize
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetUtils

class MultipleWidgetLarge : MultipleWidgetSmall() {
    override fun getTypeWidget(): Int = 2

    override fun getActionLaunchPickerDialog(context: Context, widgetId: Int): Action {
        return GlanceWidgetUtils.getMultipleActionPickerDialog(
            context, widgetId, 2
        )
    }

    override fun getWidgetSize(
        context: Context,
        widget: Widget,
        localWidgetSize: AppWidgetSize,
    ): AppWidgetSize {
        // localWidgetSize is ignored, so this widget always reports the large size.
        return AppWidgetSize.large
    }
}
