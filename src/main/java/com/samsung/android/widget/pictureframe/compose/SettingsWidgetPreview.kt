/*
 * Renders the preview variants of the picture-frame widget for a settings screen: an empty state,
 * a missing-permission state, a slideshow of images, a background-only layer and a welcome page.
 * Each public entry point turns the widget size and the integer background-shape value into a
 * background and optional color providers through WidgetUtils. It then passes these, with the
 * widget id and a fixed "Widget Preview" name, to TopLevelLayout and draws its content inside. The
 * no-permission and welcome entry points choose a size-specific child composable by AppWidgetSize.
 * Right-to-left layouts are handled by checking SystemUi.isRTL() for alignments and by mirroring
 * background images.
 */
package com.samsung.android.widget.pictureframe.compose

import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.content.Context
import android.widget.AdapterViewFlipper
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.glance.ImageProvider
import androidx.glance.oneui.common.AppWidgetSize
import androidx.glance.oneui.template.AppWidgetBackground
import androidx.glance.oneui.template.ImageData
import androidx.glance.oneui.template.TextData
import androidx.glance.oneui.template.component.TemplateImage
import androidx.glance.oneui.template.component.TemplateText
import androidx.glance.oneui.template.layout.TopLevelLayout
import androidx.glance.text.ComplexUnit
import androidx.glance.text.FontFamily
import androidx.glance.text.FontWeight
import androidx.glance.text.Sec
import androidx.glance.text.SemiBold
import androidx.glance.text.TextAlign
import androidx.glance.unit.ColorProvider
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.glance.impl.NoPermissionTitleDescription
import com.samsung.android.widget.pictureframe.glance.impl.WelcomeWidgetTitleDescription
import com.samsung.android.widget.pictureframe.graphics.BitmapUtils
import com.samsung.android.widget.pictureframe.ui.adapter.FlipAdapter
import com.samsung.android.widget.pictureframe.util.SystemUi
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

/**
 * Draws one of two paths depending on WidgetUtils.isIrregularShape. An irregular shape gets a
 * transparent background, no color providers and a bitmap drawn behind the content. Any other
 * shape gets a shape background and the empty-state color theme. The test is repeated with the
 * same arguments, so all three values and the branch below must agree for the bitmap!! later on to
 * hold.
 */
@Composable
public fun EmptyPreview(
    context: Context,
    widgetId: Int,
    widgetSize: AppWidgetSize,
    bgShape: Int,
) {
    // In the irregular case the visible shape comes from the bitmap, so the layout background
    // stays transparent.
    val background =
        if (WidgetUtils.isIrregularShape(bgShape, widgetSize))
            AppWidgetBackground.Transparent
        else
            WidgetUtils.getBgShape(widgetSize, bgShape, R.drawable.widget_shape_irre_empty_0)
    // Null providers in the irregular case mean TopLevelLayout receives no color theme.
    val providers =
        if (WidgetUtils.isIrregularShape(bgShape, widgetSize))
            null
        else
            WidgetUtils.getEmptyBgColorTheme(context, widgetSize, bgShape)
    // The bitmap is created only for irregular shapes, and it is null otherwise.
    val bitmap =
        if (WidgetUtils.isIrregularShape(bgShape, widgetSize))
            BitmapUtils.getEmptyBitmap(context, bgShape)
        else
            null
    TopLevelLayout(
        widgetId,
        widgetSize,
        "Widget Preview",
        background,
        providers
    ) {
        // The Box stacks its children, so the bitmap drawn first sits behind the icon and text
        // column.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (WidgetUtils.isIrregularShape(bgShape, widgetSize))
            {
                // The bitmap is non-null here because it was built under the same condition.
                // FillBounds stretches it to the whole box without keeping its aspect ratio.
                Image(
                    bitmap = bitmap!!.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
            }
            // The column is clipped to 12dp rounded corners and centers the icon and hint both
            // ways.
            Column(
                modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(12.dp)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                TemplateImage(ImageData(ImageProvider(R.drawable.empty_image)), 30.dp)
                // The same dimension is used for the start and end padding, so the hint stays
                // centered with equal margins.
                Box(
                    modifier =
                    Modifier.wrapContentSize().padding(
                        start = dimensionResource(R.dimen.homescreen_empty_description_margin_start),
                        end = dimensionResource(R.dimen.homescreen_empty_description_margin_start),
                    )
                ) {
                    // With maxLines = 1 the hint never wraps, and it is drawn at 12dp in normal
                    // weight.
                    TemplateText(
                        TextData(
                            R.string.tap_to_add_images,
                            ColorProvider(R.color.empty_text_view_color),
                            TextAlign.Center,
                            fontFamily = FontFamily.Sec,
                            maxLines = 1
                        ),
                        12.dp,
                        FontWeight.Normal
                    )
                }
            }
        }
    }
}

