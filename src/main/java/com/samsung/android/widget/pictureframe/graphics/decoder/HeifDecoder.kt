/*
 * Decodes image files into bitmaps through one codec, built on first use, that prefers the
 * platform SemBitmapFactory and falls back to stock BitmapFactory. decodeFile forwards to
 * CodecHolder.sInstance, which is initialized when the holder object is first accessed. create
 * returns SemHeifCodec when the flag is set and construction does not throw; otherwise it returns
 * a plain HeifCodec. SemHeifCodec retries with the base BitmapFactory decode whenever its own
 * decode throws or yields null.
 */
package com.samsung.android.widget.pictureframe.graphics.decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.samsung.android.media.SemBitmapFactory
import com.samsung.android.widget.pictureframe.util.Log

object HeifDecoder {
    val SYSTEM_HEIF_CODEC = true

    fun decodeFile(path: String, options: BitmapFactory.Options?): Bitmap? {
        return CodecHolder.sInstance.decodeFile(path, options)
    }

    object CodecHolder {
        /**
         * Built once, so a failed SemHeifCodec construction is never retried and the plain codec
         * is used from then on.
         */
        val sInstance = create()

        private fun create(): HeifCodec {
            if (SYSTEM_HEIF_CODEC) {
                try {
                    return SemHeifCodec()
                } catch (e: Exception) {
                    Log.e("HeifDecoder", "create failed e=${e.message}")
                } catch (e: Error) {
                    Log.e("HeifDecoder", "create failed e=${e.message}")
                }
            }
            return HeifCodec()
        }
    }

    open class HeifCodec {
        /**
         * This is the runtime class name, so logs from an instance of the subclass, including
         * those from the base init block, carry "SemHeifCodec".
         */
        val TAG: String = javaClass.simpleName

        init {
            Log.v(TAG, "construct")
        }

        open fun decodeFile(path: String, options: BitmapFactory.Options?): Bitmap? {
            return BitmapFactory.decodeFile(path, options)
        }
    }

    class SemHeifCodec : HeifCodec() {
        override fun decodeFile(path: String, options: BitmapFactory.Options?): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                bitmap = SemBitmapFactory.decodeFile(path, options)
            } catch (e: Exception) {
                Log.e(TAG, "decodeFile  failed e=${e.message}")
            } catch (e: Error) {
                Log.e(TAG, "decodeFile  failed e=${e.message}")
            }
            // A null result and a caught throw both lead here, and the same options are passed
            // unchanged to the stock decode.
            if (bitmap == null) {
                Log.w(TAG, "decodeFile failed. use aosp")
                bitmap = super.decodeFile(path, options)
            }
            return bitmap
        }
    }
}
