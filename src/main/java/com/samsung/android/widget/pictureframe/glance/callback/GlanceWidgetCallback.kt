package com.samsung.android.widget.pictureframe.glance.callback

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpSize

import com.samsung.android.widget.pictureframe.database.entity.Widget

/**
 * Composable builders for the welcome and empty widget layouts; they must be called from
 * composition.
 */
interface GlanceWidgetCallback {
    @Composable
    fun BuildWelcomeWidget(
        context: Context, widget: Widget, width: Int, size: DpSize
    )

    @Composable
    fun BuildEmptyWidget(
        context: Context, widget: Widget, width: Int, size: DpSize
    )
}
