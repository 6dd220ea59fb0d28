/*
 * Lays out a widget's top-level template inside a GlanceTheme, either for a live widget through
 * Glance or for a preview drawn by Compose or Glance depending on LocalCompositor. The first
 * TopLevelLayout picks colours from LocalWidgetStyle and hands straight to GlanceTopLevelLayout.
 * The second reads the widget's options and bound size from AppWidgetManager, publishes them as
 * composition locals, estimates LocalSize, then branches to ComposeTopLevelLayout or
 * glancePreview. glancePreview adds corner radii and content scale before running the delegator
 * and the Glance layout. The toDebugString helpers only format theme colours for the log lines.
 */
package androidx.glance.oneui.template.layout

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Build
import androidx.annotation.DimenRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceTheme
import androidx.glance.LocalGlanceId
import androidx.glance.LocalSize
import androidx.glance.LocalContext as GlanceLocalContext
import androidx.glance.action.Action
import androidx.glance.appwidget.AppWidgetId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.LocalAppWidgetOptions
import androidx.glance.appwidget.getAppWidgetSizeInfo
import androidx.glance.color.ColorProviders
import androidx.glance.color.DayNightColorProvider
import androidx.glance.oneui.common.AppWidgetSize
import androidx.glance.oneui.common.AppWidgetStyle
import androidx.glance.oneui.common.DeviceTypeUtil
import androidx.glance.oneui.common.GlanceLog
import androidx.glance.oneui.common.extractWidgetHost
import androidx.glance.oneui.common.getBindAppWidgetSize
import androidx.glance.oneui.common.getLayoutMode
import androidx.glance.oneui.template.AppWidgetBackground
import androidx.glance.oneui.template.LocalCompositor
import androidx.glance.oneui.template.LocalCornerRadius
import androidx.glance.oneui.template.LocalCompositionDelegator
import androidx.glance.oneui.template.LocalContainerScale
import androidx.glance.oneui.template.LocalDeviceType
import androidx.glance.oneui.template.LocalHostType
import androidx.glance.oneui.template.LocalTemplateState
import androidx.glance.oneui.template.LocalWidgetSize
import androidx.glance.oneui.template.LocalWidgetSizeInfos
import androidx.glance.oneui.template.LocalWidgetStyle
import androidx.glance.oneui.template.Shape
import androidx.glance.oneui.template.TemplateCompositor
import androidx.glance.oneui.template.TemplateState
import androidx.glance.oneui.template.TitleBarData
import androidx.glance.oneui.template.color.defaultColorProviders
import androidx.glance.oneui.template.color.monotoneColorProviders
import androidx.glance.oneui.template.estimatePreviewSize
import androidx.glance.oneui.template.is2x2
import androidx.glance.oneui.template.layout.compose.ComposeTopLevelLayout
import androidx.glance.oneui.template.layout.compose.getContentScale
import androidx.glance.oneui.template.layout.glance.GlanceTopLevelLayout
import androidx.glance.oneui.template.layout.glance.getCornerRadiusSize
import androidx.glance.unit.ColorProvider
import androidx.glance.unit.FixedColorProvider
import androidx.glance.unit.ResourceColorProvider

/**
 * Renders the Glance layout only; under any other compositor it returns before emitting anything.
 * With the colorful style it uses themeColors, or defaultColorProviders when that is null; every
 * other style uses monotoneColorProviders and ignores themeColors. The description, background,
 * action and label pass unchanged to GlanceTopLevelLayout, with null as its fourth argument.
 */
@Composable
fun TopLevelLayout(
    appWidgetDescription: String,
    appWidgetBackground: AppWidgetBackground = AppWidgetBackground.Color(),
    themeColors: ColorProviders? = null,
    data: TitleBarData? = null,
    action: Action? = null,
    appWidgetLabel: String? = null,
    content: @Composable () -> Unit,
) {
    if (LocalCompositor.current != TemplateCompositor.glance) return

    val colors = when (LocalWidgetStyle.current) {
        AppWidgetStyle.colorful -> themeColors ?: defaultColorProviders
        else -> monotoneColorProviders
    }

    GlanceTheme(colors = colors) {
        // Only whether a label exists is logged, not its text; colours are read back from
        // GlanceTheme, so the log shows what the theme actually resolved.
        GlanceLog.i(
            tag = TAG,
            "appWidgetDescription=$appWidgetDescription" +
                ", appWidgetBackground=$appWidgetBackground" +
                ", appWidgetLabel=${appWidgetLabel != null}" +
                ", colors=${GlanceTheme.colors.toDebugString()}",
        )

        GlanceTopLevelLayout(
            appWidgetDescription,
            appWidgetBackground,
            action,
            null,
            appWidgetLabel,
            content,
        )
    }
}