/**
 * Unlike EmptyPreview, this has no irregular-shape branch and always uses the shape background and
 * the empty color theme. Only AppWidgetSize.Small gets the row layout, and every other size,
 * ExtraLarge included, gets the medium column.
 */
@Composable
fun NoPermissionPreview(
    context: Context,
    widgetId: Int,
    widgetSize: AppWidgetSize,
    bgShape: Int,
) {
    val bg = WidgetUtils.getBgShape(widgetSize, bgShape, R.drawable.widget_shape_irre_empty_0)
    val providers = WidgetUtils.getEmptyBgColorTheme(context, widgetSize, bgShape)
    TopLevelLayout(
        widgetId,
        widgetSize,
        "Widget Preview",
        bg,
        providers
    ) {
        when {
            (widgetSize == AppWidgetSize.Small) -> NoPermissionSmallPreview()
            else -> NoPermissionPreviewMedium()
        }
    }
}

@Composable
private fun NoPermissionPreviewMedium() {
    // Stacks the gallery icon, the app-name title and the permission description, all centered.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(modifier = Modifier.wrapContentSize(), contentAlignment = Alignment.Center) {
            CircleGalleryIcon(R.dimen.homescreen_oobe_large_icon_size)
        }
        Column(
            modifier = Modifier.wrapContentSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The top and bottom padding set the gaps between the icon, the title and the
            // description.
            Box(
                modifier =
                Modifier.wrapContentSize().padding(
                    top = dimensionResource(R.dimen.homescreen_no_permission_title_margin_top),
                    bottom = dimensionResource(R.dimen.homescreen_no_permission_title_margin_bottom),
                )
            ) {
                TemplateText(
                    TextData(
                        R.string.app_name,
                        ColorProvider(R.color.homescreen_no_permission_title),
                        TextAlign.Center,
                        fontFamily = FontFamily.Sec
                    ),
                    16.dp,
                    FontWeight.SemiBold
                )
            }
            // Shares the description composable with the widget's own implementation package.
            NoPermissionTitleDescription(false)
        }
    }
}

/**
 * Lays out the icon and a title side by side in a single row, centered vertically.
 */
@Composable
public fun NoPermissionSmallPreview() {
    Row(
        modifier = Modifier.fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.wrapContentSize().padding(
                start = dimensionResource(R.dimen.homescreen_no_permission_small_icon_margin_start)
            ), contentAlignment = Alignment.TopStart
        ) {
            CircleGalleryIcon(R.dimen.homescreen_no_permission_small_icon_size)
        }
        // The width applies first and the start padding falls inside it, so the padding narrows
        // the space left for the text rather than widening the box.
        Box(
            modifier = Modifier.width(
                dimensionResource(
                    R.dimen.widget_setting_no_permission_small_title_width
                )
            ).wrapContentHeight().padding(
                start = dimensionResource(R.dimen.homescreen_no_permission_small_title_margin_start)
            ),
            contentAlignment = Alignment.TopStart
        ) {
            // maxLines = 2 lets the tap-to-enable text wrap inside the fixed title width.
            TemplateText(
                TextData(
                    R.string.tap_to_enable,
                    ColorProvider(R.color.homescreen_no_permission_title),
                    TextAlign.Center,
                    fontFamily = FontFamily.Sec,
                    maxLines = 2
                ),
                16.dp,
                FontWeight.SemiBold
            )
        }
    }
}

/**
 * The integer bgShape parameter is shadowed by a local holding the background built from it, so
 * every later use refers to the converted value. Color providers are always the transparent ones.
 * The content is a platform AdapterViewFlipper embedded through AndroidView.
 */
