/*
 * Composables for the brief welcome state. BriefWelcomeWidget sets the widget's state to -3,
 * builds the brief picker-dialog action and picks a layout by size. BriefWelcomeWidgetMedium
 * assembles WelcomeWidgetParams around a fixed start image and hands them, with currentState, to
 * WelcomeWidgetMediumImpl. On the path from BriefWelcomeWidget, animation is always off.
 */
package com.samsung.android.widget.pictureframe.glance.impl

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.action.Action
import androidx.glance.appwidget.margin
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.wrapContentHeight
import androidx.glance.oneui.common.AppWidgetSize
import androidx.glance.oneui.template.AppWidgetBackground

import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.glance.params.WelcomeWidgetParams
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetStateUtils
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetUtils
import com.samsung.android.widget.pictureframe.util.Log

private const val TAG = "ComplicationWidgetImpl"

@Composable
fun BriefWelcomeWidget(
    context: Context,
    widgetId: Int,
    widgetSize: AppWidgetSize,
    currentState: Long
) {
    Log.gi(TAG, "[$widgetId] - BriefWelcomeWidget")
    // The state is written on every composition, before any layout is chosen.
    GlanceWidgetStateUtils.setWidgetState(widgetId, -3)
    val action = GlanceWidgetUtils.getBriefActionLaunchPickerDialog(context, widgetId)
    // Small uses the shared WelcomeWidgetSmall. Medium and every other size, including Large,
    // share the brief medium layout, and both paths pass animation as false.
    when (widgetSize) {
        AppWidgetSize.Small -> {
            WelcomeWidgetSmall(
                context, widgetId, action, false,
                currentState
            )
        }

        AppWidgetSize.Medium -> {
            BriefWelcomeWidgetMedium(
                context, widgetId, action = action, animation = false,
                currentState = currentState
            )
        }

        else -> {
            BriefWelcomeWidgetMedium(
                context, widgetId, action = action, animation = false,
                currentState = currentState
            )
        }
    }
}

@Composable
fun BriefWelcomeWidgetMedium(
    context: Context,
    widgetId: Int,
    action: Action,
    animation: Boolean,
    currentState: Long
) {
    Log.gi(
        TAG,
        "[$widgetId] - BriefWelcomeWidgetMedium - animation = $animation, " +
                "currentState = $currentState"
    )
    // The title spans the full width, with start and end margins both taken from the start-margin
    // dimension, plus a bottom margin.
    val titleModifier = GlanceModifier.fillMaxWidth()
        .wrapContentHeight()
        .margin(
            start = R.dimen.homescreen_oobe_medium_title_margin_start,
            end = R.dimen.homescreen_oobe_medium_title_margin_start,
            bottom = R.dimen.homescreen_oobe_description_margin_bottom
        )
    // The image, transparent background and given action are fixed into the params, while
    // currentState goes to the medium implementation separately.
    val welcomeWidgetParams = WelcomeWidgetParams.Builder()
        .setImageProvider(ImageProvider(R.drawable.oobe_2x2_start_rec))
        .setAction(action)
        .setWidgetBackground(AppWidgetBackground.Transparent)
        .setAnimation(animation)
        .setTitleModifier(titleModifier)
        .build()
    WelcomeWidgetMediumImpl(context, welcomeWidgetParams, currentState)
}
