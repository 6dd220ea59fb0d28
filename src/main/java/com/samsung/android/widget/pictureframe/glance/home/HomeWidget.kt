/*
 * Home-screen variant of the Glance picture widget. It reports type 0, draws HomeWelcomeWidget as
 * its welcome content, supplies the home picker-dialog action, and adjusts the reported size
 * before layout.
 */
package com.samsung.android.widget.pictureframe.glance.home

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.glance.action.Action
import androidx.glance.oneui.common.AppWidgetSize

import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.GlanceBaseWidget
import com.samsung.android.widget.pictureframe.glance.impl.HomeWelcomeWidget
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetUtils
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

class HomeWidget : GlanceBaseWidget() {

    @Composable
    override fun WelcomeWidget(context: Context, widget: Widget, widgetSize: AppWidgetSize, currentState: Long) {
        HomeWelcomeWidget(context, widget, widgetSize, currentState)
    }

    override fun getActionLaunchPickerDialog(context: Context, widgetId: Int): Action {
        return GlanceWidgetUtils.getHomeActionLaunchPickerDialog(context, widgetId)
    }

    override fun getTypeWidget(): Int {
        return 0
    }

    // A home widget reported as medium is shown as large unless it is a 2x2 widget
    override fun getWidgetSize(context: Context, widget: Widget, localWidgetSize: AppWidgetSize): AppWidgetSize {
        // The check reads widget.type rather than getTypeWidget. Example: a type-0 widget reported
        // as Medium that is not 2x2 is laid out as Large, while a 2x2 one, or any other size such
        // as Small, is returned unchanged.
        return if (widget.type == 0 && localWidgetSize == AppWidgetSize.Medium &&
                !WidgetUtils.is2x2Widget(context, widget.widgetId)) {
            AppWidgetSize.Large
        } else {
            localWidgetSize
        }
    }
}
