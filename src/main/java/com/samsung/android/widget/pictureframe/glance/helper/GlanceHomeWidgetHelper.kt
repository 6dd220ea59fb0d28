/*
 * Redraws a home screen widget by creating a HomeWidget and calling its update with the given
 * GlanceId, as the GlanceWidgetHelper override.
 */
package com.samsung.android.widget.pictureframe.glance.helper

import android.content.Context

import androidx.glance.GlanceId

import com.samsung.android.widget.pictureframe.glance.home.HomeWidget

object GlanceHomeWidgetHelper : GlanceWidgetHelper() {
    override suspend fun updateWidget(
        context: Context, glanceId: GlanceId
    ) {
        val glanceWidget = HomeWidget()
        glanceWidget.update(context, glanceId)
    }
}
