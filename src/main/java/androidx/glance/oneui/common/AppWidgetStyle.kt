/*
 * Wraps a widget color style as a flag value, mapping raw ints to Colorful by default and naming
 * styles for logs.
 */
package androidx.glance.oneui.common

@JvmInline
value class AppWidgetStyle(private val mask: Int) {
    companion object {
        val Colorful = AppWidgetStyle(1 shl 0)
        val Monotone = AppWidgetStyle(1 shl 1)
        val colorful @JvmName("colorfulAlias") get() = Colorful

        /**
         * Only an exact Monotone mask maps to Monotone, while 0, the combined value 3 and any
         * other int become Colorful.
         */
        fun get(mask: Int): AppWidgetStyle {
            return when (mask) {
                Monotone.mask -> Monotone
                else -> Colorful
            }
        }
    }

    fun toInt(): Int = mask

    override fun toString(): String {
        return when (mask) {
            Colorful.mask -> "colorful"
            Monotone.mask -> "monotone"
            Colorful.mask or Monotone.mask -> "colorful|monotone"
            else -> "colorful" // default: colorful
        }
    }
}
