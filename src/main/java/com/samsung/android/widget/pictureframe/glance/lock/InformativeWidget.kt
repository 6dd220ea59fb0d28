/*
 * Lock-screen widget with type code 5 that fills the GlanceBaseWidget hooks with the informative
 * set: InformativeWelcomeWidget for the welcome content and the informative picker action from
 * GlanceWidgetUtils.
 */
package com.samsung.android.widget.pictureframe.glance.lock

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.glance.action.Action
import androidx.glance.oneui.common.AppWidgetSize
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.GlanceBaseWidget
import com.samsung.android.widget.pictureframe.glance.impl.InformativeWelcomeWidget
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetUtils

class InformativeWidget : GlanceBaseWidget() {
    override fun getTypeWidget(): Int = 5

    @Composable
    override fun WelcomeWidget(context: Context, widget: Widget, widgetSize: AppWidgetSize, currentState: Long) {
        // Receives the full Widget entity, whereas the brief variant in ComplicationWidget gets
        // only its id.
        InformativeWelcomeWidget(context, widget, widgetSize, currentState)
    }

    override fun getActionLaunchPickerDialog(context: Context, widgetId: Int): Action {
        return GlanceWidgetUtils.getInformativeActionLaunchPickerDialog(context, widgetId)
    }

    override fun getWidgetSize(
        context: Context,
        widget: Widget,
        localWidgetSize: AppWidgetSize,
    ): AppWidgetSize {
        // The caller's size is returned unchanged, so this variant follows the host's size instead
        // of fixing one as the multiple widgets do.
        return localWidgetSize
    }
}
