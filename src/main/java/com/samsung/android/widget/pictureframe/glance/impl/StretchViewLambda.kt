/*
 * Follows the same flow as NormalViewLambda but uses a plain Glance Image with
 * ContentScale.FillBounds, so the photo is stretched to the bounds of the modifier rather than
 * drawn through an image type.
 */
package com.samsung.android.widget.pictureframe.glance.impl

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.appwidget.animation
import androidx.glance.appwidget.animation.RemoteAnimation
import androidx.glance.layout.ContentScale
import androidx.glance.layout.fillMaxSize
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.glance.params.WidgetViewParams

class StretchViewLambda(
    private val params: WidgetViewParams,
    private val glanceModifier: GlanceModifier,
    private val context: Context,
    private val currentState: Long
) {
    @Composable
    operator fun invoke() {
        // The new image takes the caller's glanceModifier, and this call attaches no fade-in of
        // its own, unlike NormalViewLambda.
        Image(
            ImageProvider(params.bitmap),
            null,
            glanceModifier,
            ContentScale.FillBounds,
            null
        )
        // The previous image fades out on top of the new one
        if (params.enableAnimation()) {
            params.prevBitmap?.let {
                // The outgoing image gets its own fillMaxSize modifier rather than glanceModifier,
                // and this modifier carries the fade-out animator.
                val imgModifier = GlanceModifier
                    .fillMaxSize()
                    .animation(RemoteAnimation.PropertyAnimation(R.animator.glance_fade_out))

                Image(
                    ImageProvider(it),
                    null,
                    imgModifier,
                    ContentScale.FillBounds,
                    null
                )
            }
        }
        // Skipped when storyTitle is null; otherwise it is drawn after both images.
        params.storyTitle?.let {
            StoryTitleLayout(context, it, params.widget, currentState)
        }
    }
}
