/*
 * Renders the app name as centered, semibold 16dp text in the no-permission title color, with an
 * optional fade-in.
 */
package com.samsung.android.widget.pictureframe.glance.impl

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.appwidget.animation.RemoteAnimation
import androidx.glance.oneui.template.TextData
import androidx.glance.oneui.template.component.TemplateText
import androidx.glance.text.FontFamily
import androidx.glance.text.FontWeight
import androidx.glance.text.TextAlign
import androidx.glance.unit.ColorProvider
import com.samsung.android.widget.pictureframe.R

class ViewNoPermissionWidgetTextLambda(private val animation: Boolean) {
    @Composable
    operator fun invoke() {
        // No maxLines is set here, unlike the two-line "tap to enable" variants, so the TextData
        // default applies.
        TemplateText(
            TextData(
                text = R.string.app_name,
                textColor = ColorProvider(R.color.homescreen_no_permission_title),
                fontFamily = FontFamily.Sec,
                textAlign = TextAlign.Center,
                animation = if (animation) RemoteAnimation.PropertyAnimation(R.animator.glance_fade_in) else null
            ), 16.dp, fontWeight = FontWeight.SemiBold
        )
    }
}
