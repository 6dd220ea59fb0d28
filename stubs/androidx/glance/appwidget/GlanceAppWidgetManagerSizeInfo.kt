// Stand-in for GlanceAppWidgetManager.getAppWidgetSizeInfo, a member a device vendor's Glance adds
// to androidx.glance.appwidget, which upstream Glance 1.1.1 lacks and no registry serves. It reads
// the host's size table through the template library's AppWidgetManager.getAppWidgetSizeInfo (one
// Bundle per size the host offers, with the same keys as the widget options) and keys it by span.
package androidx.glance.appwidget

import android.appwidget.AppWidgetManager
import android.content.res.Resources
import android.util.SizeF
import androidx.glance.oneui.common.AppWidgetSize
import androidx.glance.oneui.common.appwidgetsize.AppWidgetSizeInfo
import androidx.glance.oneui.common.appwidgetsize.HostSizeInfo
import androidx.glance.oneui.common.appwidgetsize.SpanSize
import androidx.glance.oneui.common.explicitWidgetSize
import androidx.glance.oneui.common.getAppWidgetSizeInfo

fun GlanceAppWidgetManager.getAppWidgetSizeInfo(appWidgetId: Int): HostSizeInfo {
    // Upstream keeps the platform manager in a private field.
    val appWidgetManager = GlanceAppWidgetManager::class.java.getDeclaredField("appWidgetManager")
        .apply { isAccessible = true }.get(this) as AppWidgetManager
    val sizeTable = appWidgetManager.getAppWidgetSizeInfo(appWidgetId).associate { bundle ->
        val span = SpanSize(bundle.getInt("semAppWidgetColumnSpan"), bundle.getInt("semAppWidgetRowSpan"))
        val dpSize = SizeF(
            bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH).toFloat(),
            bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT).toFloat(),
        )
        span to AppWidgetSizeInfo(dpSize, span, explicitWidgetSize(bundle))
    }
    return HostSizeInfo(sizeTable, Resources.getSystem().displayMetrics.density, 0)
}
