/*
 * Draws the small welcome widget: a template background image from WelcomeWidgetParams, then a
 * single title string over it inside a box placed by the params' title modifier. When the params'
 * animation flag is set, the image and the text each get the same fade-in animator resource.
 * Otherwise both are static.
 */
package com.samsung.android.widget.pictureframe.glance.impl

import androidx.compose.runtime.Composable
import androidx.glance.appwidget.animation.RemoteAnimation
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.oneui.template.ImageData
import androidx.glance.oneui.template.ImageType
import androidx.glance.oneui.template.TextData
import androidx.glance.oneui.template.TextType
import androidx.glance.oneui.template.component.TemplateImage
import androidx.glance.oneui.template.component.TemplateText
import androidx.glance.text.FontFamily
import androidx.glance.text.FontWeight
import androidx.glance.text.TextPercentData
import androidx.glance.unit.ColorProvider
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.glance.params.WelcomeWidgetParams

/**
 * Wrapper lambda used as content for [WelcomeWidgetSmallImpl].
 */
internal class WelcomeWidgetSmallContentLambda(
    private val welcomeWidgetParams: WelcomeWidgetParams,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Emitted before the box so the title text renders above the image.
        TemplateImage(
            image =
                ImageData(
                    imageProvider = welcomeWidgetParams.imageProvider,
                    imageType = ImageType.Image,
                    animation =
                        if (welcomeWidgetParams.animation) {
                            // The image and the text each build their own PropertyAnimation from
                            // the same animator resource, so both use the fade-in only when
                            // animation is true.
                            RemoteAnimation.PropertyAnimation(R.animator.glance_fade_in)
                        } else {
                            null
                        },
                    keepColor = true,
                ),
            0,
        )
        Box(
            modifier = welcomeWidgetParams.titleModifier,
            contentAlignment = Alignment.CenterStart,
        ) {
            // The size is given as TextPercentData rather than a fixed size, with largePercent
            // 0.34f and the category returned by TextType.title.covertToCategory(). It is drawn in
            // SemiBold weight with the sec font family.
            TemplateText(
                text =
                    TextData(
                        res = R.string.start,
                        colorProvider = ColorProvider(R.color.color_title_oobe_white),
                        fontFamily = FontFamily.sec,
                        animation =
                            if (welcomeWidgetParams.animation) {
                                RemoteAnimation.PropertyAnimation(R.animator.glance_fade_in)
                            } else {
                                null
                            },
                    ),
                textSize =
                    TextPercentData(
                        largePercent = 0.34f,
                        type = TextType.title.covertToCategory(),
                    ),
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
