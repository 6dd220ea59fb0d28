/*
 * Resolves an app widget's size mode from its options bundle through layered fallbacks, and
 * fetches per-size info bundles from a hidden platform method through reflection.
 */
package androidx.glance.oneui.common

import android.appwidget.AppWidgetManager
import android.os.Bundle

private fun Bundle.getAppWidgetSize(appWidgetId: Int, defaultSize: AppWidgetSize): AppWidgetSize {
    val explicitWidgetSize = explicitWidgetSize(this)
    GlanceLog.d(
        "GWT:AppWidgetManager",
        "(id=$appWidgetId) mode=$explicitWidgetSize from options"
    )
    // The fallback order is the explicit size from the options, then the caller's default, then
    // Medium, so this function never returns Unknown.
    if (explicitWidgetSize == AppWidgetSize.Unknown) {
        GlanceLog.d("GWT:AppWidgetManager", "(id=$appWidgetId) default=$defaultSize")
        return if (defaultSize == AppWidgetSize.Unknown) {
            AppWidgetSize.Medium
        } else {
            defaultSize
        }
    }
    return explicitWidgetSize
}

@Suppress("UNCHECKED_CAST")
fun AppWidgetManager.getAppWidgetSizeInfo(appWidgetId: Int): List<Bundle> {
    return try {
        // The size info is only reachable through a hidden platform method
        val hidden_semGetAppWidgetSizeInfo = javaClass.declaredMethods.firstNotNullOfOrNull {
            it.apply { isAccessible = true }.takeIf { method ->
                method.name == "hidden_semGetAppWidgetSizeInfo"
            }
        }
        // A missing method yields an empty list, and so does any reflective failure or non-List
        // result caught below.
        if (hidden_semGetAppWidgetSizeInfo != null) return hidden_semGetAppWidgetSizeInfo.invoke(
            this,
            appWidgetId
        ) as List<Bundle>
        else emptyList()
    } catch (e: Exception) {
        GlanceLog.e("GWT:AppWidgetManager", "getAppWidgetSizeInfo $e")
        emptyList()
    }
}

fun AppWidgetManager.getBindAppWidgetSize(appWidgetId: Int, defaultSize: AppWidgetSize): AppWidgetSize {
    return getAppWidgetOptions(appWidgetId).getAppWidgetSize(appWidgetId, defaultSize)
}
