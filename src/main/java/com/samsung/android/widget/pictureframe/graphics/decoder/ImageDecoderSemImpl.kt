/*
 * Picks a preferred native codec for each decode and falls back to the parent decoder. Each
 * override tries its codec first and returns that bitmap when it is non-null. On null or on a
 * throw, it calls super with the same arguments.
 */
package com.samsung.android.widget.pictureframe.graphics.decoder

import android.graphics.Bitmap
import com.samsung.android.widget.pictureframe.graphics.QuramBitmapFactory
import com.samsung.android.widget.pictureframe.graphics.utils.BitmapOptions
import com.samsung.android.widget.pictureframe.util.Log

/**
 * Uses the platform HEIF codec for options that prefer it and the Quram codec for options that
 * prefer that one; everything else, and every null result, goes to the AOSP decoder.
 */
open class ImageDecoderSemImpl : ImageDecoderImpl() {

    /**
     * HEIF is checked before Quram, so options that prefer both use only the HEIF codec.
     */
    override fun decodeFile(path: String, options: BitmapOptions): Bitmap? {
        try {
            if (options.inPreferredHeifCodec) {
                HeifDecoder.decodeFile(path, options)?.let { return it }
            } else if (options.inPreferredQuramCodec) {
                QuramBitmapFactory.decodeFile(path, options)?.let { return it }
            }
        } catch (e: Exception) {
            // Errors are caught as well as exceptions, so a codec that fails either way still
            // reaches the fallback below.
            Log.e("ImageDecoderSemImpl", "decodeFile failed. e=${e.message}")
        } catch (e: Error) {
            Log.e("ImageDecoderSemImpl", "decodeFile failed. e=${e.message}")
        }
        return super.decodeFile(path, options)
    }

    override fun decodeByteArray(data: ByteArray, offset: Int, length: Int, options: BitmapOptions): Bitmap? {
        try {
            // Byte arrays have no HEIF path, and only the Quram preference changes what is tried
            // first.
            if (options.inPreferredQuramCodec) {
                QuramBitmapFactory.decodeByteArray(data, offset, length, options)?.let { return it }
            }
        } catch (e: Exception) {
            Log.e("ImageDecoderSemImpl", "decodeByteArray failed. e=${e.message}")
        } catch (e: Error) {
            Log.e("ImageDecoderSemImpl", "decodeByteArray failed. e=${e.message}")
        }
        return super.decodeByteArray(data, offset, length, options)
    }
}
