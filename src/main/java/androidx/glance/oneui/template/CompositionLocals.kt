package androidx.glance.oneui.template

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceComposable
import androidx.glance.oneui.common.AppWidgetHostType
import androidx.glance.oneui.common.AppWidgetSize
import androidx.glance.oneui.common.AppWidgetStyle
import androidx.glance.oneui.common.DeviceType
import androidx.glance.oneui.common.PreviewMode
import androidx.glance.oneui.common.appwidgetsize.AppWidgetSizeInfo
import androidx.glance.oneui.common.appwidgetsize.SpanSize
import androidx.glance.oneui.template.preview.PreviewGlanceState

/** Default delegator content; unset unless provided. */
private val content: (@GlanceComposable
@Composable
(PreviewMode?, ViewSizeMode?, @Composable () -> Unit) -> Unit)? =
    null

/** Accesses the [DeviceType] that this template is running on. */
val LocalDeviceType: ProvidableCompositionLocal<DeviceType> =
    staticCompositionLocalOf<DeviceType> { DeviceType.Phone }

/** Accesses the [AppWidgetHostType] that this template is running on. */
val LocalHostType: ProvidableCompositionLocal<AppWidgetHostType> =
    staticCompositionLocalOf<AppWidgetHostType> { AppWidgetHostType.Unknown }

/** Accesses how the content is being composed by [TemplateRoot]. */
val LocalCompositor: ProvidableCompositionLocal<TemplateCompositor> =
    staticCompositionLocalOf<TemplateCompositor> { TemplateCompositor.compose }

/** Accesses the [AppWidgetSize] that this template is running on. */
val LocalWidgetSize: ProvidableCompositionLocal<AppWidgetSize> =
    staticCompositionLocalOf<AppWidgetSize> { AppWidgetSize.Unknown }

/** Accesses the [AppWidgetStyle] that this template is running on. */
val LocalWidgetStyle: ProvidableCompositionLocal<AppWidgetStyle> =
    staticCompositionLocalOf<AppWidgetStyle> { AppWidgetStyle.Colorful }

/** Accesses the [TemplateState] that holds information about the current state of the template. */
internal val LocalTemplateState: ProvidableCompositionLocal<TemplateState> =
    staticCompositionLocalOf<TemplateState> { TemplateState(false) }

/** Accesses the widget corner radii, all zero by default. */
val LocalCornerRadius: ProvidableCompositionLocal<List<Dp>> =
    staticCompositionLocalOf<List<Dp>> { listOf(0.dp, 0.dp, 0.dp, 0.dp) }

/** Accesses the scale factor of the container, 1 by default. */
val LocalContainerScale: ProvidableCompositionLocal<Float> =
    staticCompositionLocalOf<Float> { 1.0f }

/** Accesses the delegator content of [TemplateRoot]. */
internal val LocalCompositionDelegator:
    ProvidableCompositionLocal<
        (@GlanceComposable
        @Composable
        (PreviewMode?, ViewSizeMode?, @Composable () -> Unit) -> Unit)?
    > =
    staticCompositionLocalOf<
        (@GlanceComposable
        @Composable
        (PreviewMode?, ViewSizeMode?, @Composable () -> Unit) -> Unit)?
    > { content }

/** Accesses preview mode settings. */
val LocalPreviewMode: ProvidableCompositionLocal<PreviewMode> =
    staticCompositionLocalOf<PreviewMode> { PreviewMode.Default }

/** Accesses the size of the area to composite. */
val LocalAreaSize: ProvidableCompositionLocal<DpSize> =
    staticCompositionLocalOf<DpSize> { DpSize(0.dp, 0.dp) }

/** Accesses map of all supported [AppWidgetSizeInfo]. */
val LocalWidgetSizeInfos: ProvidableCompositionLocal<Map<SpanSize, AppWidgetSizeInfo>> =
    staticCompositionLocalOf<Map<SpanSize, AppWidgetSizeInfo>> { emptyMap() }

/** Accesses the preview state holder. */
val LocalPreviewState: ProvidableCompositionLocal<PreviewGlanceState?> =
    staticCompositionLocalOf<PreviewGlanceState?> { null }
