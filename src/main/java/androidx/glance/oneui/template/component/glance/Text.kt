/*
 * Renders widget template text through Glance. Each public or internal overload builds a TextSize
 * and hands off to the core overload, which takes that size in one of three forms: a dimension
 * resource, a raw dp value, or a size fitted to the current widget size. The core overload picks
 * the text color from the widget style, builds a TextStyle and a modifier chain, and emits Text
 * from a string resource or a literal string. The fitting overload reads LocalSize, scales it by
 * percentages, and uses FontUtils to get a font size and line count before sizing its modifier.
 */
package androidx.glance.oneui.template.component.glance

import androidx.annotation.DimenRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalContext
import androidx.glance.LocalRealDataPreviewMode
import androidx.glance.LocalSize
import androidx.glance.appwidget.alpha
import androidx.glance.appwidget.keepColor
import androidx.glance.appwidget.util.FontUtils
import androidx.glance.layout.height
import androidx.glance.layout.width
import androidx.glance.layout.wrapContentSize
import androidx.glance.oneui.common.AppWidgetStyle
import androidx.glance.oneui.template.LocalWidgetStyle
import androidx.glance.oneui.template.TextData
import androidx.glance.oneui.template.layout.TextSize
import androidx.glance.oneui.template.utils.contentDescription
import androidx.glance.oneui.template.utils.maybeAnimation
import androidx.glance.text.ComplexUnit
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextPercentData
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

@Composable
internal fun GlanceText(
    textData: TextData,
    textSize: TextSize,
    textColor: ColorProvider,
    modifier: GlanceModifier = GlanceModifier,
) {
    val widgetStyle = LocalWidgetStyle.current
    // Outside the Colorful style, the caller's color is replaced by the theme's onPrimary unless
    // textData.keepColor is set, so the passed textColor only shows in Colorful or keepColor
    // cases.
    val textColor = if (widgetStyle != AppWidgetStyle.Colorful && !textData.keepColor) {
        GlanceTheme.colors.onPrimary
    } else {
        textColor
    }
    val textStyle = TextStyle(
        color = textColor,
        fontSize = textSize.size.sp,
        fontWeight = textSize.fontWeight,
        textAlign = textData.textAlign,
        textDecoration = textData.textDecoration,
        fontFamily = textData.fontFamily,
        textDirection = textData.textDirection,
        shadow = textData.hasShadow,
        unit = textSize.unit,
        sizeResId = textSize.sizeResId,
        percentData = textSize.percentData,
        textAppearanceResource = textData.textAppearanceResource,
        textVerticalAlign = textData.textVerticalAlign,
    )
    // DP-sized text always passes 0f as maxFontScale to Text; other units pass the TextSize's own
    // limit.
    val maxFontScale =
                if (textSize.unit == ComplexUnit.DP) {
                    0f
                } else {
                    textSize.maxFontScale
            }
    // Disabled text is drawn at 0.6 alpha, and keepColor is carried onto the modifier as well as
    // affecting the color choice above.
    val customModifier = modifier
        .contentDescription(textData.contentDescription)
        .maybeAnimation(textData.animation)
        .alpha(if (textData.enabled) 1f else 0.6f)
        .keepColor(textData.keepColor)
    // A nonzero resource id wins over textData.text; when neither is set the function emits
    // nothing.
    if (textData.textResId != 0) { // 텍스트 id가 있는 경우
        Text(
            textData.textResId,
            modifier = customModifier,
            style = textStyle,
            maxLines = textData.maxLines,
            maxFontScale = maxFontScale
        )
    } else if (textData.text != null) {
        Text(
            textData.text!!,
            modifier = customModifier,
            style = textStyle,
            maxLines = textData.maxLines,
            maxFontScale = maxFontScale
        )
    } else { // nothing to show
    }
}

/**
 * Text that resizes itself to fit the TextBox so that text size does not overflow
 * it uses TextPercentData.autoResize
 */
