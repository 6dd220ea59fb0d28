/*
 * Holds the settings for a welcome widget. They are gathered on a chainable Builder, and build()
 * hands that Builder to the constructor, where each val reads its current value once; later
 * changes to the Builder do not reach an instance that is already built.
 */
package com.samsung.android.widget.pictureframe.glance.params

import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.action.Action
import androidx.glance.oneui.template.AppWidgetBackground

class WelcomeWidgetParams(builder: Builder) {
    /**
     * action, imageProvider and titleModifier come from lateinit Builder properties, so build()
     * throws UninitializedPropertyAccessException unless setAction, setImageProvider and
     * setTitleModifier have all run first.
     */
    val action: Action = builder.action
    val animation: Boolean = builder.animation
    val widgetBackground: AppWidgetBackground = builder.widgetBackground
    val imageProvider: ImageProvider = builder.imageProvider
    val titleModifier: GlanceModifier = builder.titleModifier
    private val maxLine: Int = builder.maxLine

    class Builder {
        lateinit var action: Action
        /**
         * animation defaults to false and widgetBackground to AppWidgetBackground.Transparent when
         * their setters are not called.
         */
        var animation: Boolean = false
            private set
        var widgetBackground: AppWidgetBackground = AppWidgetBackground.Transparent
            private set
        lateinit var imageProvider: ImageProvider
        lateinit var titleModifier: GlanceModifier
        var maxLine: Int = 1
            private set

        fun build(): WelcomeWidgetParams = WelcomeWidgetParams(this)

        fun setAction(action: Action) =
            apply { this.action = action }

        fun setAnimation(animation: Boolean) =
            apply { this.animation = animation }

        fun setWidgetBackground(widgetBackground: AppWidgetBackground) =
            apply { this.widgetBackground = widgetBackground }

        fun setImageProvider(imageProvider: ImageProvider) =
            apply { this.imageProvider = imageProvider }

        fun setTitleModifier(titleModifier: GlanceModifier) =
            apply { this.titleModifier = titleModifier }
    }
}
