/*
 * Holds a text size with its unit, font weight, maximum font scale and optional percent data. The
 * public constructors take a size directly, or read one from a resource through getFloat.
 */
package androidx.glance.oneui.template.layout

import android.content.Context
import androidx.glance.oneui.template.utils.getFloat
import androidx.glance.text.ComplexUnit
import androidx.glance.text.FontWeight
import androidx.glance.text.TextPercentData

/**
 * The primary constructor is private, and all three public constructors pass 0 here, so sizeResId
 * is 0 on every instance.
 */
class TextSize private constructor(
    val sizeResId: Int,
    val size: Float,
    val unit: ComplexUnit,
    val fontWeight: FontWeight,
    val maxFontScale: Float = 0f,
    val percentData: TextPercentData? = null
) {
    constructor(
        size: Float,
        unit: ComplexUnit,
        fontWeight: FontWeight,
        maxFontScale: Float
    ) : this(0, size, unit, fontWeight, maxFontScale)

    constructor(
        size: Float,
        unit: ComplexUnit,
        fontWeight: FontWeight,
        maxFontScale: Float = 0f,
        percentData: TextPercentData? = null
    ) : this(0, size, unit, fontWeight, maxFontScale, percentData)

    /**
     * resId only supplies the size through getFloat and is not stored, because sizeResId is still
     * set to 0.
     */
    constructor(
        context: Context,
        resId: Int,
        unit: ComplexUnit,
        fontWeight: FontWeight,
        maxFontScale: Float
    ) : this(0, context.getFloat(resId), unit, fontWeight, maxFontScale)
}
