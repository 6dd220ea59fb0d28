/*
 * Base of the multiple-picture widgets: it reports type code 1, draws its welcome content with
 * MultipleWelcomeWidget, and builds its picker action with argument 1. The class is open so that
 * MultipleWidgetLarge can reuse the welcome composable while overriding the type, the picker
 * argument and the size.
 */
package com.samsung.android.widget.pictureframe.glance.multiple

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.glance.action.Action
import androidx.glance.oneui.common.AppWidgetSize
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.GlanceBaseWidget
import com.samsung.android.widget.pictureframe.glance.impl.MultipleWelcomeWidget
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetUtils

open class MultipleWidgetSmall : GlanceBaseWidget() {
    override fun getTypeWidget(): Int = 1

    @Composable
    override fun WelcomeWidget(context: Context, widget: Widget, widgetSize: AppWidgetSize, currentState: Long) {
        MultipleWelcomeWidget(context, widget, widgetSize, currentState)
    }

    override fun getActionLaunchPickerDialog(context: Context, widgetId: Int): Action {
        // The third argument equals this class's type code, 1, just as MultipleWidgetLarge passes
        // 2 alongside its own type 2.
        return GlanceWidgetUtils.getMultipleActionPickerDialog(
            context, widgetId, 1
        )
    }

    override fun getWidgetSize(
        context: Context,
        widget: Widget,
        localWidgetSize: AppWidgetSize,
    ): AppWidgetSize {
        // localWidgetSize is ignored, so this widget always reports medium whatever size the host
        // supplies.
        return AppWidgetSize.medium
    }
}
