/*
 * Renders an image button element into RemoteViews. A layout is chosen from the element's content
 * scale and whether it is decorative, then inserted with its modifiers. The image is set from a
 * resource id or a bitmap, then the color filter and modifiers are applied. Adjust-view-bounds is
 * set last.
 */
package androidx.glance.appwidget.translators

import android.widget.RemoteViews
import androidx.core.widget.RemoteViewsCompat
import androidx.glance.AndroidResourceImageProvider
import androidx.glance.BitmapImageProvider
import androidx.glance.appwidget.EmittableImageButton
import androidx.glance.appwidget.TranslationContext
import androidx.glance.appwidget.applyModifiers
import androidx.glance.appwidget.insertView
import androidx.glance.appwidget.isDecorative
import androidx.glance.appwidget.LayoutType
import androidx.glance.findModifier
import androidx.glance.layout.ContentScale
import androidx.glance.layout.HeightModifier
import androidx.glance.layout.WidthModifier
import androidx.glance.oneui.common.GlanceLog
import androidx.glance.unit.Dimension

/**
 * Maps each of the three handled content scales to a crop, fit or fill-bounds layout, using the
 * decorative variant when the element is decorative.
 */
private fun getLayoutSelector(element: EmittableImageButton): LayoutType {
    val isDecorative = element.isDecorative()

    return when (element.contentScale) {
        ContentScale.Crop -> {
            if (isDecorative) {
                LayoutType.ImageButtonCropDecorative
            } else {
                LayoutType.ImageButtonCrop
            }
        }

        ContentScale.Fit -> {
            if (isDecorative) {
                LayoutType.ImageButtonFitDecorative
            } else {
                LayoutType.ImageButtonFit
            }
        }

        ContentScale.FillBounds -> {
            if (isDecorative) {
                LayoutType.ImageButtonFillBoundsDecorative
            } else {
                LayoutType.ImageButtonFillBounds
            }
        }

        else -> {
            GlanceLog.w(
                "GWT:ImgBtnTranslator",
                "Unsupported ContentScale user: ${element.contentScale}"
            )
            // Any other scale is logged and falls back to the non-decorative fit layout, even for
            // decorative elements.
            LayoutType.ImageButtonFit
        }
    }
}

internal fun RemoteViews.translateEmittableImageButton(
    translationContext: TranslationContext,
    element: EmittableImageButton
) {
    // The returned layout config's mainViewId is the view that the image, color filter and bounds
    // setters below target.
    val layoutConfig = insertView(translationContext, getLayoutSelector(element), element.modifier)
    val resource = element.provider
    if (resource is AndroidResourceImageProvider) {
        setImageViewResource(layoutConfig.mainViewId, resource.resId)
    } else if (resource is BitmapImageProvider) {
        setImageViewBitmap(layoutConfig.mainViewId, resource.bitmap)
    } else {
        // Only resource and bitmap providers are handled; any other provider type aborts
        // translation with this exception.
        throw IllegalArgumentException("An unsupported ImageProvider type was used.")
    }

    val params = element.colorFilterParams
    if (params != null) {
        applyColorFilter(translationContext, this, params, layoutConfig)
    }

    applyModifiers(translationContext, this, element.modifier, layoutConfig)

    // Bounds are adjusted only for Fit with a wrap width or height; for example, Crop with a wrap
    // width gives false.
    val isWrapSize =
        element.contentScale == ContentScale.Fit && (element.modifier.findModifier<WidthModifier>()?.width == Dimension.Wrap || element.modifier.findModifier<HeightModifier>()?.height == Dimension.Wrap)
    RemoteViewsCompat.setImageViewAdjustViewBounds(
        this,
        layoutConfig.mainViewId,
        isWrapSize
    )
}
