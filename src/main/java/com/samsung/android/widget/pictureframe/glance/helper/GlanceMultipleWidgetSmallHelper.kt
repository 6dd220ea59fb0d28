/*
 * Defines the helper object that renders a MultipleWidgetSmall Glance widget for the given
 * GlanceId, on top of the shared GlanceWidgetHelper update flow.
 */
package com.samsung.android.widget.pictureframe.glance.helper

import android.content.Context
import androidx.glance.GlanceId
import com.samsung.android.widget.pictureframe.glance.multiple.MultipleWidgetSmall

object GlanceMultipleWidgetSmallHelper : GlanceWidgetHelper() {
    override suspend fun updateWidget(
        context: Context,
        glanceId: GlanceId
    ) {
        MultipleWidgetSmall().update(context, glanceId)
    }
}