@Composable
fun GlanceText(
    modifier: GlanceModifier = GlanceModifier,
    textData: TextData,
    percentData: TextPercentData,
    fontWeight: FontWeight,
    textColor: ColorProvider
) {
    val ctx = LocalContext.current
    val isInPreview = LocalRealDataPreviewMode.current
    // Uses the same precedence as the core overload: the resource string first, then
    // textData.text, then an empty string when text is null.
    val textValue = if (textData.textResId != 0) ctx.resources.getString(textData.textResId) else textData.text ?: ""
    var boxHeight: Dp
    var boxWidth: Dp
    val boxSize = LocalSize.current
    // The box is a fraction of the current widget size; for example, a 200dp wide widget with
    // widthPercent 0.5 gives a 100dp box width.
    boxWidth = boxSize.width * percentData.widthPercent
    boxHeight = boxSize.height * percentData.heightPercent
    var finalSize = 0.dp
    val category = percentData.textCategory
    // A text category's maxSize overrides percentData.maxSize and becomes the upper bound for
    // fitting.
    val textCategory = when (category) {
        null -> percentData.maxSize
        else -> category.maxSize
    }
    // Measured in dp from 1dp up, so the result does not depend on the user's font scale.
    val autoSize = FontUtils.autoTextSizeAndLineCountByDp(
        context = ctx,
        text = textValue,
        viewWidth = boxWidth,
        viewHeight = boxHeight,
        minFontSize = 1f,
        maxFontSize = textCategory,
        fontFamily = textData.fontFamily,
        fontWeight = fontWeight.value,
        autoResize = percentData.autoResize,
        maxLines = textData.maxLines
        )
    // With a zero box height the measured size is ignored and finalSize stays 0.dp.
    if (boxHeight != 0.dp) {
        finalSize = autoSize.first
    }
    val lineCount = autoSize.second
    var finalModifier: GlanceModifier
    var customHeight = boxHeight
    // Without autoResize the measured line count is unused, and the text wraps its content.
    if (!percentData.autoResize) { // just wrap the content as is
        finalModifier = modifier.wrapContentSize()
    } else {
        if (percentData.widthPercent < 1f) { // if autoResize and widthPercentage < 1
            // The height is cut to the lines actually used; for example, boxHeight 60dp, maxLines
            // 3 and lineCount 2 give 40dp.
            customHeight = (boxHeight / textData.maxLines) * lineCount // shrink the custom height
            finalModifier = modifier.height(customHeight).width(boxWidth)
        } else {
            // At full width only the height is fixed, and the width is left to the incoming
            // modifier.
            finalModifier = modifier.height(customHeight)
        }
    }

    // The fitted size is always passed as DP, so the core overload sets maxFontScale to 0f for it.
    GlanceText(
        textData = textData,
        textSize = TextSize(
            size = finalSize.value,
            unit = ComplexUnit.DP,
            fontWeight = fontWeight,
            percentData = if (percentData.autoResize) percentData else null, // only needed for autoResize
        ),
        textColor = textColor,
        modifier = finalModifier
    )
}

/**
 * Builds a TextSize from a dimension resource id using the current context, then delegates with
 * the same color and modifier handling.
 */
@Composable
internal fun GlanceText(
    textData: TextData,
    @DimenRes textSizeId: Int,
    unit: ComplexUnit,
    fontWeight: FontWeight,
    textColor: ColorProvider,
    modifier: GlanceModifier = GlanceModifier,
    maxFontScale: Float = 0f,
) {
    val context = LocalContext.current
    GlanceText(
        textData, TextSize(
            context = context,
            resId = textSizeId,
            unit = unit,
            fontWeight = fontWeight,
            maxFontScale = maxFontScale,
        ), textColor, modifier
    )
}

/**
 * Treats the raw float as a dp size, with no resource or percentage data.
 */
@Composable
internal fun GlanceText(
    textData: TextData,
    textSize: Float,
    fontWeight: FontWeight,
    textColor: ColorProvider,
    modifier: GlanceModifier = GlanceModifier,
) {
    GlanceText(
        textData,
        TextSize(
            size = textSize,
            unit = ComplexUnit.DP,
            fontWeight = fontWeight,
        ), textColor, modifier
    )
}
