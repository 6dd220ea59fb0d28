package androidx.glance.appwidget.util

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.widget.TextViewCompat
import androidx.glance.text.FontFamily
import kotlin.math.ceil

object FontUtils {

    /**
     * Subtracted from the available width before measuring.
     */
    private val TEXT_OVERFLOW_GUARD = 2.dp

    /**
     * @param context The context for provideContent {}.
     * @param text The String to display in TextView.
     * @param availableWidth The available width for TextView.
     * @param availableHeight The available height for TextView.
     * @param minFontSize The minimum size to downscale the text.
     * @param maxFontSize The maximum size for TextView.
     * @param autoResize Whether to attempt to decrease line count even if maxLines has been reached.
     * @param maxLines The maximum number of line for TextView.
     *
     * @return Pair of the measured font size and line count.
     */
    private fun calculateFontSizeAndLineCount(
        context: Context,
        text: String,
        availableWidth: Dp,
        availableHeight: Dp,
        minFontSize: Float,
        maxFontSize: Float,
        fontType: Int,
        fontFamily: FontFamily,
        fontWeight: Int,
        autoResize: Boolean,
        maxLines: Int,
        density: Float = -1f,
    ): Pair<Float, Int> {
        // Measuring against a width 2dp narrower keeps the text from touching the edge; e.g. 100dp
        // at density 2 gives 98dp, or 196px.
        val maxAvailableWidth = dpToPx(context, (availableWidth - TEXT_OVERFLOW_GUARD), density)
        val unlimitedWidth =
            // By sizing the availableWidth by maxLines, we can measure the potential max length of
            // text. It can help to check if decreasing the line count can hold the text within
            // threshold of availableWidth. But if maxLine = 1, the width does not need to be
            // sized because there won't be another line if the width is insufficient at maxSize.
            if (autoResize) maxAvailableWidth * maxLines
            // This is just a max value to make sure the layout is not constrained due to
            // lack of space, since we cannot use MeasureSpec.UNSPECIFIED.
            // 1073741823 = 2^30 - 1 is the max valid value to setup MeasureSpec.
            else Int.MAX_VALUE / 2

        // Height of one line, with integer px division; e.g. 60dp at density 2 with maxLines 3
        // gives 40px. maxLines must not be 0.
        val heightPerLine = dpToPx(context, availableHeight, density) / maxLines

        val textView = TextView(context)

        textView.setText(text)
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setTextSize(fontType, maxFontSize)
        textView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        textView.typeface = Typeface.create(fontFamily.family, fontWeight)
        // Measured as a single line so that autosizing shrinks the text until the whole string
        // fits in one line of heightPerLine; the line count is estimated afterwards.
        textView.maxLines = 1

        // Both size bounds are converted to px in the unit given by fontType; the density argument
        // applies only to DIP, while SP always uses the context metrics.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            textView,
            if (fontType == TypedValue.COMPLEX_UNIT_DIP)
                dpToPx(context, minFontSize.dp, density)
            else spToPx(context, minFontSize.sp),
            if (fontType == TypedValue.COMPLEX_UNIT_DIP)
                dpToPx(context, maxFontSize.dp, density)
            else spToPx(context, maxFontSize.sp),
            1, // Granularity is 1 px.
            TypedValue.COMPLEX_UNIT_PX
        )

        // Make the entire text contained within available width.
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(
                unlimitedWidth,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                heightPerLine,
                View.MeasureSpec.EXACTLY
            )
        )
        // Manually force a layout pass so that `textLayout` becomes non-null.
        textView.layout(0, 0, textView.measuredWidth, textView.measuredHeight)

        // Converts the autosized px size back into the caller's unit, using the same density rule
        // as the bounds.
        val textSize = if (fontType == TypedValue.COMPLEX_UNIT_DIP) {
            pxToDp(context, textView.textSize, density)
        } else {
            pxToSp(context, textView.textSize)
        }
        // ex: "가나다라마" has various byte strings, so it can be sliced whenever it wants
        //     if it's maxLines equals 2, the lineCount will return 1(TextView requirement)
        //     because there's no way to break it into full text without cleaving it.
        // So, reMeasure the line width at maxFontSize and determine correct line count.
        // if heightPerLine is too thin, the final lineCount ignore this guess works.
        val maybeLineCount = ceil(
            textView.layout.getLineWidth(0) / maxAvailableWidth
        ).toInt()
        // The first line's width at the chosen size, divided by the guarded width and rounded up;
        // e.g. 450px over 196px gives 3. The result is capped at maxLines.
        val finalLineCount = if (maybeLineCount <= maxLines) maybeLineCount else maxLines

        return Pair(textSize, finalLineCount)
    }


    /**
     * @param context The context for provideContent {}.
     * @param text The String to display in TextView.
     * @param viewWidth The available width for TextView.
     * @param viewHeight The available height for TextView.
     * @param minFontSize The minimum size to downscale the text.
     * @param maxFontSize The maximum size for TextView.
     * @param autoResize Whether to attempt to decrease line count even if maxLines has been reached.
     * @param maxLines The maximum number of line for TextView.
     *
     * @return Pair of the Dp size of measured font size and line count.
     */
    fun autoTextSizeAndLineCountByDp(
        context: Context,
        text: String,
        viewWidth: Dp,
        viewHeight: Dp,
        minFontSize: Float,
        maxFontSize: Float,
        fontFamily: FontFamily,
        fontWeight: Int,
        autoResize: Boolean,
        maxLines: Int
    ): Pair<Dp, Int> {
        // Auto-size Font and Line
        val fontSizeAndLineCount = calculateFontSizeAndLineCount(
            context = context,
            text = text,
            availableWidth = viewWidth,
            availableHeight = viewHeight,
            minFontSize = minFontSize,
            maxFontSize = maxFontSize,
            fontType = TypedValue.COMPLEX_UNIT_DIP,
            fontFamily = fontFamily,
            fontWeight = fontWeight,
            autoResize = autoResize,
            maxLines = maxLines,
        )

        // Only the size is wrapped in Dp; density was left at -1, so the context display metrics
        // were used throughout.
        return Pair(
            fontSizeAndLineCount.first.dp,
            fontSizeAndLineCount.second
        )
    }
}
