/*
 * Renders the centered, one-line caption for the empty-widget state, which EmptyWidgetColumnLambda
 * places inside its margined box.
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

/**
 * The flag is fixed at construction, so switching between animated and static output takes a new
 * instance.
 */
class EmptyWidgetTextLambda(private val animation: Boolean) {
    @Composable
    operator fun invoke() {
        // The fade-in animator is attached only when the flag is true; maxLines = 1 limits the
        // 12dp, normal-weight caption to a single line.
        TemplateText(
            TextData(
                text = R.string.tap_to_add_images,
                textColor = ColorProvider(R.color.empty_text_view_color),
                textAlign = TextAlign.Center,
                fontFamily = FontFamily.Sec,
                maxLines = 1,
                animation = if (animation) RemoteAnimation.PropertyAnimation(R.animator.glance_fade_in) else null
            ), fontSize = 12.dp, fontWeight = FontWeight.Normal
        )
    }
}
