package androidx.glance.appwidget.util

import android.widget.RemoteViews
import androidx.glance.oneui.common.GlanceLog

/**
 * Calls the first declared method that matches the name and, when paramTypes is given, its
 * parameter types; a missing method or a failed call is only logged.
 */
private fun RemoteViews.invokeMethod(method: String, paramTypes: List<Any> = emptyList(), vararg params: Any?) {
    try {
        this.javaClass.declaredMethods.first { f ->
                f.isAccessible = true
                f.name == method && (paramTypes.isEmpty() || (f.parameterTypes.asList() == paramTypes))
        }.invoke(this, *params)
    } catch (e: Exception) {
        GlanceLog.w("GWT:RemoteViewsExtension", "$method ${params.size} isn't supported. $e")
    }
}

fun RemoteViews.setTextAppearanceStyle(viewId: Int, resId: Int) {
    // Calls the hidden RemoteViews method by reflection; if it is missing, only a warning is logged.
    invokeMethod("hidden_semSetTextAppearance", params = *arrayOf(viewId, resId))
}
