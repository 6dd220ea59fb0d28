/*
 * Holds one widget size as a dp size, a grid span and an AppWidgetSize, with equals, hashCode and
 * toString built from all three fields, so two instances holding equal values compare and hash as
 * equal.
 */
package androidx.glance.oneui.common.appwidgetsize

import android.util.SizeF
import androidx.glance.oneui.common.AppWidgetSize

class AppWidgetSizeInfo(
    private val dpSize: SizeF,
    val spanSize: SpanSize,
    private var appWidgetSize: AppWidgetSize
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppWidgetSizeInfo) return false

        if (dpSize != other.dpSize) return false
        if (spanSize != other.spanSize) return false
        if (appWidgetSize != other.appWidgetSize) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the field hashes together with the multiplier 31, in the same order that equals
        // checks them, so equal instances always get the same hash.
        var result = dpSize.hashCode()
        result = 31 * result + spanSize.hashCode()
        result = 31 * result + appWidgetSize.hashCode()
        return result
    }

    override fun toString(): String {
        return "AppWidgetSizeInfo(" +
                                  "dpSize=$dpSize, " +
                                  "spanSize=$spanSize, " +
                                  "appWidgetSize=$appWidgetSize" +
                                  ")"
    }
}
