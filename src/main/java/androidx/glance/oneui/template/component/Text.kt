package androidx.glance.oneui.template.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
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
 * The colour falls back to the theme's onBackground when textData carries none. The size id, unit
 * and maxFontScale pass unchanged to whichever renderer LocalCompositor selects.
 */
@Composable
fun TemplateText(
    textData: TextData,
    textSizeId: Int,
    unit: ComplexUnit,
    fontWeight: FontWeight,
    maxFontScale: Float = 0f
) {
    val textColor = textData.textColor ?: GlanceTheme.colors.onBackground
    if (LocalCompositor.current == TemplateCompositor.glance)
        GlanceText(
            text = textData,
            defaultSize = textSizeId,
            unit = unit,
            weight = fontWeight,
            textColor = textColor,
            maxFontScale = maxFontScale
        ) else
        ComposeText(
            text = textData,
            defaultSize = textSizeId,
            unit = unit,
            weight = fontWeight,
            textColor = textColor,
            maxFontScale = maxFontScale
        )
}

/**
 * This takes a plain float size with no unit or font-scale cap, and keeps the same colour fallback
 * and renderer dispatch.
 */
@Composable
fun TemplateText(textData: TextData, textSize: Float, fontWeight: FontWeight) {
    val textColor = textData.textColor ?: GlanceTheme.colors.onBackground
    if (LocalCompositor.current == TemplateCompositor.glance)
        GlanceText(
            text = textData,
            defaultSize = textSize,
            weight = fontWeight,
            textColor = textColor
        ) else
        ComposeText(
            text = textData,
            defaultSize = textSize,
            weight = fontWeight,
            textColor = textColor
        )
}

/**
 * textData goes in as defaultTextData alongside the percent data, with the same colour fallback.
 */
@Composable
fun TemplateText(textData: TextData, textPercentSize: TextPercentData, fontWeight: FontWeight) {
    val textColor = textData.textColor ?: GlanceTheme.colors.onBackground
    if (LocalCompositor.current == TemplateCompositor.glance) {
        // A set textCategory makes Glance fill the whole available size, while Compose below fills
        // only the width. Without one, neither modifier sizes the text.
        val modifier = if (textPercentSize.textCategory != null) GlanceModifier.fillMaxSize() else GlanceModifier
        GlanceText(
            modifier = modifier,
            defaultTextData = textData,
            text = textPercentSize,
            weight = fontWeight,
            textColor = textColor
        )
    } else {
        val modifier = if (textPercentSize.textCategory != null) Modifier.fillMaxWidth() else Modifier
        ComposeText(
            modifier = modifier,
            defaultTextData = textData,
            text = textPercentSize,
            weight = fontWeight,
            textColor = textColor
        )
    }
}
