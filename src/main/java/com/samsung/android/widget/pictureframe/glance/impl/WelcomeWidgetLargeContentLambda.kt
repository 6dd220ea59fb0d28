/*
 * Builds the large welcome widget as two stacked layers: a template background image chosen by
 * widget size, and over it a full-size column with the gallery icon at the top start and the title
 * and description pushed to the bottom. The animation flag is captured at construction. It decides
 * whether the background fades in, and it is also forwarded to the icon and text composables.
 */
package com.samsung.android.widget.pictureframe.glance.impl

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.appwidget.animation.RemoteAnimation
import androidx.glance.appwidget.margin
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.wrapContentSize
import androidx.glance.layout.wrapContentWidth
import androidx.glance.oneui.template.ImageData
import androidx.glance.oneui.template.ImageType
import androidx.glance.oneui.template.component.TemplateImage
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetUtils

/**
 * Wrapper lambda used as content for [WelcomeWidgetLargeImpl].
 */
internal class WelcomeWidgetLargeContentLambda(
    private val appWidgetSize: Int,
    private val animation: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Emitted first so the column emitted after it is drawn on top; the background resource
        // comes from GlanceWidgetUtils, keyed by appWidgetSize.
        TemplateImage(
            image =
                ImageData(
                    imageProvider =
                        ImageProvider(
                            GlanceWidgetUtils.getHomeWelcomeWidgetBackgroundRes(
                                appWidgetSize,
                            ),
                        ),
                    imageType = ImageType.Image,
                    animation =
                        if (animation) {
                            // When animation is false the image gets null instead of the fade-in
                            // animator and appears without animating.
                            RemoteAnimation.PropertyAnimation(R.animator.glance_fade_in)
                        } else {
                            null
                        },
                ),
            0,
        )
        // Filling the whole widget lets the inner column's fillMaxHeight and bottom alignment
        // reach the widget's bottom edge.
        Column(modifier = GlanceModifier.fillMaxSize()) {
            Row(
                modifier =
                    GlanceModifier.wrapContentSize().margin(
                        start = R.dimen.homescreen_oobe_large_icon_margin_start,
                        top = R.dimen.homescreen_oobe_large_icon_margin_start,
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircleGalleryIcon(
                    R.dimen.homescreen_oobe_large_icon_size,
                    animation = animation,
                )
            }
            // fillMaxHeight with Alignment.Bottom pushes the title block to the bottom of the
            // space left below the icon row, while wrapContentWidth keeps the block only as wide
            // as its content.
            Column(
                modifier =
                    GlanceModifier
                        .fillMaxHeight()
                        .wrapContentWidth()
                        .margin(
                            start = R.dimen.homescreen_oobe_medium_title_margin_start,
                            end = R.dimen.homescreen_oobe_medium_title_margin_start,
                            bottom = R.dimen.homescreen_oobe_description_margin_bottom,
                        ),
                verticalAlignment = Alignment.Bottom,
            ) {
                WelcomeWidgetTitleDescription(1, animation)
            }
        }
    }
}
