/*
 * Decodes up to four media items in parallel, starting at a given position and wrapping past the
 * end of the list. It collects the results into a map from list position to bitmap and passes that
 * map on to the listener. Each instance creates its own four-thread pool and shuts it down at the
 * end of call, so an instance is meant for one run.
 */
package com.samsung.android.widget.pictureframe.interactive

import android.content.Context
import android.graphics.Bitmap
import com.samsung.android.widget.pictureframe.concurrent.BaseTask
import com.samsung.android.widget.pictureframe.data.dataset.MediaData
import model.PositionedBitmap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class DecodeBitmapTask(private val listener: IOnDataFetched, private val context: Context, private val wId: Int,
                       private val position: Int,private val mediaData: MediaData
)
    : BaseTask() {

    interface IOnDataFetched {
        fun decodeDone(result: HashMap<Int, Bitmap>)
    }
    private val IMAGES_SIZE = 4
    private val CORE_THREAD = 4
    private val executorService: ExecutorService =
        Executors.newFixedThreadPool(CORE_THREAD)

    override fun call(): HashMap<Int, Bitmap> {
        val bitmapMap = HashMap<Int, Bitmap>()
        try {
            val positions = ArrayList<Future<PositionedBitmap>>()
            // Example: with position 3 and five items, positions 3, 4, 0 and 1 are decoded; with
            // two items, positions 0, 1, 0 and 1 are decoded and the map ends with two entries.
            for (index in 0 until IMAGES_SIZE) {
                // wraps around to the start of the media list
                val pos = (position + index) % mediaData.size()
                val future = executorService.submit(
                    DecodeBitmapCallable(
                        context,
                        wId,
                        pos,
                        mediaData.getMediaItem(pos)
                    )
                )
                positions.add(future)
            }
            // Futures are read in submission order, and each get blocks until that decode
            // finishes. A repeated position overwrites the earlier entry with the same value.
            val iterator: Iterator<Future<PositionedBitmap>> = positions.iterator()
            while (iterator.hasNext()) {
                val future: Future<PositionedBitmap> = iterator.next()
                bitmapMap[future.get().position] = future.get().bitmap
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Shutdown lets already submitted decodes finish but rejects new ones. A second call
            // on the same instance therefore fails at submit and returns an empty map.
            executorService.shutdown()
        }
        return bitmapMap
    }

    /**
     * Hands the map to the listener unchanged.
     */
    override fun decodeDone(result: HashMap<Int, Bitmap>) {
        listener.decodeDone(result)
    }
}
