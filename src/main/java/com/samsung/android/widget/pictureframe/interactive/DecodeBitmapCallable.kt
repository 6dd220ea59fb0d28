/*
 * Decodes one media item's thumbnail on a worker thread and tags the bitmap with the list position
 * it came from, so results collected out of order can be matched to their slot. A missing item or
 * a failed decode falls back to the default bitmap.
 */
package com.samsung.android.widget.pictureframe.interactive

import android.content.Context
import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.graphics.BitmapUtils
import com.samsung.android.widget.pictureframe.graphics.utils.LoadBitmapParams
import model.PositionedBitmap
import java.util.concurrent.Callable

class DecodeBitmapCallable(private val context: Context, private val wId: Int,
                           private val position: Int,
                           private val mediaItem: MediaItem?): Callable<PositionedBitmap> {
    override fun call(): PositionedBitmap {
        // A null item skips the decode step entirely and still returns a result for this position.
        mediaItem ?: return PositionedBitmap(position, BitmapUtils.getDefaultBitmap(context))
        // Smart crop is enabled and the widget id is passed along with the item, so the decode can
        // depend on the widget as well as the media.
        val bitmapParams = LoadBitmapParams.Builder()
            .setWidgetId(wId)
            .setMediaItem(mediaItem)
            .supportSmartCrop(true)
            .build()
        // A failed decode also falls back to the default bitmap.
        return PositionedBitmap(position, BitmapUtils.getThumbnail(context, bitmapParams)
            ?: BitmapUtils.getDefaultBitmap(context))

    }
}
