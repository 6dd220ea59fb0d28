/*
 * Renders a Glance ImageData inside Compose by hosting a platform ImageView through AndroidView.
 * The two public overloads turn a Dp size or a dimension resource id into a Modifier and pass it
 * to the internal composable. That composable resolves the image provider into a Drawable and
 * converts the tint to an ARGB int. The private update function then applies the drawable,
 * description, scale type, tint and circular clipping to the view.
 */
package androidx.glance.oneui.template.component.compose

import android.content.res.ColorStateList
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.glance.AndroidResourceImageProvider
import androidx.glance.BitmapImageProvider
import androidx.glance.oneui.template.ImageData
import androidx.glance.oneui.template.ImageType
import androidx.glance.oneui.template.utils.convert

/**
 * Image of the given size; a size of zero or less fills the available space.
 */
@Composable
fun ComposeImage(
    data: ImageData,
    size: Dp,
    hasCornerRadius: Boolean
) {
    // Any non-positive size, such as 0.dp or -1.dp, means fill; 24.dp yields a fixed 24 by 24 box.
    val imgModifier =
        if (size <= 0.dp) {
            Modifier.fillMaxSize()
        } else {
            Modifier.size(size)
        }
    ComposeImage(data, imgModifier, hasCornerRadius = hasCornerRadius)
}

/**
 * Image sized by a dimension resource; a resource id of 0 fills the available space.
 */
@Composable
fun ComposeImage(
    data: ImageData,
    size: Int,
    hasCornerRadius: Boolean
) {
    // Only exactly 0 triggers fill; any other value is read as a dimension resource id during
    // composition, so it must name an existing dimension.
    val imgModifier =
        if (size == 0) {
            Modifier.fillMaxSize()
        } else {
            Modifier.size(dimensionResource(id = size))
        }
    ComposeImage(data, imgModifier, hasCornerRadius = hasCornerRadius)
}

/**
 * Applies every display setting in one pass so both AndroidView callbacks configure the view the
 * same way; a null drawable leaves the view untouched.
 */
private fun update(
    view: ImageView,
    drawable: Drawable?,
    contentDescription: String?,
    contentScale: ContentScale,
    tintColor: Int?,
    hasCornerRadius: Boolean
) {
    drawable?.let {
        view.apply {
            setImageDrawable(it)
            this.contentDescription = contentDescription
            // Only Fit and FillBounds have their own mappings; Crop and every other ContentScale,
            // such as Inside or FillWidth, fall back to CENTER_CROP.
            scaleType = when {
                contentScale == ContentScale.Fit -> {
                    ImageView.ScaleType.FIT_CENTER
                }
                contentScale == ContentScale.FillBounds -> {
                    ImageView.ScaleType.FIT_XY
                }
                else -> {
                    ImageView.ScaleType.CENTER_CROP
                }
            }
            this.scaleType = scaleType
            // A null tint clears the tint list, while a non-null color is also set as a color
            // filter.
            this.imageTintList =
                tintColor?.let { ColorStateList.valueOf(it) }
            tintColor?.let { color -> this.setColorFilter(color) }
            // Outline and clipping are set together because the outline provider alone does not
            // clip what the view draws.
            this.outlineProvider =
                if (hasCornerRadius) CircleOutlineProvider(this.context) else null
            this.clipToOutline = hasCornerRadius
        }
    }
}

/**
 * Image
 *
 * @param data image data holding the image provider, tint color and content description
 * @param modifier modifier applied to the AndroidView for this image
 * @param scale content scale; icons fit by default, other images are cropped
 * @param hasCornerRadius clips the image to a circle outline
 */
@Composable
internal fun ComposeImage(
    data: ImageData,
    modifier: Modifier,
    scale: ContentScale = when (data.imageType) {
        ImageType.Icon -> ContentScale.Fit
        else -> ContentScale.Crop
    },
    hasCornerRadius: Boolean,
) {
    // Only resource and bitmap providers produce a drawable; any other provider type leaves it
    // null, and the check below then emits nothing.
    var drawable: Drawable? = null
    val imageProvider = data.imageProvider
    if (imageProvider is AndroidResourceImageProvider) {
        // The drawable is loaded through the composition's current Context, so it resolves against
        // the host's resources.
        drawable = ContextCompat.getDrawable(
            LocalContext.current, imageProvider.resId
        )
    } else if (imageProvider is BitmapImageProvider) {
        drawable = BitmapDrawable((data.imageProvider as BitmapImageProvider).bitmap)
    }
    // The tint becomes a Compose Color and is packed into the ARGB int that ImageView tinting
    // takes; a missing tint stays null.
    val tintColor = data.imageTintColor?.convert()?.toArgb()
    if (drawable != null) {
        // The update callback applies the resolved drawable and current settings each time
        // AndroidView runs it.
        AndroidView(
            modifier = modifier,
            factory = { context ->
                ImageView(context).apply {
                    update(
                        view = this,
                        drawable = this.drawable,
                        contentDescription = data.contentDescription,
                        contentScale = scale,
                        tintColor = tintColor,
                        hasCornerRadius = hasCornerRadius
                    )
                }
            },
            update = { view ->
                update(
                    view = view,
                    drawable = drawable,
                    contentDescription = data.contentDescription,
                    contentScale = scale,
                    tintColor = tintColor,
                    hasCornerRadius = hasCornerRadius
                )
            }
        )
    }
}
