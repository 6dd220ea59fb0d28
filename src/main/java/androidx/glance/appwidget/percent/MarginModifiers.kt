/*
 * Converts margin ratios to Dp using the current LocalSize. Start and end scale by width, top and
 * bottom by height, and the results go to the Dp-based margin.
 */
package androidx.glance.appwidget.percent

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.margin

@Composable
fun GlanceModifier.margin(
    startRatio: Float = 0f,
    topRatio: Float = 0f,
    endRatio: Float = 0f,
    bottomRatio: Float = 0f,
): GlanceModifier {

    return margin(
        startRatio.let { percentToDpByWidth(it) },
        topRatio.let { percentToDpByHeight(it) },
        endRatio.let { percentToDpByWidth(it) },
        bottomRatio.let { percentToDpByHeight(it) })
}
