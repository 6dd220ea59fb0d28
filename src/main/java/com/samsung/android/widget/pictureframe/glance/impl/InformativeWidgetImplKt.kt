/*
 * Renders the welcome layout for an informative picture-frame widget, chosen by size.
 * InformativeWelcomeWidget stores state -3 for the widget and builds a picker-launch action. It
 * then hands both to a small or a medium layout. The medium path packs an image, a leaf-or-plain
 * background and title margins into WelcomeWidgetParams for WelcomeWidgetMediumImpl. Animation is
 * passed as false on every path here.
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
import androidx.glance.oneui.template.Shape
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.params.WelcomeWidgetParams
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetStateUtils
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

private val TAG = "InformativeWidgetImpl"

@Composable
fun InformativeWelcomeWidget(context: Context, widget: Widget, size: AppWidgetSize, currentState: Long) {
    // Written on each composition without reading the previous state first, so nothing in this
    // file depends on the old value.
    GlanceWidgetStateUtils.setWidgetState(widget.widgetId, -3)
    val action = GlanceWidgetUtils.getInformativeActionLaunchPickerDialog(context, widget.widgetId)
    // Small goes to WelcomeWidgetSmall, and every other size, Large included, gets the medium
    // layout.
    if (size == AppWidgetSize.Small) {
        WelcomeWidgetSmall(context, widget.widgetId, action, false, currentState)
    } else if (size == AppWidgetSize.Medium) {
        InformativeWelcomeWidgetMedium(context, widget, action, false, currentState)
    } else {
        InformativeWelcomeWidgetMedium(context, widget, action, false, currentState)
    }
}

@Composable
fun InformativeWelcomeWidgetMedium(
    context: Context,
    widget: Widget,
    action: Action,
    animation: Boolean,
    currentState: Long
) {
    Log.gi(
        TAG,
        "[${widget.widgetId}" +
                "] - WelcomeWidgetMedium - animation = $animation, currentState = $currentState"
    )

    val image = ImageProvider(GlanceWidgetUtils.getOobeMaskingBmp(context, widget))
    // When showLeafShape accepts the medium size with this bgShape, the gradient drawable gets a
    // leaf outline: bgShape 4 gives LeftLeaf and any other accepted value gives RightLeaf.
    // Otherwise the background is a plain color with no shape.
    val background = if (WidgetUtils.showLeafShape(AppWidgetSize.Medium, widget.bgShape)) {
        AppWidgetBackground.Gradient(
            R.drawable.widget_shape_irre_empty_0,
            if (widget.bgShape == 4) Shape.LeftLeaf else Shape.RightLeaf
        )
    } else {
        AppWidgetBackground.Color(
            Shape.None
        )
    }
    // The title spans the full width and takes its content's height, and start and end share one
    // dimension so the inset is equal on both sides.
    val modifier = GlanceModifier
        .fillMaxWidth()
        .wrapContentHeight()
        .margin(
            start = R.dimen.informative_oobe_medium_title_margin_start,
            end = R.dimen.informative_oobe_medium_title_margin_start,
            bottom = R.dimen.informative_oobe_medium_title_margin_bottom,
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
