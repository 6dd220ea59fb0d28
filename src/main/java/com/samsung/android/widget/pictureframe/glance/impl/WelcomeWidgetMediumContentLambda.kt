/*
 * Draws the medium welcome widget as a background image with the title and description laid over
 * its bottom-start corner. The image provider, title modifier and animation flag come from
 * WelcomeWidgetParams, while the image sizing comes from the separate imageModifier.
 */
package com.samsung.android.widget.pictureframe.glance.impl

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.appwidget.keepColor
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.fillMaxSize
import com.samsung.android.widget.pictureframe.glance.params.WelcomeWidgetParams

/**
 * Wrapper lambda used as content for [WelcomeWidgetMediumImpl]: the background image
 * with the title and description aligned to the bottom start.
 */
internal class WelcomeWidgetMediumContentLambda(
    private val welcomeWidgetParams: WelcomeWidgetParams,
    private val imageModifier: GlanceModifier,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // FillBounds stretches the image to the modifier's bounds without keeping its aspect
        // ratio; the text box emitted after it is layered on top.
        Image(
            provider = welcomeWidgetParams.imageProvider,
            contentDescription = null,
            modifier = imageModifier.keepColor(true),
            contentScale = ContentScale.FillBounds,
        )
        // Title and Description
        Box(
            contentAlignment = Alignment.BottomStart,
            modifier =
                GlanceModifier
                    .fillMaxSize(),
        ) {
            // The box anchors this column at the bottom start, and the column's own alignment
            // stacks its children from the bottom as well.
            Column(
                verticalAlignment = Alignment.Vertical.Bottom,
                horizontalAlignment = Alignment.Horizontal.Start,
                modifier = welcomeWidgetParams.titleModifier,
            ) {
                WelcomeWidgetTitleDescription(1, welcomeWidgetParams.animation)
            }
        }
    }
}
