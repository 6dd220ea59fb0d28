/*
 * Keeps three composable lambdas for widget content: an empty one, one drawing the error thumbnail
 * as a template image, and one wrapping that image in a full-size box. boxContent calls
 * imageContent, so edits to the image show in both.
 */
package com.samsung.android.widget.pictureframe.glance.impl

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize
import androidx.glance.oneui.template.ImageData
import androidx.glance.oneui.template.ImageType
import androidx.glance.oneui.template.component.TemplateImage
import com.samsung.android.widget.pictureframe.R

internal object ComposableSingletonsWidgetImpl {
    val emptyContent = @Composable {}

    val imageContent = @Composable {
        TemplateImage(
            ImageData(
                ImageProvider(R.drawable.thumbnail_image_error), type = ImageType.Image
            ),
            0
        )
    }

    val boxContent = @Composable {
        Box(
            modifier = GlanceModifier.fillMaxSize(),
            contentAlignment = Alignment.CenterStart
        ) {
            // Placed at the vertical centre of the box's start edge.
            imageContent()
        }
    }
}
