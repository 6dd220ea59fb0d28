package androidx.glance.oneui.template.layout

import androidx.compose.ui.unit.dp

/**
 * Contains shared dimensions used by the template layouts.
 */
internal object CommonDimensions {
    /**
     * Default horizontal padding applied to the layout.
     */
    private val layoutHorizontalPadding = 14.dp

    /**
     * Default vertical padding applied to the layout.
     */
    private val layoutVerticalPadding = 12.dp

    private val textAdditionalPadding = 2.dp

    /**
     * Default icon size.
     */
    private val defaultIconSize = 18.dp

    /**
     * Small icon size.
     */
    private val smallIconSize = 11.dp

    /**
     * Largest corner radius applied to an app widget.
     */
    val maxAppWidgetCornerRadius = 200.dp

    /**
     * At 100dp this is half of maxAppWidgetCornerRadius, which is 200dp.
     */
    private val defaultCornerRadius = 100.dp
}
