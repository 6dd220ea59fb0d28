/*
 * Read-only values copied from a chainable Builder when build() passes the Builder to the
 * constructor. Each setter returns the Builder, so calls can be chained before build().
 */
package com.samsung.android.widget.pictureframe.glance.params

import com.samsung.android.widget.pictureframe.data.item.MediaItem

class ActionViewParams(builder: Builder) {
    val widgetId: Int = builder.widgetId
    val position: Int = builder.position
    /**
     * The Builder's mediaItem is lateinit, so build() throws UninitializedPropertyAccessException
     * if setMediaItem was never called.
     */
    val mediaItem: MediaItem = builder.mediaItem
    val bucketIds: String? = builder.bucketIds

    class Builder {
        /**
         * widgetId and position default to 0, and bucketIds to null, when their setters are
         * skipped.
         */
        var widgetId = 0
            private set
        var position = 0
            private set
        lateinit var mediaItem: MediaItem
        var bucketIds: String? = null
            private set

        fun build(): ActionViewParams = ActionViewParams(this)

        fun setWidgetId(widgetId: Int) =
            apply { this.widgetId = widgetId }

        fun setPosition(position: Int) =
            apply { this.position = position }

        fun setMediaItem(mediaItem: MediaItem) =
            apply { this.mediaItem = mediaItem }

        fun setBucketIds(bucketIds: String?) =
            apply { this.bucketIds = bucketIds }
    }
}
