/*
 * Renders the welcome layout of the home-screen widget, with one layout per widget size.
 * HomeWelcomeWidget reads the widget's stored state, overwrites it with -3 and builds the
 * picker-dialog action. It then hands both to the size-specific composable. Large and ExtraLarge
 * share one implementation, while Medium first packs a masked image, background shape and title
 * margins into WelcomeWidgetParams. WelcomeWidgetTitleDescription draws the title and a two-line
 * description, both fading in only when asked to.
 */
package com.samsung.android.widget.pictureframe.glance.impl

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.action.Action
import androidx.glance.appwidget.animation.RemoteAnimation
import androidx.glance.appwidget.margin
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.wrapContentHeight
import androidx.glance.oneui.common.AppWidgetSize
import androidx.glance.oneui.template.TextData
import androidx.glance.oneui.template.component.TemplateText
import androidx.glance.text.ComplexUnit
import androidx.glance.text.FontFamily
import androidx.glance.text.FontWeight
import androidx.glance.text.Sec
import androidx.glance.text.SemiBold
import androidx.glance.unit.ColorProvider
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.params.WelcomeWidgetParams
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetStateUtils
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

private const val TAG = "HomeWidgetImpl"

@Composable
fun HomeWelcomeWidget(context: Context, widget: Widget, size: AppWidgetSize, currentState: Long) {
    val widgetId = widget.widgetId
    // Animate only when the widget was not already showing the welcome state (-3)
    val animation = (GlanceWidgetStateUtils.getWidgetState(widgetId) != -3)
    // The state is written right after it is read, so a later recomposition of the same widget
    // finds -3 and draws without animation. Swapping these two lines would make the check always
    // see -3 and never animate.
    GlanceWidgetStateUtils.setWidgetState(widgetId, -3)
    // One action is built here and passed to every size branch, so each layout opens the same
    // picker dialog for this widgetId.
    val action = GlanceWidgetUtils.getHomeActionLaunchPickerDialog(context, widgetId)
    // Any size other than Small, Medium or Large falls to the else branch and gets the ExtraLarge
    // layout.
    when (size) {
        AppWidgetSize.Small -> {
            WelcomeWidgetSmall(context, widgetId, action, animation, currentState)
        }
        AppWidgetSize.Medium -> {
            // Medium is the only branch given the whole Widget, because it needs the widget's
            // bgShape and the masking bitmap built from it.
            WelcomeWidgetMedium(context, widget, action, animation, currentState)
        }
        AppWidgetSize.Large -> {
            WelcomeWidgetLarge(context, widgetId, action, animation, currentState)
        }
        else -> {
            WelcomeWidgetExtraLarge(context, widgetId, action, animation, currentState)
        }
    }
}

@Composable
fun WelcomeWidgetExtraLarge(
    context: Context, widgetId: Int, action: Action, animation: Boolean, currrentState: Long
) {
    Log.gi(TAG,"[$widgetId] - WelcomeWidgetExtraLarge - animation = $animation, currentState = $currrentState")
    // This differs from WelcomeWidgetLarge only in the AppWidgetSize passed to the shared
    // implementation.
    WelcomeWidgetLargeImpl(context, action, AppWidgetSize.ExtraLarge, animation, currrentState)
}

@Composable
fun WelcomeWidgetLarge(
    context: Context, widgetId: Int, action: Action, animation: Boolean, currrentState: Long
) {
    Log.gi(TAG,"[$widgetId] - WelcomeWidgetLarge - animation = $animation, currentState = $currrentState")
    WelcomeWidgetLargeImpl(context, action, AppWidgetSize.Large, animation, currrentState)
}

@Composable
fun WelcomeWidgetMedium(context: Context, widget: Widget, action: Action, animation: Boolean, currentState: Long) {
    val widgetId = widget.widgetId
    Log.gi(TAG, "[$widgetId] - WelcomeWidgetMedium - animation = $animation, currentState = $currentState")
    // The masking bitmap is built from this specific widget and then wrapped as an ImageProvider
    // for the params.
    val mask = GlanceWidgetUtils.getOobeMaskingBmp(context, widget)
    val imgProvider = ImageProvider(mask)
    val bgShape = WidgetUtils.getBgShape(AppWidgetSize.Medium, widget.bgShape, R.drawable.widget_shape_irre_empty_0)
    val titleModifier = GlanceModifier
        .fillMaxWidth()
        .wrapContentHeight()
        .margin(R.dimen.homescreen_oobe_medium_title_margin_start, 0, R.dimen.homescreen_oobe_medium_title_margin_start,
            R.dimen.homescreen_oobe_description_margin_bottom)
    val params = WelcomeWidgetParams.Builder()
        .setImageProvider(imgProvider)
        .setAction(action)
        .setWidgetBackground(bgShape)
        .setAnimation(animation)
        .setTitleModifier(titleModifier)
        .build()
    // The builder gathers the image, action, background, animation flag and title modifier into
    // one object, so the Medium implementation takes only params and the state.
    WelcomeWidgetMediumImpl(context, params, currentState)
}

@Composable
fun WelcomeWidgetTitleDescription(
    maxLines : Int,
    animation : Boolean
) {
    val titleText = R.string.get_started
    val textColor = ColorProvider(R.color.color_title_oobe_black)
    val fontFamily = FontFamily.Sec

    // When animation is false, anim stays null and the title shows at once without the fade-in
    // animator.
    val anim = if (animation) {
        RemoteAnimation.PropertyAnimation(R.animator.glance_fade_in)
    } else null

    TemplateText(
        TextData(titleText,
            textColor,
            fontFamily = fontFamily,
            maxLines = maxLines,
            animation = anim),
        R.dimen.homescreen_oobe_title_size,
        ComplexUnit.DP,
        FontWeight.SemiBold,
    )

    val description = R.string.oobe_description
    val descriptionTextColor = ColorProvider(R.color.color_title_oobe_black)
    val descriptionFontFamily = FontFamily.Sec
    val descriptionAnim = if (animation) {
        RemoteAnimation.PropertyAnimation(R.animator.glance_fade_in)
    } else null

    // The description is capped at 2 lines, whereas the title above uses the maxLines given by the
    // caller.
    TemplateText(
        TextData(description,
            descriptionTextColor,
            fontFamily = descriptionFontFamily,
            maxLines = 2,
            animation = descriptionAnim),
        R.dimen.homescreen_oobe_description_size,
        ComplexUnit.DP,
        FontWeight.Normal,
    )
}
