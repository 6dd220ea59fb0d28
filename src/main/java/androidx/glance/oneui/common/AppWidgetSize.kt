package androidx.glance.oneui.common

import android.content.Context
import android.graphics.Point

/**
 * The layout size class of an app widget. The Int of [toInt] is what the host puts in the
 * "semWidgetSize" option and what the app keeps in its database; it grows with the widget's area,
 * so sizes compare by it.
 */
@JvmInline
value class AppWidgetSize(private val value: Int) : Comparable<AppWidgetSize> {
    companion object {
        val Unknown = AppWidgetSize(0)
        val Tiny = AppWidgetSize(1)
        val Small = AppWidgetSize(2)
        val WideSmall = AppWidgetSize(3)
        val Medium = AppWidgetSize(4)
        val Large = AppWidgetSize(5)
        val ExtraLarge = AppWidgetSize(6)
        val ExtraLargeLong = AppWidgetSize(7)

        // The same values under the names some callers use.
        val unknown @JvmName("unknownAlias") get() = Unknown
        val tiny @JvmName("tinyAlias") get() = Tiny
        val small @JvmName("smallAlias") get() = Small
        val medium @JvmName("mediumAlias") get() = Medium
        val large @JvmName("largeAlias") get() = Large
        val extraLargeLong @JvmName("extraLargeLongAlias") get() = ExtraLargeLong

        /** A value outside the named range reads back as Unknown. */
        fun get(value: Int): AppWidgetSize =
            if (value in Tiny.value..ExtraLargeLong.value) AppWidgetSize(value) else Unknown

        /** The size class of a widget spanning [col] columns and [row] rows. */
        fun fromSpan(col: Int, row: Int): AppWidgetSize = when {
            col <= 0 || row <= 0 -> Unknown
            row == 1 -> if (col == 1) Tiny else if (col <= 3) Small else WideSmall
            row == 2 -> if (col <= 3) Medium else Large
            row <= 4 -> if (col <= 3) Large else ExtraLarge
            else -> ExtraLargeLong
        }
    }

    fun toInt(): Int = value

    override fun compareTo(other: AppWidgetSize): Int = value.compareTo(other.value)

    /** The cell span (x columns, y rows) of this size; Unknown takes Medium's. */
    fun toSpan(context: Context): Point = when (this) {
        Tiny -> Point(1, 1)
        Small -> Point(2, 1)
        WideSmall -> Point(4, 1)
        Large -> Point(4, 2)
        ExtraLarge -> Point(4, 4)
        ExtraLargeLong -> Point(4, 6)
        else -> Point(2, 2)
    }

    override fun toString(): String {
        return when (this) {
            Tiny -> "Tiny"
            Small -> "Small"
            WideSmall -> "WideSmall"
            Medium -> "Medium"
            Large -> "Large"
            ExtraLarge -> "ExtraLarge"
            ExtraLargeLong -> "ExtraLargeLong"
            else -> "Unknown"
        }
    }
}
