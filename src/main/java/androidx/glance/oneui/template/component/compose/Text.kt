/*
 * Renders template text in Compose by hosting a platform TextView inside AndroidView. The
 * resource-id, float-size and percent-based overloads each build a TextSize and call the TextSize
 * overload, which converts the color once. That overload then applies every setting through the
 * private TextView.update extension. The percent-based overload sizes the text from the current
 * LocalSize: it takes a share of that width and height, asks FontUtils for a fitted size and line
 * count, and picks a layout modifier from autoResize and widthPercent.
 */
package androidx.glance.oneui.template.component.compose

import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.text.TextUtils
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.glance.LocalSize
import androidx.glance.appwidget.R
import androidx.glance.appwidget.translators.getProperFontFamilyWhenSemiBold
import androidx.glance.appwidget.util.FontUtils
import androidx.glance.appwidget.util.dpToPx
import androidx.glance.oneui.template.TextData
import androidx.glance.oneui.template.layout.TextSize
import androidx.glance.oneui.template.utils.convert
import androidx.glance.text.ComplexUnit
import androidx.glance.text.FontWeight
import androidx.glance.text.SemiBold
import androidx.glance.text.TextAlign
import androidx.glance.text.TextDirection
import androidx.glance.text.TextPercentData
import androidx.glance.text.TextVerticalAlign
import androidx.glance.unit.ColorProvider

/**
 * @param textData text data (text, fontFamily, textDecoration, textAlign, textDirection, ...)
 * @param textSize textsize data (size, fontWeight, unit...)
 * @param textColor color provider
 * @param modifier modifier for layout ex) fill max width, height...
 */
@Composable
fun ComposeText(
    textData: TextData,
    textSize: TextSize,
    textColor: ColorProvider,
    modifier: Modifier = Modifier
) {
    val currColor = textColor.convert()
    // Both factory and update call the same extension. The first frame is configured at creation,
    // and later recompositions reapply new text, size or color to the existing view.
    AndroidView(
        factory = {
            val textView = TextView(it)
            textView.update(textData, textSize, currColor)
            textView
        },
        modifier = modifier,
        update = {
            it.update(textData, textSize, currColor)
        }
    )
}

@Composable
fun ComposeText(
    modifier: Modifier = Modifier,
    textData: TextData,
    percentData: TextPercentData,
    fontWeight: FontWeight,
    textColor: ColorProvider
) {
    val thisPercentData = percentData
    val context = LocalContext.current
    // A nonzero resource id takes precedence over the literal text. A null text becomes the empty
    // string so that the size fitting below still gets input.
    val textString = if (textData.textResId != 0) {
        context.resources.getString(textData.textResId)
    } else {
        textData.text ?: ""
    }

    val localSize = LocalSize.current
    // The LocalSize width value is scaled by widthPercent and then wrapped as Dp despite the Px
    // name. For example, a width of 200 and a widthPercent of 0.5 give 100.dp.
    val widthPx = localSize.width.value * percentData.widthPercent
    val heightPx = localSize.height.value * percentData.heightPercent

    val widthDp = Dp(widthPx)
    val heightDp = Dp(heightPx)
    // A category's maxSize, when present, overrides the maxSize stored on percentData.
    val maxSize = percentData.textCategory?.maxSize ?: percentData.maxSize
    // first: fitted text size, second: resulting line count
    val textResult = FontUtils.autoTextSizeAndLineCountByDp(
        context,
        textString,
        widthDp,
        heightDp,
        1.0f,
        maxSize,
        textData.fontFamily,
        fontWeight.value,
        percentData.autoResize,
        textData.maxLines
    )
    // The fitted size is in dp because it was computed from dp bounds. The line count says how
    // many lines the text needs at that size.
    val textSize = textResult.first.value
    val textLineCount = textResult.second
    // When the text gets less than the full width, its height shrinks to the lines actually used.
    // For example, heightDp 60, maxLines 3 and 2 lines used give 40.dp.
    val maxHeight = if (percentData.widthPercent < 1.0f) {
        heightDp / textData.maxLines * textLineCount
    } else {
        heightDp
    }
    // With autoResize, a partial width fixes both dimensions and a full width fixes only the
    // height. Without autoResize, the view wraps its content.
    val modifier = if (percentData.autoResize && percentData.widthPercent < 1.0f) {
        modifier.height(maxHeight).width(widthDp)
    } else if (percentData.autoResize) {
        modifier.height(heightDp)
    } else {
        modifier.wrapContentSize()
    }
    ComposeText(
        textData = textData,
        textSize = TextSize(
            size = if (heightDp == Dp(0f)) {
                // A zero available height forces a zero text size rather than the fitted value.
                0f
            } else {
                textSize
            },
            unit = ComplexUnit.DP,
            fontWeight = fontWeight,
            percentData = if (percentData.autoResize) {
                // percentData is passed on only when autoResize is set. That is what makes update
                // turn on uniform autosizing of the TextView.
                thisPercentData
            } else {
                null
            }
        ),
        textColor = textColor,
        modifier = modifier
    )
}

@Composable
fun ComposeText(
    textData: TextData,
    textSizeId: Int,
    unit: ComplexUnit,
    fontWeight: FontWeight,
    textColor: ColorProvider,
    modifier: Modifier = Modifier,
    maxFontScale: Float = 0f
) {
    // The size is resolved from a resource id through the current context, with maxFontScale
    // carried along so that update can cap font scaling.
    ComposeText(
        textData = textData,
        textSize = TextSize(
            LocalContext.current,
            textSizeId,
            unit,
            fontWeight,
            maxFontScale
        ),
        textColor = textColor,
        modifier = modifier
    )
}

