package com.samsung.android.widget.pictureframe.graphics

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils

import com.samsung.android.widget.pictureframe.util.Log
import com.sec.samsung.gallery.decoder.QuramCodecInterface

object QuramBitmapFactory {

    private const val TAG = "QuramBitmapFactory"

    var isEnabled = false
        private set

    init {
        // Runs once on first access; every decode returns null while the native library is not
        // loaded.
        isEnabled = QuramCodecInterface.loadLibrary()
    }

    /**
     * @see BitmapFactory.decodeFile
     */
    fun decodeFile(filename: String, opts: BitmapFactory.Options): Bitmap? {
        var bitmap: Bitmap? = null

        if (!isEnabled || TextUtils.isEmpty(filename)) {
            return null
        }

        try {
            // Non-positive sample sizes become 1, meaning no downsampling; this writes into the
            // caller's opts.
            if (opts.inSampleSize <= 0) {
                opts.inSampleSize = 1
            }
            bitmap = QuramCodecInterface.nativeDecodeFile(filename, opts)
        } catch (e: UnsatisfiedLinkError) {
            // Native codec unavailable: disable it for later calls
            isEnabled = false
            Log.e(TAG, "decodeFile failed")
        }

        return bitmap
    }

    /**
     * @see BitmapFactory.decodeByteArray
     */
    fun decodeByteArray(
        data: ByteArray, offset: Int, length: Int,
        opts: BitmapFactory.Options
    ): Bitmap? {
        var bitmap: Bitmap? = null

        // Rejects a non-positive length, or a range running past the end of data, before
        // reaching native code.
        if (!isEnabled || length <= 0 || offset > data.size - length) {
            return null
        }

        try {
            if (opts.inSampleSize <= 0) {
                opts.inSampleSize = 1
            }
            bitmap = QuramCodecInterface.nativeDecodeByteArray(data, offset, length, opts)
        } catch (e: UnsatisfiedLinkError) {
            // Native codec unavailable: disable it for later calls
            isEnabled = false
            Log.e(TAG, "decodeByteArray failed")
        }

        return bitmap
    }
}
