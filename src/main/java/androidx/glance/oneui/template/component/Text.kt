/*
 * Renders TextData through either the Glance or the Compose text implementation, chosen by the
 * current LocalCompositor value. The overloads differ in how text size is given: a size resource
 * id with a unit, a plain float, a Dp, or percent data. Each overload resolves the text color
 * first and passes it to both paths.
 */
package androidx.glance.oneui.template.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.layout.fillMaxSize
import androidx.glance.oneui.template.LocalCompositor
import androidx.glance.oneui.template.TemplateCompositor
import androidx.glance.oneui.template.TextData
import androidx.glance.oneui.template.component.compose.ComposeText
import androidx.glance.oneui.template.component.glance.GlanceText
import androidx.glance.text.ComplexUnit
import androidx.glance.text.FontWeight
import androidx.glance.text.TextPercentData

/**
 * Sizes text from an id plus a ComplexUnit. maxFontScale defaults to 0f and is forwarded unchanged
 * to either implementation.
 */
@Composable
fun TemplateText(
    textData: TextData,
    textSizeId: Int,
    unit: ComplexUnit,
    fontWeight: FontWeight,
    maxFontScale: Float = 0f
) {
    // Falls back to the theme's onBackground role. Under defaultColorProviders that is 0xFF010102
    // in light mode and 0xFFFAFAFF in dark mode. Under complicationColorProviders that role is
    // unset, so the fallback is magenta.
    val textColor = textData.textColor ?: GlanceTheme.colors.onBackground
    if (LocalCompositor.current == TemplateCompositor.glance)
        GlanceText(
            textData = textData,
            textSizeId = textSizeId,
            unit = unit,
            fontWeight = fontWeight,
            textColor = textColor,
            maxFontScale = maxFontScale
        ) else
        ComposeText(
            textData = textData,
            textSizeId = textSizeId,
            unit = unit,
            fontWeight = fontWeight,
            textColor = textColor,
            maxFontScale = maxFontScale
        )
}

/**
 * This overload has no unit and no maxFontScale. The Dp overload below reaches it by dropping the
 * unit, so 14.dp becomes 14f.
 */
@Composable
fun TemplateText(textData: TextData, textSize: Float, fontWeight: FontWeight) {
    val textColor = textData.textColor ?: GlanceTheme.colors.onBackground
    if (LocalCompositor.current == TemplateCompositor.glance)
        GlanceText(
            textData = textData,
            textSize = textSize,
            fontWeight = fontWeight,
            textColor = textColor
        ) else
        ComposeText(
            textData = textData,
            textSize = textSize,
            fontWeight = fontWeight,
            textColor = textColor
        )
}

/**
 * The size in dp, as a plain float size.
 */
@Composable
fun TemplateText(textData: TextData, textSize: Dp, textWeight: FontWeight) =
    TemplateText(textData, textSize.value, textWeight)

/**
 * Sizes text from percent data instead of a fixed size.
 */
@Composable
fun TemplateText(textData: TextData, textPercentSize: TextPercentData, fontWeight: FontWeight) {
    val textColor = textData.textColor ?: GlanceTheme.colors.onBackground
    if (LocalCompositor.current == TemplateCompositor.glance) {
        // A set textCategory makes the Glance path fill both width and height.
        val modifier = if (textPercentSize.textCategory != null) GlanceModifier.fillMaxSize() else GlanceModifier
        GlanceText(
            modifier = modifier,
            textData = textData,
            percentData = textPercentSize,
            fontWeight = fontWeight,
            textColor = textColor
        )
    } else {
        // On the Compose path the same condition fills only the width, so the two paths lay out
        // differently.
        val modifier = if (textPercentSize.textCategory != null) Modifier.fillMaxWidth() else Modifier
        ComposeText(
            modifier = modifier,
            textData = textData,
            percentData = textPercentSize,
            fontWeight = fontWeight,
            textColor = textColor
        )
    }
}
