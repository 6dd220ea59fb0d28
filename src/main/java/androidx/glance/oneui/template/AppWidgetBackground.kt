package androidx.glance.oneui.template

import androidx.annotation.DrawableRes

/**
 * The background a template widget draws behind its content: the theme's background colour, a
 * drawable, or nothing. [shape] is the outline a 2x2 widget takes.
 */
sealed class AppWidgetBackground {
    abstract val shape: Shape

    data class Color(override val shape: Shape = Shape.None) : AppWidgetBackground()

    class Gradient(@DrawableRes drawableRes: Int, override val shape: Shape = Shape.None) :
        AppWidgetBackground() {
        @DrawableRes
        val resId: Int = drawableRes

        override fun toString(): String = "Gradient(resId=$resId, shape=$shape)"
    }

    data object Transparent : AppWidgetBackground() {
        override val shape: Shape = Shape.None
    }

    /** Only a colour background is drawn over a blur of what lies behind the widget. */
    fun isBlurAvailable(): Boolean = this is Color
}
