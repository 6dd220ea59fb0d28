/*
 * Scales the composition's current LocalSize height or width by a ratio to give a Dp. For example,
 * 0.5 of a 200.dp width gives 100.dp.
 */
package androidx.glance.appwidget.percent

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.glance.LocalSize

@Composable
fun percentToDpByHeight(percent: Float): Dp {
    return LocalSize.current.height * percent
}

@Composable
fun percentToDpByWidth(percent: Float): Dp {

    return LocalSize.current.width * percent
}
