/*
 * Builds the outer frame of a template widget preview in Compose. It picks a compatibility factor,
 * corner radius and content scale from the widget options, grid, device type and host type. It
 * then sizes, scales and clips a Box that stacks three layers in order: an optional platform blur
 * view, a gradient image or color fill, and the caller's content. The blur layer is drawn only
 * when the background color has some alpha, the background allows blur, and the hosting Activity's
 * theme shows the wallpaper. Blur parameters are pushed to a plain View through the Sem blur API,
 * chosen by night mode.
 */
package androidx.glance.oneui.template.layout.compose

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.SemBlurInfo
import android.view.semSetBlurInfo
import android.view.View
import android.view.semSetBlurInfo
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.glance.GlanceTheme
import androidx.glance.ImageProvider
import androidx.glance.LocalSize
import androidx.glance.appwidget.LocalAppWidgetOptions
import androidx.glance.oneui.common.AppWidgetHostType
import androidx.glance.oneui.common.AppWidgetSize
import androidx.glance.oneui.common.DeviceType
import androidx.glance.oneui.common.GlanceLog
import androidx.glance.oneui.common.isPortrait
import androidx.glance.oneui.template.AppWidgetBackground
import androidx.glance.oneui.template.ImageData
import androidx.glance.oneui.template.LocalDeviceType
import androidx.glance.oneui.template.LocalHostType
import androidx.glance.oneui.template.LocalWidgetSize
import androidx.glance.oneui.template.Shape
import androidx.glance.oneui.template.TitleBarData
import androidx.glance.oneui.template.component.compose.ComposeImage
import androidx.glance.oneui.template.columnSpan
import androidx.glance.oneui.template.getGrid
import androidx.glance.oneui.template.rowSpan
import androidx.glance.oneui.template.scale
import androidx.glance.oneui.template.is2x2
import androidx.glance.oneui.template.is5x6
import androidx.glance.oneui.template.is6x3
import androidx.glance.oneui.template.isEasyMode
import androidx.glance.oneui.template.layout.CommonDimensions
import androidx.glance.oneui.template.utils.SmoothRoundedCornerShape
import androidx.glance.oneui.template.utils.contentDescription
import androidx.glance.oneui.template.utils.convert
import com.samsung.android.feature.SemFloatingFeature

/**
 * Top-level container of a template widget. Sizes, scales and clips the preview and draws the
 * blur and the background behind the content.
 *
 * @param previewDescription The description of the widget that will be applied to its semantics.
 * @param previewBackground The background of the widget.
 * @param titleBarData the data for the title bar
 * @param content The main content of the template.
 */
