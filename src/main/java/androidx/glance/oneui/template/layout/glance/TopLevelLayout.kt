/*
 * Builds the outermost widget container: a full-size, described, optionally clickable widget
 * background, with the caller's content inside a debug box. The AppWidgetBackground variant picks
 * the fill, and enableCornerRadius decides whether that fill follows the rounded shape. When
 * rounding is off, adjustCornerRadiusIfNeeded may still set a corner radius. It uses the
 * composition delegator and host type, taking the radius from the widget size or from the system
 * dimension.
 */
package androidx.glance.oneui.template.layout.glance

import android.R
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalRealDataPreviewMode
import androidx.glance.action.Action
import androidx.glance.appwidget.LocalAppWidgetOptions
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.appwidget.backgroundTint
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.shapeBackground
import androidx.glance.appwidget.tag
import androidx.glance.background
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.oneui.common.AppWidgetHostType
import androidx.glance.oneui.common.AppWidgetSize
import androidx.glance.oneui.template.AppWidgetBackground
import androidx.glance.oneui.template.LocalCompositionDelegator
import androidx.glance.oneui.template.LocalHostType
import androidx.glance.oneui.template.LocalPreviewState
import androidx.glance.oneui.template.LocalWidgetSize
import androidx.glance.oneui.template.R as TemplateR
import androidx.glance.oneui.template.Shape
import androidx.glance.oneui.template.TitleBarData
import androidx.glance.oneui.template.is2x2
import androidx.glance.oneui.template.layout.CommonDimensions
import androidx.glance.oneui.template.utils.Debug
import androidx.glance.oneui.template.utils.contentDescription
import androidx.glance.oneui.template.utils.maybeClickable

@Composable
internal fun GlanceTopLevelLayout(
    appWidgetDescription : String,
    appWidgetBackground: AppWidgetBackground,
    onClick: Action? = null,
    data: TitleBarData? = null,
    appWidgetLabel: String? = null,
    content: @Composable () -> Unit,
) {
    // With no click action the ripple is removed and the override is 0. With an action, the
    // dim-effect drawable replaces the ripple.
    val debuggedModifier =
        GlanceModifier
            .maybeClickable(
                action = onClick,
                removeRipple = onClick == null,
                overrideRipple = if (onClick != null) TemplateR.drawable.sesl_glance_dim_effect else 0,
            )
            .contentDescription(appWidgetDescription)
            .appWidgetBackground()
            .fillMaxSize()
            .tag(-385875968, appWidgetLabel)

    // Since && binds tighter than ||, this is true only for a non-None shape when the widget
    // options are 2x2, or when a preview state exists and the size is exactly Medium.
    val enableCornerRadius =
        appWidgetBackground.shape != Shape.None &&
            (LocalAppWidgetOptions.current.is2x2() ||
                LocalPreviewState.current != null && LocalWidgetSize.current == AppWidgetSize.Medium)

    // Composables drawn behind the content inside the debug box.
    var shapeContent: (@Composable () -> Unit)? = null
    var fillContent: (@Composable () -> Unit)? = null

    val debugBoxModifier = when (appWidgetBackground) {
        is AppWidgetBackground.Color -> {
            // With rounding on, the theme background color is drawn through the shape resource.
            // Otherwise it is a plain background with the tint cleared.
            if (enableCornerRadius) {
                debuggedModifier.shapeBackground(appWidgetBackground.shape.resId, GlanceTheme.colors.background)
            } else {
                debuggedModifier.background(GlanceTheme.colors.background).backgroundTint(null)
            }
        }

        is AppWidgetBackground.Gradient -> {
            // The gradient itself always goes on the box modifier below. The rounded shape is
            // added only as a separate layer inside the content.
            if (enableCornerRadius) {
                // The rounded shape is drawn by a zero-height spacer inside the content.
                shapeContent = {
                    Spacer(
                        GlanceModifier
                            .fillMaxWidth()
                            .height(0.dp)
                            .shapeBackground(appWidgetBackground.shape.resId)
                    )
                }
            }
            debuggedModifier.shapeBackground(appWidgetBackground.resId)
        }
        else -> debuggedModifier.background(Color.Transparent).backgroundTint(null)
    }

    // The corner adjustment is applied after the background modifier chosen above. The debug text
    // is "Real" only in real-data preview mode.
    Debug.debugBox(
        debugBoxModifier.adjustCornerRadiusIfNeeded(enableCornerRadius),
        debugText = if (LocalRealDataPreviewMode.current) "Real" else null,
    ) {
        shapeContent?.invoke()
        fillContent?.invoke()
        content()
    }
}

@Composable
private fun GlanceModifier.adjustCornerRadiusIfNeeded(enableCornerRadius: Boolean): GlanceModifier {
    return when {
        // Order matters: a composition delegator with rounding off takes the size-based radius,
        // even on an Unknown host. Only without that case does an Unknown host get the platform's
        // background radius dimension (R is android.R here).
        LocalCompositionDelegator.current != null && !enableCornerRadius -> cornerRadius(getCornerRadiusSize())
        LocalHostType.current == AppWidgetHostType.Unknown -> cornerRadius(R.dimen.system_app_widget_background_radius)
        else -> this
    }
}

@Composable
fun getCornerRadiusSize(): Dp {
    // Sizes that compare below Medium get maxAppWidgetCornerRadius (200.dp). Medium and larger get
    // 24.dp.
    return if (LocalWidgetSize.current < AppWidgetSize.Medium) CommonDimensions.maxAppWidgetCornerRadius else 24.dp
}
