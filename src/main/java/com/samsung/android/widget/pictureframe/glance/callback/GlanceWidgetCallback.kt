/*
 * Declares the two composables a widget implementation supplies, one for the welcome state and one
 * for the empty state. Each receives the context, the widget record, the size and a Long state
 * value.
 */
package com.samsung.android.widget.pictureframe.glance.callback

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.glance.oneui.common.AppWidgetSize

import com.samsung.android.widget.pictureframe.database.entity.Widget

interface GlanceWidgetCallback {
    @Composable
    fun BuildWelcomeWidget(
        context: Context, widget: Widget, widgetSize: AppWidgetSize, currentState: Long
    )

    @Composable
    fun BuildEmptyWidget(
        context: Context, widget: Widget, widgetSize: AppWidgetSize, currentState: Long
    )
}