@Composable
fun ComposeTopLevelLayout(
    previewDescription: String?,
    previewBackground: AppWidgetBackground,
    titleBarData: TitleBarData?,
    content: @Composable () -> Unit
) {
    val widgetOption = LocalAppWidgetOptions.current
    val widgetSize = LocalWidgetSize.current

    // Grid lookups depend on orientation, so the same options can yield different spans in
    // portrait and landscape.
    val portrait = LocalContext.current.resources.configuration.isPortrait()
    val grid = widgetOption.getGrid(portrait)
    val deviceType = LocalDeviceType.current
    val is5x6 = grid.is5x6(portrait)
    val is6x3 = grid.is6x3(portrait)

    // Phones with a 5x6 or 6x3 grid on SDK 35 and lower get a smaller preview.
    val gridCompatibility =
        if ((deviceType == DeviceType.Phone) && (is5x6 || is6x3) && Build.VERSION.SDK_INT <= 35) {
            // Sizes are later divided by this factor and the scale is multiplied by it. For
            // example, a 200dp width becomes about 241dp, and scaling by 0.83 brings it back to
            // about 200dp before the other scale factors apply.
            0.83f
        } else {
            1.0f
        }

    val defaultRadius =
        if (LocalHostType.current == AppWidgetHostType.Unknown) {
            // When the host is unknown, the system widget radius is read in pixels and divided by
            // density to get dp. For example, 63px at density 2.625 gives 24dp.
            LocalContext.current.resources.let {
                Dp(
                    it.getDimension(android.R.dimen.system_app_widget_background_radius) /
                        it.displayMetrics.density
                )
            }
        } else if (widgetSize < AppWidgetSize.Medium) CommonDimensions.maxAppWidgetCornerRadius
        else 24.dp

    // The converted theme background color drives both the blur decision and the fill color drawn
    // over the blur.
    val backgroundColor = GlanceTheme.colors.background.convert()

    // For support Blur API, widget background color's alpha value must be a value greater than 0.0f
    val showBlur = (backgroundColor.alpha > 0.0f) && previewBackground.isBlurAvailable()

    // Shape-specific corners are only used for 2x2 widgets
    val isGridShape =
        (previewBackground.shape != Shape.None) && LocalAppWidgetOptions.current.is2x2()

    // get Content scale factor for widget base size
    val mainScale = getContentScale(widgetOption)

    // Dividing by the factor enlarges the layout box so that the later scale by the same factor
    // returns it to the LocalSize footprint.
    val appWidthSize = LocalSize.current.width / gridCompatibility
    val appHeightSize = LocalSize.current.height / gridCompatibility

    val context = LocalContext.current

    // The blur call below receives mainScale rather than this product.
    val tempMainScale = mainScale * gridCompatibility

    // Overall scale of the preview
    val scale = widgetOption.scale * tempMainScale
    val myShape =
        if (isGridShape) {
            // Each corner comes from its own dimension resource on the shape, so the four corners
            // can differ.
            val topLeftRadius = dimensionResource(previewBackground.shape.topLeftRadius)
            val topRightRadius = dimensionResource(previewBackground.shape.topRightRadius)
            val bottomRightRadius = dimensionResource(previewBackground.shape.bottomRightRadius)
            val bottomLeftRadius = dimensionResource(previewBackground.shape.bottomLeftRadius)
            // Radii are divided by the factor for the same reason as the sizes: the scale applied
            // afterwards shrinks them back to their resource values.
            SmoothRoundedCornerShape(
                topLeftRadius / gridCompatibility,
                topRightRadius / gridCompatibility,
                bottomRightRadius / gridCompatibility,
                bottomLeftRadius / gridCompatibility
            )
        } else {
            SmoothRoundedCornerShape(defaultRadius / gridCompatibility)
        }

    // The modifier order matters: size first, then scale, then clip, so the clip shape is applied
    // to the scaled box.
    Box(
        modifier =
            Modifier.width(appWidthSize)
                .height(appHeightSize)
                .scale(scale)
                .clip(myShape)
                .contentDescription(previewDescription)
                .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen),
        contentAlignment = Alignment.Center
    ) {

        // Box children are drawn in order, so the blur sits at the bottom, the background over it,
        // and the content on top.
        ComposeTopLevelLayoutBlur(
            context = context,
            showBlur = showBlur,
            isGridShape = isGridShape,
            appWidthSize = appWidthSize,
            appHeightSize = appHeightSize,
            appWidgetBackground = previewBackground,
            tempMainScale = mainScale,
            defaultRadius = defaultRadius,
        )

        ComposeTopLevelLayoutBackground(
            appWidgetBackground = previewBackground,
            backgroundColor = backgroundColor,
            isShowBlur = showBlur,
            modifier = Modifier.fillMaxSize()
        )

        content.invoke()
    }
}

/**
 * Fills the whole preview either with a gradient drawable or with a color that is visible only
 * when blur is active.
 */
@Composable
private fun ComposeTopLevelLayoutBackground(
    appWidgetBackground: AppWidgetBackground,
    backgroundColor: Color,
    isShowBlur: Boolean,
    modifier: Modifier = Modifier
) {
    if (appWidgetBackground is AppWidgetBackground.Gradient) {
        // The gradient resource is stretched with FillBounds to cover the box exactly, without its
        // own corner rounding, since the parent Box already clips.
        val imageData =
            ImageData(image = ImageProvider(resId = appWidgetBackground.resId))
        ComposeImage(
            data = imageData,
            modifier = modifier,
            scale = ContentScale.FillBounds,
            hasCornerRadius = false
        )
    } else {
        GlanceLog.i("GWT:TopLevelLayout", "AppWidgetBackground color : $backgroundColor")
        // Without blur, the spacer is transparent, so no theme color is painted here.
        Spacer(
            modifier =
                modifier.background(
                    color = if (isShowBlur.not()) Color.Transparent else backgroundColor
                )
        )
    }
}

