/*
 * Draws a widget photo through the template image component and cross-fades from the previous
 * photo when animation is enabled. It then overlays the story title if there is one. Context and
 * currentState are only forwarded to StoryTitleLayout.
 */
package com.samsung.android.widget.pictureframe.glance.impl

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.glance.ImageProvider
import androidx.glance.appwidget.animation.RemoteAnimation
import androidx.glance.oneui.template.ImageData
import androidx.glance.oneui.template.ImageType
import androidx.glance.oneui.template.component.TemplateImage
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.glance.params.WidgetViewParams

class NormalViewLambda(
    private val params: WidgetViewParams,
    private val imageType: ImageType,
    private val context: Context,
    private val currentState: Long
) {
    @Composable
    operator fun invoke() {
        // The new bitmap is always drawn; it fades in only when params.enableAnimation() is true,
        // and otherwise it appears at once.
        TemplateImage(
            ImageData(
                source = ImageProvider(params.bitmap),
                imageType = imageType,
                animation = if (params.enableAnimation()) {
                    RemoteAnimation.PropertyAnimation(R.animator.glance_fade_in)
                } else null,
                enabled = true
            ), 0
        )
        // The previous image fades out on top of the new one
        if (params.enableAnimation()) {
            // With animation on but prevBitmap null, only the fade-in of the new image plays.
            params.prevBitmap?.let {
                TemplateImage(
                    ImageData(
                        source = ImageProvider(it),
                        imageType = imageType,
                        animation = RemoteAnimation.PropertyAnimation(R.animator.glance_fade_out),
                        enabled = true
                    ), 0
                )
            }
        }
        // The title is emitted after the images whatever the animation flag is, and is skipped
        // when storyTitle is null.
        params.storyTitle?.let {
            StoryTitleLayout(context, it, params.widget, currentState)
        }
    }
}
