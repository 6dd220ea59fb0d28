/*
 * Lock-screen widget that fills the hooks of GlanceBaseWidget with the brief set: it reports type
 * code 4, draws its welcome content with BriefWelcomeWidget, and gets its picker action from
 * GlanceWidgetUtils. It keeps whatever size it is handed. Unlike InformativeWidget, it also
 * decides whether to show a blank view, by deferring to checkNoPermissionView.
 */
package com.samsung.android.widget.pictureframe.glance.lock

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.glance.action.Action
import androidx.glance.oneui.common.AppWidgetSize
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.GlanceBaseWidget
import com.samsung.android.widget.pictureframe.glance.impl.BriefWelcomeWidget
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetUtils

class ComplicationWidget : GlanceBaseWidget() {
    override fun getTypeWidget(): Int = 4

    @Composable
    override fun WelcomeWidget(context: Context, widget: Widget, widgetSize: AppWidgetSize, currentState: Long) {
        // Only the widget's id is passed on here, not the whole Widget entity that the informative
        // and multiple variants receive.
        BriefWelcomeWidget(context, widget.widgetId, widgetSize, currentState)
    }

    override fun getActionLaunchPickerDialog(context: Context, widgetId: Int): Action {
        return GlanceWidgetUtils.getBriefActionLaunchPickerDialog(context, widgetId)
    }

    override fun getWidgetSize(
        context: Context,
        widget: Widget,
        localWidgetSize: AppWidgetSize,
    ): AppWidgetSize {
        return localWidgetSize
    }

    override fun isShowBlankView(context: Context, widget: Widget): Boolean {
        return checkNoPermissionView(context, widget)
    }
}