/**
 * Adds the blur view only when both the color or background check and the window wallpaper check
 * pass, choosing per-corner or uniform radii.
 */
@Composable
private fun ComposeTopLevelLayoutBlur(
    context: Context,
    showBlur: Boolean,
    isGridShape: Boolean,
    appWidthSize: Dp,
    appHeightSize: Dp,
    appWidgetBackground: AppWidgetBackground,
    tempMainScale: Float,
    defaultRadius: Dp
) {
    val isShowWallpaper = isShowWindowWallpaper(context)
    GlanceLog.i("GWT:TopLevelLayout", "showBlur : $isShowWallpaper / $showBlur")

    // An early return emits nothing, so no blur View is created.
    if (!showBlur || !isShowWallpaper) return

    // Per-corner shape radii are used only for grid-shaped 2x2 widgets; otherwise the default
    // radius is used for all four corners.
    if (isGridShape) {
        BlurView(
            previewWidth = appWidthSize,
            previewHeight = appHeightSize,
            topLeftRadius = dimensionResource(appWidgetBackground.shape.topLeftRadius) * tempMainScale,
            topRightRadius = dimensionResource(appWidgetBackground.shape.topRightRadius) * tempMainScale,
            bottomLeftRadius =
                dimensionResource(appWidgetBackground.shape.bottomLeftRadius) * tempMainScale,
            bottomRightRadius =
                dimensionResource(appWidgetBackground.shape.bottomRightRadius) * tempMainScale,
        )
    } else {
        BlurView(
            previewWidth = appWidthSize,
            previewHeight = appHeightSize,
            topLeftRadius = defaultRadius * tempMainScale,
        )
    }
}

/**
 * Hosts a plain Android View sized slightly under the preview and carrying the platform blur
 * settings. The other three radii default to the top-left value.
 */
@Composable
private fun BlurView(
    previewWidth: Dp,
    previewHeight: Dp,
    topLeftRadius: Dp,
    topRightRadius: Dp = topLeftRadius,
    bottomLeftRadius: Dp = topLeftRadius,
    bottomRightRadius: Dp = topLeftRadius,
) {
    // Both dimensions lose 2 pixels, so the blur's edge stays inside the clipped rounded corners.
    val width = adjustDpValueForAntialiasing(previewWidth)
    val height = adjustDpValueForAntialiasing(previewHeight)

    // Recreate the blur view whenever the corner radii change
    key(
        listOf(topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius)
            .joinToString(",")
            .hashCode()
    ) {
        val modifier = Modifier.width(width).height(height)

        AndroidView(
            factory = { context ->
                View(context).apply {
                    setBlur(
                        topLeftRadius = topLeftRadius,
                        topRightRadius = topRightRadius,
                        bottomLeftRadius = bottomLeftRadius,
                        bottomRightRadius = bottomRightRadius
                    )
                    // The View itself paints nothing; only the blur info affects what is shown.
                    setBackgroundColor(Color.Transparent.toArgb())
                }
            },
            modifier = modifier
        )
    }
}

@Composable
private fun adjustDpValueForAntialiasing(sourceDpValue: Dp): Dp {
    // The subtraction is done in pixels, then converted back. For example, 100dp at density 3 is
    // 300px, minus 2 gives 298px, which is about 99.33dp.
    val density = LocalDensity.current
    return with(density) {
        sourceDpValue.toPx().minus(2).toDp() // adjust antialiasing widget rounded corner
    }
}

/**
 * Returns true only when an Activity is found and its theme resolves windowShowWallpaper to a
 * non-zero value. A missing Activity or an unresolved attribute gives false.
 */
private fun isShowWindowWallpaper(context: Context): Boolean {
    return getActivity(context)?.theme?.let { theme ->
        val typedValue = TypedValue()
        theme.resolveAttribute(android.R.attr.windowShowWallpaper, typedValue, true) &&
            typedValue.data != 0
    }
        ?: false
}

/**
 * Unwraps only android.view.ContextThemeWrapper layers. Any other context type ends the search
 * with null.
 */
