/*
 * Redraws an informative widget by creating an InformativeWidget and calling its update with the
 * given GlanceId, as the GlanceWidgetHelper override.
 */
package com.samsung.android.widget.pictureframe.glance.helper

import android.content.Context

import androidx.glance.GlanceId

import com.samsung.android.widget.pictureframe.glance.lock.InformativeWidget

object GlanceInformativeWidgetHelper : GlanceWidgetHelper() {
    override suspend fun updateWidget(
        context: Context, glanceId: GlanceId
    ) {
        val glanceWidget = InformativeWidget()
        glanceWidget.update(context, glanceId)
    }
}