@Composable
fun ComposeText(
    textData: TextData,
    textSize: Float,
    fontWeight: FontWeight,
    textColor: ColorProvider,
    modifier: Modifier = Modifier,
) {
    // A plain float size is always interpreted as DP, so the system font scale never enlarges it.
    ComposeText(
        textData = textData,
        textSize = TextSize(
            size = textSize,
            unit = ComplexUnit.DP,
            fontWeight = fontWeight
        ),
        textColor = textColor,
        modifier = modifier
    )
}


@SuppressLint("NewApi")
private fun convertTextAlign(textAlign: TextAlign): Int {
    // Left and Right map to text-relative start and end, while Start and End map to view-relative
    // alignment. Any other value falls back to text start.
    return when (textAlign) {
        TextAlign.Left -> View.TEXT_ALIGNMENT_TEXT_START
        TextAlign.Right -> View.TEXT_ALIGNMENT_TEXT_END
        TextAlign.Center -> View.TEXT_ALIGNMENT_CENTER
        TextAlign.Start -> View.TEXT_ALIGNMENT_VIEW_START
        TextAlign.End -> View.TEXT_ALIGNMENT_VIEW_END

        else -> View.TEXT_ALIGNMENT_TEXT_START
    }
}

@SuppressLint("NewApi")
private fun TextView.update(textData: TextData, textSize: TextSize, textColor: Color) {
    textData.apply {
        if (textResId != 0) {
            setText(textResId)
        } else if (text != null) {
            setText(text)
        }
        setTextColor(textColor.toArgb())
        // A disabled text is dimmed to 60% opacity instead of being hidden.
        alpha = if (enabled) {
            1f
        } else {
            0.6f
        }

        // DP sizes ignore font scale. SP is used when maxFontScale is 0 or the current scale is
        // within the limit. Otherwise the size is multiplied by maxFontScale and set in DIP, which
        // caps scaling. For example, size 14, maxFontScale 1.3 and fontScale 2.0 give 18.2 dip.
        if (textSize.unit == ComplexUnit.DP) {
            setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                if (textSize.sizeResId != 0) {
                    context.resources.getFloat(textSize.sizeResId)
                } else {
                    textSize.size
                }
            )
        } else if (textSize.maxFontScale == 0f || context.resources.configuration.fontScale <= textSize.maxFontScale) {
            setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                if (textSize.sizeResId != 0) {
                    context.resources.getFloat(textSize.sizeResId)
                } else {
                    textSize.size
                }
            )
        } else {
            setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                (
                    if (textSize.sizeResId != 0) {
                        context.resources.getFloat(textSize.sizeResId)
                    } else {
                        textSize.size
                    }
                    ) * textSize.maxFontScale
            )
        }

        // The default direction follows the first strong character of the text, and every other
        // value follows the locale.
        this@update.textDirection = when (textData.textDirection) {
            TextDirection.DefaultTextDirection -> View.TEXT_DIRECTION_FIRST_STRONG
            else -> View.TEXT_DIRECTION_LOCALE
        }

        setTextAppearance(
            when (textSize.fontWeight) {
                FontWeight.Normal -> R.style.Glance_AppWidget_TextAppearance_Normal
                // For SemiBold, the appearance style depends on the font family rather than being
                // a fixed style.
                FontWeight.SemiBold -> getProperFontFamilyWhenSemiBold(fontFamily)
                FontWeight.Bold -> R.style.Glance_AppWidget_TextAppearance_Bold

                else -> R.style.Glance_AppWidget_TextAppearance_Medium
            }
        )

        setTextAlignment(convertTextAlign(textAlign))


        when (textData.textDecoration) {
        }

        this@update.maxLines = textData.maxLines
        // Text beyond maxLines is cut with an ellipsis at the end.
        ellipsize = TextUtils.TruncateAt.END

        if (textData.hasShadow) {
            // The shadow layer is set only when hasShadow is true, using the radius, offsets and
            // color from textShadowStyle.
            setShadowLayer(
                textData.textShadowStyle.radius,
                textData.textShadowStyle.dx,
                textData.textShadowStyle.dy,
                textData.textShadowStyle.color.toArgb()
            )
        }

        textSize.percentData?.let {
            val maxSize = it.textCategory?.maxSize ?: it.maxSize
            // Autosizing ranges from 1 dp up to maxSize dp, both converted to pixels, in 1-pixel
            // steps.
            this@update.setAutoSizeTextTypeUniformWithConfiguration(
                dpToPx(context, 1.dp),
                dpToPx(context, maxSize.dp),
                1,
                TypedValue.COMPLEX_UNIT_PX
            )
        }

        // Vertical alignment is applied through gravity, and unknown values fall back to Top.
        when (textData.textVerticalAlign) {
            TextVerticalAlign.Top -> this@update.setGravity(Gravity.TOP)
            TextVerticalAlign.Center -> this@update.setGravity(Gravity.CENTER_VERTICAL)
            TextVerticalAlign.Bottom -> this@update.setGravity(Gravity.BOTTOM)
            else -> this@update.setGravity(Gravity.TOP)
        }
    }
}
