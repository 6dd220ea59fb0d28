// Stand-in for the text members a device vendor's Glance adds to androidx.glance.text
// (FontFamily.Sec, FontWeight.SemiBold, ComplexUnit, TextPercentData, TextShadowStyle,
// TextVerticalAlign, TextDirection, TextCategory, the TextStyle with the vendor's extra
// parameters, and Text with a string resource or a font-scale cap), which upstream Glance 1.1.1
// lacks and no registry serves. They hand on to upstream's TextStyle and Text where upstream has
// the same effect: a size in dp becomes the sp size that draws as large at the system's font
// scale, a font-scale cap becomes a smaller sp size, the vendor's font is the system's own
// sans-serif, and semi-bold is drawn with upstream's nearest appearance, Medium. Upstream's
// RemoteViews translator has no text shadow, text direction, vertical alignment, text appearance
// or auto-sizing, so TextStyle takes those and keeps none of them.
package androidx.glance.text

import android.content.res.Resources
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.unit.ColorProvider

/** The device's own UI font. */
val FontFamily.Companion.Sec: FontFamily
    get() = SansSerif

val FontFamily.Companion.sec: FontFamily
    @JvmName("getSecAlias") get() = SansSerif

// FontWeight's constructor is private; its boxing method makes a weight of any value.
private val semiBold: FontWeight =
    FontWeight::class.java.getDeclaredMethod("box-impl", Int::class.javaPrimitiveType)
        .invoke(null, 600) as FontWeight

/** The weight between Medium and Bold (600). */
val FontWeight.Companion.SemiBold: FontWeight
    get() = semiBold

/** The unit a text size is given in. */
enum class ComplexUnit {
    SP, DP
}

/** Whether a text's direction comes from its first strong character. */
enum class TextDirection {
    DefaultTextDirection
}

/** Where text sits in a box taller than it. */
enum class TextVerticalAlign {
    Top, Center, Bottom
}

/** The role of a text, which bounds the size it is auto-sized to (in dp). */
enum class TextCategory(val maxSize: Float) {
    Display(36f), Title(22f), Label(14f), Body(16f), Description(12f)
}

/** A text shadow: blur radius, offset (px) and colour. */
class TextShadowStyle(
    val radius: Float = 0f,
    val dx: Float = 0f,
    val dy: Float = 0f,
    val color: Color = Color.Transparent,
)

/**
 * A text sized to a share of its widget: [largePercent] of the height, the whole width, auto-sized
 * up to the largest size of its [type].
 */
class TextPercentData(largePercent: Float, type: TextCategory? = null) {
    val heightPercent: Float = largePercent
    val widthPercent: Float = 1f
    val textCategory: TextCategory? = type
    val maxSize: Float = TextCategory.Body.maxSize
    val autoResize: Boolean = true
}

fun TextStyle(
    color: ColorProvider = TextDefaults.defaultTextColor,
    fontSize: TextUnit? = null,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    textDecoration: TextDecoration? = null,
    fontFamily: FontFamily? = null,
    textDirection: TextDirection,
    shadow: Boolean,
    unit: ComplexUnit,
    sizeResId: Int,
    percentData: TextPercentData?,
    textAppearanceResource: Int,
    textVerticalAlign: TextVerticalAlign,
): TextStyle = TextStyle(
    color = color,
    fontSize = if (unit == ComplexUnit.DP && fontSize != null) {
        (fontSize.value / Resources.getSystem().configuration.fontScale).sp
    } else {
        fontSize
    },
    fontWeight = if (fontWeight == FontWeight.SemiBold) FontWeight.Medium else fontWeight,
    textAlign = textAlign,
    textDecoration = textDecoration,
    fontFamily = fontFamily,
)

/** Text whose size grows with the font scale only up to [maxFontScale] (0: without a cap). */
@Composable
fun Text(
    text: String,
    modifier: GlanceModifier = GlanceModifier,
    style: TextStyle = TextDefaults.defaultTextStyle,
    maxLines: Int = Int.MAX_VALUE,
    maxFontScale: Float,
) {
    val fontScale = LocalContext.current.resources.configuration.fontScale
    val fontSize = style.fontSize
    val capped = if (maxFontScale > 0f && fontSize != null && fontScale > maxFontScale) {
        style.copy(fontSize = (fontSize.value * maxFontScale / fontScale).sp)
    } else {
        style
    }
    Text(text, modifier, capped, maxLines)
}

/** Text of a string resource. */
@Composable
fun Text(
    @StringRes text: Int,
    modifier: GlanceModifier = GlanceModifier,
    style: TextStyle = TextDefaults.defaultTextStyle,
    maxLines: Int = Int.MAX_VALUE,
    maxFontScale: Float = 0f,
) {
    Text(LocalContext.current.getString(text), modifier, style, maxLines, maxFontScale)
}
