/*
 * Hands out reusable bitmaps from the Glide bitmap pool, either attached to decode options as
 * inBitmap or returned directly. Every pool access goes through a one-permit semaphore tried for
 * 10 ms. If the permit can't be had or the pool throws, the code logs and carries on without a
 * pooled bitmap, so callers never block or fail here.
 */
package com.samsung.android.widget.pictureframe.graphics.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.glidebitmappool.GlideBitmapPool
import com.glidebitmappool.internal.Util
import com.samsung.android.widget.pictureframe.data.item.MimeType
import com.samsung.android.widget.pictureframe.util.Log
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil

object BitmapPool {
    private val LOCK = Semaphore(1)
    private val sRefCount: AtomicInteger = AtomicInteger(0)
    /**
     * True for non-positive dimensions, such as those left by a failed bounds decode, or for
     * dimensions at or above a fixed upper bound.
     */
    private fun hasInvalidSize(options: BitmapFactory.Options): Boolean {
        return (options.outWidth <= 0 || options.outHeight <= 0
                || options.outWidth >= 268435455 || options.outHeight >= 268435455)
    }

    fun applyBitmapPool(options: BitmapFactory.Options) {
        // Skips reuse for invalid sizes, hardware configs and raw MIME types, leaving inBitmap
        // unset.
        if (hasInvalidSize(options) || options.inPreferredConfig == Bitmap.Config.HARDWARE
            || options.outConfig == Bitmap.Config.HARDWARE
            || MimeType.isRaw(options.outMimeType)
        ) {
            return
        }
        try {
            var bmp: Bitmap? = null
            if (LOCK.tryAcquire(10, TimeUnit.MILLISECONDS)) {
                try {
                    // The requested size is the sampled output size, rounded up: 1001x750 with
                    // inSampleSize 2 asks for 501x375.
                    bmp = GlideBitmapPool.getBitmap(
                        ceil(1.0 * options.outWidth / options.inSampleSize).toInt(),
                        ceil(1.0 * options.outHeight / options.inSampleSize).toInt(),
                        options.outConfig
                    )
                } finally {
                    LOCK.release()
                }
            } else {
                Log.w("BitmapPool", "applyBitmapPool failed. lock")
            }
            // The pooled bitmap is attached only if the library's check says it fits these
            // options.
            if (bmp != null && Util.canUseForInBitmap(bmp, options)) {
                options.inBitmap = bmp
                if (bmp.rowBytes > 1000000) {
                    Log.e("BitmapPool", "too big bitmap")
                }
            }
        } catch (e: Exception) {
            Log.w(
                "BitmapPool", "applyBitmapPool failed. "
                        + options.outWidth + "x" + options.outHeight + "/" + options.inSampleSize, e
            )
        }
    }

    fun clearMemory() {
        GlideBitmapPool.clearMemory()
    }

    fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        // Hardware configs bypass the pool and get a new ARGB_8888 bitmap instead.
        if (config == Bitmap.Config.HARDWARE) {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        try {
            if (LOCK.tryAcquire(10, TimeUnit.MILLISECONDS)) {
                try {
                    return GlideBitmapPool.getBitmap(width, height, config)
                } finally {
                    LOCK.release()
                }
            }
            Log.w("BitmapPool", "get failed. lock")
        } catch (e: Exception) {
            Log.e("BitmapPool", "get failed {$width,$height,$config}", e)
        }
        // Reached on lock timeout or pool error; this allocates a new bitmap outside the pool.
        return Bitmap.createBitmap(width, height, config)
    }

    fun trimMemory(level: Int) {
        GlideBitmapPool.trimMemory(level)
    }
}
