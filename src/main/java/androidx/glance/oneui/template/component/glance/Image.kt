/*
 * Renders an ImageData as a Glance Image. The Int and Dp overloads turn a size into a modifier and
 * pass it to the modifier-based overload. Icons default to Fit scaling and other image types to
 * Crop. Each image gets the data's animation, keepColor flag and optional tint.
 */
package androidx.glance.oneui.template.component.glance

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.appwidget.keepColor
import androidx.glance.layout.ContentScale
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.size
import androidx.glance.oneui.common.AppWidgetStyle
import androidx.glance.oneui.template.ImageData
import androidx.glance.oneui.template.ImageType
import androidx.glance.oneui.template.LocalWidgetStyle
import androidx.glance.oneui.template.utils.maybeAnimation

@Composable
internal fun GlanceImage(
    data: ImageData,
    size: Int,
) {
    // Only zero means fill the parent; any other value, negative included, is passed unchanged to
    // GlanceModifier.size(Int).
    GlanceImage(
        data = data,
        modifier = if (size == 0) GlanceModifier.fillMaxSize() else GlanceModifier.size(size),
    )
}

@Composable
internal fun GlanceImage(
    data: ImageData,
    size: Dp,
) {
    // Only a positive size is applied, so 24.dp gives size(24.dp) while 0.dp or a negative value
    // falls back to fillMaxSize.
    GlanceImage(
        data = data,
        modifier = if (size > 0.dp) GlanceModifier.size(size) else GlanceModifier.fillMaxSize(),
    )
}

@Composable
internal fun GlanceImage(
    data: ImageData,
    modifier: GlanceModifier,
    contentScale: ContentScale =
        when (data.imageType) {
            ImageType.Icon -> ContentScale.Fit
            else -> ContentScale.Crop
        },
) {
    // The style comes from the composition local, so under the Colorful style icons take the else
    // branch.
    val colorful = LocalWidgetStyle.current == AppWidgetStyle.Colorful
    // Both branches render the same image; they only differ in their composition group.
    if (!colorful && data.imageType == ImageType.Icon) {
        Image(
            provider = data.imageProvider,
            contentDescription = data.contentDescription,
            modifier = modifier.maybeAnimation(data.animation).keepColor(data.keepColor),
            contentScale = contentScale,
            colorFilter = data.imageTintColor?.let { ColorFilter.tint(it) },
        )
    } else {
        Image(
            provider = data.imageProvider,
            contentDescription = data.contentDescription,
            modifier = modifier.maybeAnimation(data.animation).keepColor(data.keepColor),
            contentScale = contentScale,
            colorFilter = data.imageTintColor?.let { ColorFilter.tint(it) },
        )
    }
}
