/*
 * Renders the start-aligned, semibold "tap to enable" prompt for the no-permission widget, on at
 * most two lines.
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

class NoPermissionWidgetTextLambda(private val animation: Boolean) {
    @Composable
    operator fun invoke() {
        // Uses 16dp where the complication variant uses 13dp; the color, line limit, alignment and
        // optional fade-in are the same.
        TemplateText(
            TextData(
                text = R.string.tap_to_enable,
                textColor = ColorProvider(R.color.homescreen_no_permission_title),
                fontFamily = FontFamily.Sec,
                maxLines = 2,
                textAlign = TextAlign.Start,
                animation = if (animation) RemoteAnimation.PropertyAnimation(R.animator.glance_fade_in) else null
            ), 16.dp, fontWeight = FontWeight.SemiBold
        )
    }
}