private tailrec fun getActivity(context: Context): Activity? =
    when (context) {
        is Activity -> context
        is ContextThemeWrapper -> getActivity(context.baseContext)
        else -> null
    }

/**
 * Row 0 is used in day mode and row 1 in night mode. Element 0 becomes the blur radius and
 * elements 1 to 6 are passed in order to setColorCurve.
 */
private val BLUR_PRESET =
    arrayOf(
        floatArrayOf(300f, 0.3f, 12f, 5f, 235f, 17.8f, 247.3f),
        floatArrayOf(300f, 0.35f, -5f, 0f, 255f, 13.3f, 235.1f)
    )

/**
 * Returns 1, 0.8 or 0.6. In easy mode the thresholds are three columns and more than three rows;
 * otherwise they are four columns and more than four rows. For example, a 4x5 widget outside easy
 * mode gives 0.6, a 4x2 gives 0.8, and a 3x5 gives 1.
 */
fun getContentScale(appWidgetOptions: Bundle): Float {

    var contentWidgetScaleFactor = 1f

    if (appWidgetOptions.isEasyMode) {
        val columnSpan = appWidgetOptions.columnSpan

        if (columnSpan >= 3) {
            val rowSpan = appWidgetOptions.rowSpan
            contentWidgetScaleFactor = if (rowSpan > 3) 0.6f else 0.8f
        }
    } else {
        val cellSizeX = appWidgetOptions.columnSpan

        if (cellSizeX >= 4) {
            val cellSizeY = appWidgetOptions.rowSpan
            contentWidgetScaleFactor = if (cellSizeY > 4) 0.6f else 0.8f
        }
    }
    return contentWidgetScaleFactor
}

internal fun View.setBlur(
    topLeftRadius: Dp,
    topRightRadius: Dp,
    bottomLeftRadius: Dp,
    bottomRightRadius: Dp,
) {
    // Failures are logged rather than thrown, so a device without these platform classes still
    // shows the preview without blur. The second catch also covers Errors, which the first does
    // not.
    try {
        // The night-mode bits of uiMode select which preset row is used.
        val isNight =
            (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        val featureInstance = SemFloatingFeature.getInstance()
        val isSupport3DSurfaceTransition =
            featureInstance.getBoolean("SEC_FLOATING_FEATURE_GRAPHICS_SUPPORT_3D_SURFACE_TRANSITION_FLAG")
        // Blur info is only built when the floating feature flag reports 3D surface transition
        // support; otherwise just a log line is written.
        if (isSupport3DSurfaceTransition) {
            val builder = SemBlurInfo.Builder(0)

            // The corner radii are converted from dp to pixels with this View's display metrics.
            val radius = toPixel(context, topLeftRadius)
            val radiusTopRight = toPixel(context, topRightRadius)
            val radiusBottomLeft = toPixel(context, bottomLeftRadius)
            val radiusBottomRight = toPixel(context, bottomRightRadius)

            builder.setBackgroundCornerRadius(
                radius,
                radiusTopRight,
                radiusBottomLeft,
                radiusBottomRight
            )
            val preset = BLUR_PRESET.get(if (isNight) 1 else 0)
            val semBlurInfo =
                builder
                    .setRadius(preset.get(0).toInt())
                    .setColorCurve(
                        preset.get(1),
                        preset.get(2),
                        preset.get(3),
                        preset.get(4),
                        preset.get(5),
                        preset.get(6)
                    )
                    .build()
            this.semSetBlurInfo(semBlurInfo)
        } else {
            GlanceLog.i(
                "GWT:TopLevelLayout",
                "Models that don't support Real-Time Blur won't show Blur in the preview of Widget Settings."
            )
        }
    } catch (e: Exception) {
        GlanceLog.e("GWT:TopLevelLayout", "Fail to apply blur effect", e)
    } catch (e: Throwable) {
        GlanceLog.e("GWT:TopLevelLayout", "Fail to apply blur effect", e)
    }
}

/**
 * Converts dp to pixels by multiplying by the display density. For example, 24dp at density 2.625
 * gives 63px.
 */
private fun toPixel(context: Context, dp: Dp): Float {
    return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.value,
            context.resources.displayMetrics
        )
}
