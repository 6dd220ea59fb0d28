/*
 * Renders the welcome layout for a multiple-picture widget, picking a medium or large layout by
 * size. MultipleWelcomeWidget reads the widget's stored state before overwriting it with -3, and
 * it animates only when that old state differed. It then builds a picker-dialog action from the
 * widget id and type. The medium path builds WelcomeWidgetParams from a masked image, a background
 * from getBgShape and title margins. The large path passes the action straight to
 * WelcomeWidgetLargeImpl.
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
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.params.WelcomeWidgetParams
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetStateUtils
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

private val TAG = "MultipleWidgetImpl"

@Composable
fun MultipleWelcomeWidget(context: Context, widget: Widget, size: AppWidgetSize, currentState: Long) {
    // Animate only when the widget was not already showing the welcome state
    val animation = GlanceWidgetStateUtils.getWidgetState(widget.widgetId) != -3
    // Must come after the read above, or the comparison would always see -3 and animation would
    // always be false. For example, a stored 0 gives animation true and stores -3, and the next
    // composition then reads -3 and gives false.
    GlanceWidgetStateUtils.setWidgetState(widget.widgetId, -3)
    val action = GlanceWidgetUtils.getMultipleActionPickerDialog(context, widget.widgetId, widget.type)
    // Only Medium gets the medium layout, and Large and every other size, Small included, fall
    // through to the large layout.
    when (size) {
        AppWidgetSize.Medium -> {
            return MultipleWidgetMedium(context, widget, action, animation, currentState)
        }

        AppWidgetSize.Large -> {
            return MultipleWidgetLarge(context, widget.widgetId, action, animation, currentState)
        }

        else -> {
            return MultipleWidgetLarge(context, widget.widgetId, action, animation, currentState)
        }
    }
}

@Composable
fun MultipleWidgetLarge(
    context: Context,
    widgetId: Int,
    action: Action,
    animation: Boolean,
    currentState: Long
) {
    Log.gi(
        TAG,
        "[${widgetId}] - MultipleWidgetLarge - animation = $animation, currentState = $currentState"
    )
    // The size passed on is always Large, whatever size the caller received.
    WelcomeWidgetLargeImpl(context, action, AppWidgetSize.Large, animation, currentState)
}

@Composable
fun MultipleWidgetMedium(
    context: Context,
    widget: Widget,
    action: Action,
    animation: Boolean,
    currentState: Long
) {
    Log.gi(
        TAG,
        "[${widget.widgetId}" +
                "] - MultipleWidgetMedium - animation = $animation, currentState = $currentState"
    )

    val image = ImageProvider(GlanceWidgetUtils.getOobeMaskingBmp(context, widget))
    // The background choice is left wholly to getBgShape, given the medium size, this widget's
    // bgShape and the empty irregular drawable.
    val background = WidgetUtils.getBgShape(
        AppWidgetSize.Medium,
        widget.bgShape,
        R.drawable.widget_shape_irre_empty_0
    )
    // Uses the homescreen dimensions, with start and end sharing one value so the title is inset
    // equally.
    val modifier = GlanceModifier
        .fillMaxWidth()
        .wrapContentHeight()
        .margin(
            start = R.dimen.homescreen_oobe_medium_title_margin_start,
            end = R.dimen.homescreen_oobe_medium_title_margin_start,
            bottom = R.dimen.homescreen_oobe_description_margin_bottom,
        )
    val params = WelcomeWidgetParams.Builder()
        .setImageProvider(image)
        .setAction(action)
        .setWidgetBackground(background)
        .setAnimation(animation)
        .setTitleModifier(modifier)
        .build()
    WelcomeWidgetMediumImpl(context, params, currentState)
}
