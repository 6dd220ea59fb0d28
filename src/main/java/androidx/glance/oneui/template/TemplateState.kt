/*
 * Holds the display flags a template reads from launcher options: icon label, widget label, shadow
 * and title bar.
 */
package androidx.glance.oneui.template

import android.os.Bundle

data class TemplateState(
    val iconLabelOn: Boolean = true,
    val widgetLabelOn: Boolean = false,
    val showShadow: Boolean = false,
    var hasTitleBar: Boolean = false,
) {
    companion object {
        /**
         * Only the first three flags come from the Bundle, each with its own default. hasTitleBar
         * is left false here and stays so until a caller sets it.
         */
        fun get(options: Bundle) =
            TemplateState(
                options.getBoolean(
                    "hsIconLabelEnabled",
                    true
                ),
                options.getBoolean(
                    "hsWidgetLabelEnabled",
                    false
                ),
                options.getBoolean("setShadow", false)
            )
    }
}
