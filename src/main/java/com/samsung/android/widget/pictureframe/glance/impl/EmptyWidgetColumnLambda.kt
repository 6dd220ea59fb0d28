/*
 * Draws the placeholder for a widget with no images: a 24dp template image above a wrapped-size
 * box that holds the "tap to add" caption. The single animation flag goes to both the image and
 * the nested EmptyWidgetTextLambda, so both fade in or both appear at once.
 */
package com.samsung.android.widget.pictureframe.glance.impl

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.appwidget.animation.RemoteAnimation
import androidx.glance.appwidget.margin
import androidx.glance.layout.Box
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.wrapContentSize
import androidx.glance.oneui.template.ImageData
import androidx.glance.oneui.template.component.TemplateImage
import com.samsung.android.widget.pictureframe.R

class EmptyWidgetColumnLambda(private val animation: Boolean) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // When the flag is false the image data gets a null animation, so the icon is drawn at
        // once.
        TemplateImage(
            ImageData(
                source = ImageProvider(R.drawable.empty_image),
                animation = if (animation) RemoteAnimation.PropertyAnimation(R.animator.glance_fade_in) else null
            ),
            24.dp
        )
        // The caption is built inside the box with the same flag, so it stays in step with the
        // icon.
        Box(
            GlanceModifier
                .wrapContentSize()
                .margin(
                    start = R.dimen.homescreen_empty_description_margin_start,
                    end = R.dimen.homescreen_empty_description_margin_start
                ), content = { EmptyWidgetTextLambda(animation)() }
        )
    }
}