@Composable
public fun UpdatePreview(
    context: Context,
    widgetId: Int,
    widgetSize: AppWidgetSize,
    position: Int,
    flipperAdapter: FlipAdapter?,
    bgShape: Int,
) {
    val bgShape = WidgetUtils.getPreviewBgShape(widgetSize, bgShape)
    val providers =
        WidgetUtils.getWidgetBGTransparent(context)
    TopLevelLayout(
        widgetId,
        widgetSize,
        "Widget Preview",
        bgShape,
        providers
    ) {
        // The factory runs only when the view is created, and there is no update block. Later
        // changes to flipperAdapter or position reach the flipper only if this AndroidView is
        // created again.
        AndroidView(factory = {
            val flipper = AdapterViewFlipper(it, null)
            flipper.flipInterval = 5000
            flipper.isAutoStart = true
            flipper.setInAnimation(AnimatorInflater.loadAnimator(it, R.animator.widget_fade_in) as ObjectAnimator)
            flipper.setOutAnimation(AnimatorInflater.loadAnimator(it, R.animator.widget_fade_out) as ObjectAnimator)
            flipper.adapter = flipperAdapter
            flipper.displayedChild = position
            flipper
        }, modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * Draws no content at all, only the background. This is a plain Color() background whose providers
 * are either the chosen color, from colorSize and colorBg, or the transparent theme when isColor
 * is false.
 */
@Composable
public fun UpdatePreviewBackground(
    context: Context,
    widgetId: Int,
    widgetSize: AppWidgetSize,
    isColor: Boolean,
    colorSize: Int,
    colorBg: Int,
) {
    val bgShape = AppWidgetBackground.Color()
    val providers = if (isColor) WidgetUtils.getWidgetBGColor(
        context,
        colorSize,
        colorBg
    ) else WidgetUtils.getWidgetBGTransparent(context)
    TopLevelLayout(
        widgetId,
        widgetSize,
        "Widget Preview",
        bgShape,
        providers
    ) {
    }
}

/**
 * TopLevelLayout is called here without color providers. Medium gets the raw bgShape and widgetId
 * so it can crop its bitmap to a playful shape. Large and any size not matched above both go to
 * WelcomePreviewLarge, with the fallback treated as ExtraLarge.
 */
@Composable
public fun WelcomePagePreview(
    context: Context,
    widgetId: Int,
    widgetSize: AppWidgetSize,
    bgShape: Int,
) {

    val widgetBGShape = WidgetUtils.getPreviewBgShape(widgetSize, bgShape)
    TopLevelLayout(
        widgetId,
        widgetSize,
        "Widget Preview",
        widgetBGShape
    ) {
        when {
            (widgetSize == AppWidgetSize.Small) -> WelcomePreviewSmall(
                context = context
            )
            (widgetSize == AppWidgetSize.Medium) -> WelcomePreviewMedium(
                context = context,
                widgetId,
                bgShape,
                widgetSize = AppWidgetSize.Medium
            )

            (widgetSize == AppWidgetSize.Large) -> WelcomePreviewLarge(
                widgetSize = AppWidgetSize.Large
            )

            else -> WelcomePreviewLarge(widgetSize = AppWidgetSize.ExtraLarge)
        }
    }
}

/**
 * The background image is chosen by size: Large uses the 4x2 drawable and any other size uses the
 * 4x3 one. It is stretched to fill the box and mirrored in RTL.
 */
@Composable
public fun WelcomePreviewLarge(widgetSize: AppWidgetSize) {
    val contentAlignment = when {
        SystemUi.isRTL() -> Alignment.BottomEnd
        else -> Alignment.BottomStart
    }
    val horizontalAlignment = when {
        SystemUi.isRTL() -> Alignment.End
        else -> Alignment.Start
    }
    val drawable = when {
        widgetSize == AppWidgetSize.Large -> R.drawable.oobe_4x2_start_rec
        else -> R.drawable.oobe_4x3_start_rec
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = contentAlignment) {
        Image(
            painter = painterResource(drawable),
            contentDescription = null,
            modifier = Modifier.fillMaxSize().mirror(),
            contentScale = ContentScale.FillBounds,
        )
        // The outer column holds two inner columns that each fill the width. This is why their own
        // horizontalAlignment, not this column's Start, decides where the icon and the text sit.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
                // The top column holds only the icon, inset from the top by the description top
                // margin.
                Column(
                    modifier = Modifier.fillMaxWidth().padding(
                        start = dimensionResource(R.dimen.homescreen_oobe_medium_title_margin_start),
                        top = dimensionResource(R.dimen.homescreen_oobe_description_margin_top),
                        end = dimensionResource(R.dimen.homescreen_oobe_medium_title_margin_start),
                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = horizontalAlignment
                ) {
                    CircleGalleryIcon(R.dimen.homescreen_oobe_large_icon_size)
                }
            // Inside a Column, fillMaxHeight takes the height left after the icon column. With
            // Arrangement.Bottom this pins the title and description above the bottom padding.
            Column(
                modifier = Modifier.fillMaxHeight().fillMaxWidth().padding(
                    start = dimensionResource(R.dimen.homescreen_oobe_medium_title_margin_start),
                    end = dimensionResource(R.dimen.homescreen_oobe_medium_title_margin_start),
                    bottom = dimensionResource(R.dimen.homescreen_oobe_description_margin_bottom),
                ),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = horizontalAlignment
            ) {
                    WelcomeWidgetTitleDescription(1, false)
            }
        }
    }
}

/**
 * Loads a size-specific welcome bitmap and, when supportPlayfulShape is true for this widget and
 * shape, replaces it with a version cropped to that shape. The bitmap is drawn stretched, with the
 * title and description overlaid at the bottom start, or bottom end in RTL. The loading is not
 * wrapped in remember, so it runs again on every recomposition.
 */
@Composable
public fun WelcomePreviewMedium(
    context: Context,
    widgetId: Int,
    widgetBgShape: Int,
    widgetSize: AppWidgetSize,
) {
    var welcomeBitmap = BitmapUtils.getWelcomeBitmap(context, widgetSize)
    if (WidgetUtils.supportPlayfulShape(context, widgetId, widgetBgShape)) {
        // The cropped bitmap replaces the original, and the Image below draws whichever one is
        // current.
        welcomeBitmap = BitmapUtils.cropPlayfulBitmap(
            context,
            widgetId,
            welcomeBitmap,
            widgetBgShape
        )
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Image(
            bitmap = welcomeBitmap.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        val contentAlignment = when {
            (SystemUi.isRTL()) -> Alignment.BottomEnd
            else -> Alignment.BottomStart
        }
        val horizontalAlignment = when {
            (SystemUi.isRTL()) -> Alignment.End
            else -> Alignment.Start
        }
        // This inner full-size Box exists only to anchor the text column to the bottom corner
        // matching the layout direction.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = contentAlignment
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().wrapContentHeight().padding(
                    start = dimensionResource(R.dimen.homescreen_oobe_medium_title_margin_start),
                    end = dimensionResource(R.dimen.homescreen_oobe_medium_title_margin_start),
                    bottom = dimensionResource(R.dimen.homescreen_oobe_description_margin_bottom),
                ),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = horizontalAlignment
            ) {
                    WelcomeWidgetTitleDescription(2, false)
            }
        }
    }
}

/**
 * Decides line count and width from the text of R.string.start before laying it out. The
 * background image is mirrored in RTL, and the text padding, alignment and text alignment all
 * switch sides with the layout direction.
 */
@Composable
public fun WelcomePreviewSmall(context: Context) {
    var text = context.resources.getString(R.string.start)
    // Two lines when the title contains a space after its first character
    var maxLines = text.indexOf(' ', 0)
    if (maxLines > 0) maxLines = 2
    else maxLines = 1
    // In the two-line case the width is fixed so the text wraps at the space, while one line may
    // take the full width.
    var modifier = when {
        (maxLines == 2) -> Modifier.wrapContentHeight().width(
            dimensionResource(
                R.dimen.widget_setting_oobe_small_title_width
            )
        )
        else -> Modifier.wrapContentHeight().fillMaxWidth()
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
        Image(
            painter = painterResource(R.drawable.oobe_2x1_start_rec),
            contentDescription = null,
            modifier = Modifier.fillMaxSize().mirror(),
            contentScale = ContentScale.FillBounds
        )
        // The same margin goes on the end side in RTL and on the start side otherwise. It is
        // appended after the width, so it falls inside the fixed width.
        modifier = when {
            SystemUi.isRTL() -> modifier.padding(
                end = dimensionResource(R.dimen.homescreen_oobe_small_title_margin_start)
            )
            else -> modifier.padding(
                start = dimensionResource(R.dimen.homescreen_oobe_small_title_margin_start)
            )
        }
        val alignment = when {
            SystemUi.isRTL() -> Alignment.CenterEnd
            else -> Alignment.CenterStart
        }
        Box(modifier = modifier, contentAlignment = alignment) {
            val textAlign = when {
                SystemUi.isRTL() -> TextAlign.End
                else -> TextAlign.Start
            }
            // The text size is given as a dimension resource read in DP units, unlike the other
            // texts here, which pass a dp value directly.
            TemplateText(
                TextData(
                    R.string.start,
                    ColorProvider(R.color.color_title_oobe_white),
                    textAlign,
                    fontFamily = FontFamily.Sec,
                    maxLines = maxLines
                ),
                R.dimen.homescreen_oobe_small_title_size,
                ComplexUnit.DP,
                FontWeight.SemiBold,
            )
        }
    }
}

/**
 * size is a dimension resource id, not a pixel or dp value. All callers here pass R.dimen entries,
 * which TemplateImage receives as is.
 */
@Composable
fun CircleGalleryIcon(
    size: Int
) {
    TemplateImage(ImageData(ImageProvider(R.drawable.ic_gallery_circle)), size)
}

// Flips the content horizontally in right-to-left layouts
private fun Modifier.mirror(): Modifier =
    if (SystemUi.isRTL()) this.scale(-1.0f, 1.0f) else this
