/*
 * Defines the helper object that renders a MultipleWidgetLarge Glance widget for the given
 * GlanceId, on top of the shared GlanceWidgetHelper update flow.
 */
package com.samsung.android.widget.pictureframe.glance.helper

import android.content.Context
import androidx.glance.GlanceId
import com.samsung.android.widget.pictureframe.glance.multiple.MultipleWidgetLarge

object GlanceMultipleWidgetLargeHelper : GlanceWidgetHelper() {
    override suspend fun updateWidget(
        context: Context,
        glanceId: GlanceId
    ) {
        MultipleWidgetLarge().update(context, glanceId)
    }
}
