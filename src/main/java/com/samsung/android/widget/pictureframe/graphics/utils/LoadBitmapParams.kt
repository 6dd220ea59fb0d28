/*
 * Carries what a bitmap load needs (a media item, widget id, position and smart-crop flag) from a
 * chained Builder into an immutable object that copies them once in its constructor.
 */
package com.samsung.android.widget.pictureframe.graphics.utils

import com.samsung.android.widget.pictureframe.data.item.MediaItem

/**
 * mediaItem must be set through setMediaItem before build(), or reading the lateinit property
 * throws.
 */
class LoadBitmapParams(builder: Builder) {
    val mediaItem: MediaItem
    val widgetId: Int
    val position: Int
    /**
     * Kept private and read through supportSmartCrop().
     */
    private val smartCrop: Boolean

    init {
        widgetId = builder.widgetId
        position = builder.position
        mediaItem = builder.mediaItem
        smartCrop = builder.smartCrop
    }

    fun supportSmartCrop(): Boolean {
        return smartCrop
    }

    class Builder {
        /**
         * Fields default to 0 and false, and their private setters mean values change only through
         * the chained methods below.
         */
        var widgetId = 0
            private set
        var position = 0
            private set
        lateinit var mediaItem: MediaItem
            private set
        var smartCrop = false
            private set
        /**
         * Builds a snapshot, so later changes to this builder do not affect the returned params.
         */
        fun build(): LoadBitmapParams {
            return LoadBitmapParams(this)
        }

        fun setPosition(position: Int): Builder {
            this.position = position
            return this
        }

        fun setWidgetId(widgetId: Int): Builder {
            this.widgetId = widgetId
            return this
        }

        fun supportSmartCrop(smartCrop: Boolean): Builder {
            this.smartCrop = smartCrop
            return this
        }

        fun setMediaItem(mediaItem: MediaItem): Builder {
            this.mediaItem = mediaItem
            return this
        }
    }
}
