/*
 * Routes file decodes through one ImageDecoderImpl variant, chosen when the object is loaded,
 * adding tracing and logging around each call. init picks the plain, Sem150 or Sem variant from
 * Features flags, and falls back to the plain one if any check throws. decodeFile handles
 * bounds-only requests itself, attaches a pooled bitmap for reuse, then caps the result with
 * resizeForMaxBitmapSize. decodePriorityFile skips the pool and the resize on its first try, and
 * retries with stock BitmapFactory if that returns null. clear empties the byte buffer pool shared
 * by the chosen decoder.
 */
package com.samsung.android.widget.pictureframe.graphics.decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Trace
import com.samsung.android.widget.pictureframe.graphics.BitmapUtils
import com.samsung.android.widget.pictureframe.graphics.utils.BitmapOptions
import com.samsung.android.widget.pictureframe.util.Features
import com.samsung.android.widget.pictureframe.util.Log

object ImageDecoder {
    private val ANDROID_GTE_POS = true
    private val sImageDecoder = init()

    fun decodeFile(pathName: String, options: BitmapOptions): Bitmap? {
        // Bounds-only requests go straight to BitmapFactory because only the option out-fields are
        // wanted, and the method returns null even on success.
        if (options.inJustDecodeBounds) {
            BitmapFactory.decodeFile(pathName, options)
            return null
        }
        var bitmap: Bitmap? = null
        try {
            Trace.beginSection("decodeFile")
            // ANDROID_GTE_POS is a constant true, so the pool step always runs on this path.
            if (ANDROID_GTE_POS) {
                BitmapUtils.applyBitmapPool(options)
            }
            bitmap = sImageDecoder.decodeFile(pathName, options)
            // A non-null result may be replaced by a resized bitmap, while a null one is only
            // logged and returned as null.
            bitmap?.let {
                bitmap = BitmapUtils.resizeForMaxBitmapSize(it)
            } ?: run {
                Log.e("ImageDecoder", "decodeFile failed. $options, $pathName")
            }
        } catch (e: Exception) {
            Log.e("ImageDecoder", "decodeFile failed. $options, $pathName e=${e.message}")
            return null;
        } finally {
            Trace.endSection()
        }

        return bitmap;
    }

    fun decodePriorityFile(pathName: String, options: BitmapOptions): Bitmap? {
        try {
            Trace.beginSection("decodeFile")
            var bitmap = sImageDecoder.decodeFile(pathName, options)
            if (bitmap == null) {
                // The pool is applied only on the retry, and only when the caller set no inBitmap,
                // so a caller-supplied reuse target is kept.
                if (options.inBitmap == null) {
                    BitmapUtils.applyBitmapPool(options)
                }
                bitmap = BitmapFactory.decodeFile(pathName, options)
            }
            return bitmap
        } catch (e: Exception) {
            Log.e("ImageDecoder", "decodeFile failed. e=${e.message}");
            return null
        } finally {
            Trace.endSection()
        }
    }

    fun clear() {
        sImageDecoder.recycle()
    }

    fun init():ImageDecoderImpl {
        try {
            // Order matters: the aosp flag wins over the platform flags, and UOS selects Sem150
            // only when SEP_LITE is off.
            if (Features.aospCodecDecoding) {
                return ImageDecoderImpl()
            } else if (Features.isEnabled(Features.IS_BOS)) {
                return ImageDecoderSem150Impl()
            } else if (Features.isEnabled(Features.IS_UOS) && !Features.isEnabled(Features.IS_SEP_LITE)){
                return ImageDecoderSem150Impl()
            } else {
                return ImageDecoderSemImpl()
            }
        } catch (e: Exception) {
            Log.e("ImageDecoder", "init failed. e=${e.message}")
        } catch (e: Error) {
            Log.e("ImageDecoder", "init failed. e=${e.message}")
        }
        return ImageDecoderImpl()
    }
}