/**
 * Preview entry point that works under either compositor. It reads the widget's options and bound
 * size for appWidgetId, with defaultPreviewSize passed to getBindAppWidgetSize, and exposes them
 * as composition locals along with template state, device type and host type. The layouts below
 * read those locals.
 */
@Composable
fun TopLevelLayout(
    appWidgetId: Int,
    defaultPreviewSize: AppWidgetSize,
    previewDescription: String? = null,
    previewBackground: AppWidgetBackground = AppWidgetBackground.Color(),
    themeColors: ColorProviders? = null,
    data: TitleBarData? = null,
    content: @Composable () -> Unit,
) {
    // Each compositor has its own LocalContext, so this reads the one that matches the current
    // compositor.
    val context = if (LocalCompositor.current == TemplateCompositor.compose) {
        LocalContext.current
    } else {
        GlanceLocalContext.current
    }

    val appWidgetManager = context.getAppWidgetManager()
    val glanceAppWidgetManager = GlanceAppWidgetManager(context)
    val widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId)
    val previewSize =
        appWidgetManager.getBindAppWidgetSize(appWidgetId, defaultPreviewSize)

    // Size info is fetched only for a positive id on API 36 or newer; ids of zero or below, and
    // older platforms, get an empty table.
    val rawSizeInfos =
        if (appWidgetId > 0 && Build.VERSION.SDK_INT >= 36) {
            glanceAppWidgetManager.getAppWidgetSizeInfo(appWidgetId).sizeTable
        } else {
            emptyMap()
        }

    CompositionLocalProvider(
        LocalGlanceId provides AppWidgetId(appWidgetId),
        LocalAppWidgetOptions provides widgetOptions,
        // Sizes outside the supported range fall back to medium
        LocalWidgetSize provides if (previewSize >= AppWidgetSize.tiny && previewSize <= AppWidgetSize.extraLargeLong) {
            previewSize
        } else {
            AppWidgetSize.medium
        },
        LocalWidgetStyle provides AppWidgetStyle.colorful,
        LocalTemplateState provides TemplateState.get(widgetOptions),
        LocalDeviceType provides DeviceTypeUtil.get(context),
        LocalHostType provides widgetOptions.extractWidgetHost(),
        LocalWidgetSizeInfos provides rawSizeInfos,
    ) {
        // Style is fixed to colorful in the providers above, so only themeColors or the defaults
        // apply here, never the monotone colours.
        val colors = themeColors ?: defaultColorProviders

        GlanceTheme(colors = colors) {
            // These two flags come from the TemplateState built from widgetOptions above and are
            // read only for the log line.
            val iconLabelOn = LocalTemplateState.current.iconLabelOn
            val widgetLabelOn = LocalTemplateState.current.widgetLabelOn
            GlanceLog.d(
                tag = "GWT:TopLevelLayout",
                "appWidgetId=$appWidgetId" +
                    ", previewDescription=${previewDescription != null}" +
                    ", previewBackground=$previewBackground" +
                    ", previewSize=${previewSize.toString()}" +
                    ", colors=${GlanceTheme.colors.toDebugString()}" +
                    ", iconLabelOn=$iconLabelOn" +
                    ", widgetLabelOn=$widgetLabelOn",
            )

            // LocalSize is an estimate made from widgetOptions for previewSize; getLayoutMode
            // below reads its width and height, so that call must stay inside this provider.
            CompositionLocalProvider(
                LocalSize provides widgetOptions.estimatePreviewSize(
                    appWidgetSize = previewSize,
                ),
            ) {
                if (LocalCompositor.current == TemplateCompositor.compose) {
                    // An id of -1 skips the lookup and uses previewSize as is. The inner provider
                    // then replaces the clamped LocalWidgetSize from the outer scope, but only for
                    // the Compose layout; the Glance branch keeps the clamped value.
                    val widgetSize = if (appWidgetId == -1) {
                        previewSize
                    } else {
                        widgetOptions.getLayoutMode(
                            context = LocalContext.current,
                            appWidgetId = appWidgetId,
                            width = LocalSize.current.width,
                            height = LocalSize.current.height,
                        )
                    }
                    CompositionLocalProvider(
                        LocalWidgetSize provides widgetSize,
                    ) {
                        ComposeTopLevelLayout(
                            previewDescription = previewDescription,
                            previewBackground = previewBackground,
                            titleBarData = data,
                            content = content,
                        )
                    }
                } else {
                    glancePreview(
                        previewDescription = previewDescription,
                        previewBackground = previewBackground,
                        data = data,
                        content = content,
                    )
                }
            }
        }
    }
}

/**
 * Converts a dimension resource from pixels back to dp using the Glance context.
 * Resources.getDimension returns pixels scaled by screen density, and densityDpi / 160 is that
 * scale; for example 24 px at 480 dpi gives 24 / 3 = 8 dp.
 */
