/*
 * Bundles what a picture widget view needs: the current bitmap, an optional previous bitmap, the
 * Widget entity, a size, a story title, an action and an animation flag. Values are collected on a
 * chainable Builder and copied into read-only fields when build() passes the Builder to the
 * constructor.
 */
package com.samsung.android.widget.pictureframe.glance.params

import android.graphics.Bitmap
import androidx.glance.action.Action
import androidx.glance.oneui.common.AppWidgetSize
import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.database.entity.Widget

class WidgetViewParams(builder: Builder) {
    /**
     * action stays null unless setAction is called, and setAction itself accepts only a non-null
     * Action.
     */
    val action: Action? = builder.action
    val prevBitmap: Bitmap? = builder.prevBitmap
    /**
     * bitmap, widget and mediaItem are lateinit in the Builder, so build() throws
     * UninitializedPropertyAccessException if any of their setters was skipped.
     */
    val bitmap: Bitmap = builder.bitmap
    val widget: Widget = builder.widget
    private val mediaItem: MediaItem = builder.mediaItem
    /**
     * Defaults to AppWidgetSize.unknown when setWidgetSize is not called.
     */
    val widgetSize: AppWidgetSize = builder.widgetSize
    private val animation: Boolean = builder.animation
    val storyTitle: String? = builder.storyTitle

    /**
     * The animation flag is private, so callers read it only through this method; it is false
     * unless setAnimation(true) ran.
     */
    fun enableAnimation(): Boolean {
        return animation
    }

    class Builder {
        lateinit var mediaItem: MediaItem
        var action: Action? = null
            private set
        var animation = false
            private set
        var prevBitmap: Bitmap? = null
            private set
        lateinit var bitmap: Bitmap
        lateinit var widget: Widget
        var storyTitle: String? = null
            private set
        var widgetSize = AppWidgetSize.unknown
            private set

        fun build(): WidgetViewParams = WidgetViewParams(this)

        fun setMediaItem(mediaItem: MediaItem) =
            apply { this.mediaItem = mediaItem }

        fun setAction(action: Action) =
            apply { this.action = action }

        fun setAnimation(animation: Boolean) =
            apply { this.animation = animation }

        fun setPrevBitmap(prevBitmap: Bitmap?) =
            apply { this.prevBitmap = prevBitmap }

        fun setBitmap(bitmap: Bitmap) =
            apply { this.bitmap = bitmap }

        fun setWidget(widget: Widget) =
            apply { this.widget = widget }

        fun setStoryTitle(storyTitle: String?) =
            apply { this.storyTitle = storyTitle }

        fun setWidgetSize(widgetSize: AppWidgetSize) =
            apply { this.widgetSize = widgetSize }
    }
}
