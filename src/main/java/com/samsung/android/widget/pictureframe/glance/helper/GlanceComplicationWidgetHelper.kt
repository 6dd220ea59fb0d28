/*
 * Redraws a complication widget by creating a ComplicationWidget and calling its update with the
 * given GlanceId, as the GlanceWidgetHelper override.
 */
package com.samsung.android.widget.pictureframe.glance.helper

import android.content.Context

import androidx.glance.GlanceId

import com.samsung.android.widget.pictureframe.glance.lock.ComplicationWidget

object GlanceComplicationWidgetHelper : GlanceWidgetHelper() {
    override suspend fun updateWidget(
        context: Context, glanceId: GlanceId
    ) {
        val glanceWidget = ComplicationWidget()
        glanceWidget.update(context, glanceId)
    }
}