@Composable
private fun dimensionResource(@DimenRes resId: Int): Dp {
    val context = GlanceLocalContext.current
    val density = context.resources.configuration.densityDpi / 160f
    val dimension = context.resources.getDimension(resId)
    return (dimension / density).dp
}

/**
 * The cast is to a non-null type, so it throws if the service lookup returns null.
 */
private fun Context.getAppWidgetManager() =
    getSystemService(Context.APPWIDGET_SERVICE) as AppWidgetManager

/**
 * Returns four radii in the order top-left, top-right, bottom-left, bottom-right. Per-corner
 * resources from the shape are used only when the shape is not Shape.None and the options describe
 * a 2x2 widget. Otherwise the single value from getCornerRadiusSize is repeated for all four
 * corners.
 */
@Composable
private fun getCornerRadius(
    appWidgetBackground: AppWidgetBackground,
): List<Dp> {
    val useSpecifyCornerRadius =
        appWidgetBackground.shape != Shape.None && LocalAppWidgetOptions.current.is2x2()
    return if (useSpecifyCornerRadius) {
        listOf(
            dimensionResource(appWidgetBackground.shape.topLeftRadius),
            dimensionResource(appWidgetBackground.shape.topRightRadius),
            dimensionResource(appWidgetBackground.shape.bottomLeftRadius),
            dimensionResource(appWidgetBackground.shape.bottomRightRadius),
        )
    } else {
        val cornerRadiusSize = getCornerRadiusSize()
        List(4) {
            cornerRadiusSize
        }
    }
}

@Composable
private fun glancePreview(
    previewDescription: String?,
    previewBackground: AppWidgetBackground,
    data: TitleBarData?,
    content: @Composable () -> Unit,
) {
    // With no delegator in the composition nothing is emitted: neither the delegated composition
    // nor the Glance layout.
    LocalCompositionDelegator.current?.let {
        CompositionLocalProvider(
            LocalCornerRadius provides getCornerRadius(previewBackground),
            LocalContainerScale provides getContentScale(LocalAppWidgetOptions.current),
        ) {
            // Run the delegated composition before the glance layout
            it.invoke(null, null) {}
            // A null description becomes an empty string. Action and label are passed as null, and
            // the title bar data goes in the fourth argument.
            GlanceTopLevelLayout(
                previewDescription ?: "",
                previewBackground,
                null,
                data,
                null,
                content,
            )
        }
    }
}

/**
 * Formats a colour as ARGB hex with Integer.toHexString, which drops leading zeros, so opaque
 * white prints ffffffff but fully transparent black prints 0. Day/night providers print both
 * colours, and any other provider type prints []. Resource colours are resolved with the context
 * of the current compositor, which is why this is composable.
 */
@Composable
private fun ColorProvider.toDebugString(): String {
    return when (val colorProvider = this) {
        is FixedColorProvider -> "[fixedColor=${Integer.toHexString(colorProvider.color.toArgb())}]"
        is DayNightColorProvider -> "[day=${Integer.toHexString(colorProvider.day.toArgb())} night=${
            Integer.toHexString(colorProvider.night.toArgb())
        }]"

        is ResourceColorProvider -> {
            val context = if (LocalCompositor.current == TemplateCompositor.compose) {
                LocalContext.current
            } else {
                GlanceLocalContext.current
            }
            "[resColor=${
                Integer.toHexString(colorProvider.getColor(context).toArgb())
            }]"
        }

        else -> "[]"
    }
}

/**
 * Prints twelve of the theme's colour roles in a fixed order for the log lines; it is composable
 * only because resolving resource colours reads a composition local.
 */
@Composable
fun ColorProviders.toDebugString(): String {
    return "ColorProviders(primary=${primary.toDebugString()}" +
        ", onPrimary=${onPrimary.toDebugString()}" +
        ", primaryContainer=${primaryContainer.toDebugString()}" +
        ", onPrimaryContainer=${onPrimaryContainer.toDebugString()}" +
        ", background=${background.toDebugString()}" +
        ", onBackground=${onBackground.toDebugString()}" +
        ", surface=${surface.toDebugString()}" +
        ", onSurface=${onSurface.toDebugString()}" +
        ", surfaceVariant=${surfaceVariant.toDebugString()}" +
        ", onSurfaceVariant=${onSurfaceVariant.toDebugString()}" +
        ", inverseOnSurface=${inverseOnSurface.toDebugString()}" +
        ", inverseSurface=${inverseSurface.toDebugString()}"
}

/**
 * Used by the first TopLevelLayout's log call; the preview overload logs under its own literal
 * tag.
 */
private const val TAG = "GlanceTemplate"
