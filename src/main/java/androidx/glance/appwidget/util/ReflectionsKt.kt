package androidx.glance.appwidget.util

import android.widget.RemoteViews
import androidx.glance.oneui.common.GlanceLog

/**
 * Check whether the method is valid in RemoteViews.
 *
 * Only the methods declared by the RemoteViews class itself are checked, not inherited ones.
 */
@Suppress("SwallowedException")
internal fun RemoteViews.isValidMethod(methodName: String): Boolean {
    // Stays false when the lookup throws, so the finally block logs both a missing method and a
    // failed lookup.
    var found = false
    try {
        found = this.javaClass.declaredMethods.any { it.name == methodName }

        return found
    } catch (e: Exception) {
        return false
    } finally {
        if (!found) {
            GlanceLog.i("GWT:Reflections", "isValidMethod: method is null, methodName=$methodName")
        }
    }
}
