/*
 * Sem-based decoder that first tries small files from memory and then the file path through
 * SemBitmapFactory. It defers to the parent decode when Sem decoding is off, returns null or
 * throws. SemLibHolder.SUPPORT is a process-wide switch shared by both overrides: the first
 * Exception from a Sem call turns it off for good, while Errors are only logged and leave it on.
 * decodeByteArray is also reached from decodeFile's memory path, so a failed Sem byte decode falls
 * to the parent's byte decode before the path decode is tried.
 */
package com.samsung.android.widget.pictureframe.graphics.decoder

import android.graphics.Bitmap
import com.samsung.android.media.SemBitmapFactory
import com.samsung.android.widget.pictureframe.graphics.utils.BitmapOptions
import com.samsung.android.widget.pictureframe.util.Log
import java.io.File

class ImageDecoderSem150Impl : ImageDecoderSemImpl() {

    override fun decodeFile(path: String, options: BitmapOptions): Bitmap?{

        if (SemLibHolder.SUPPORT) {
            try {
                val file = File(path)
                val fileLength = file.length().toInt()
                // For example, a 3 MiB file is read into memory. An 8 MiB file with
                // inPreferredJavaHeap set also enters this branch, but readByteArray returns null
                // for it, so the path decode below runs anyway.
                if (options.inPreferredJavaHeap || fileLength < 5 * 1024 * 1024) {
                    val byte = readByteArray(file)
                    if (byte != null && byte.isNotEmpty()) {
                        // The decode length is the file length, not the buffer size.
                        val bitmap = decodeByteArray(byte, 0, fileLength, options)
                        if (bitmap != null) {
                            return bitmap
                        } else {
                            Log.e("ImageDecoderSem150Impl", "decodeFile(heap) failed $options")
                        }
                    }
                }

                val bitmap = SemBitmapFactory.decodeFile(path, options)
                if (bitmap != null) {
                    return bitmap
                }
            } catch (e: Exception) {
                // Turning SUPPORT off here also disables decodeByteArray and every later call on
                // any instance.
                SemLibHolder.SUPPORT = false
                Log.e("ImageDecoderSem150Impl", "decodeFile failed. e=${e.message}")
            } catch (e: Error) {
                Log.e("ImageDecoderSem150Impl", "decodeFile failed. e=${e.message}")
            }
        }
        return super.decodeFile(path, options)
    }

    override fun decodeByteArray(data: ByteArray, offset: Int, length: Int, options: BitmapOptions): Bitmap? {
        if (SemLibHolder.SUPPORT) {
            try {
                val bitmap = SemBitmapFactory.decodeByteArray(data, offset, length, options)
                if (bitmap != null) {
                    return bitmap
                }
            } catch (e: Exception) {
                SemLibHolder.SUPPORT = false
                Log.e("ImageDecoderSem150Impl", "decodeByteArray failed. e=${e.message}")
            } catch (e: Error) {
                Log.e("ImageDecoderSem150Impl", "decodeByteArray failed. e=${e.message}")
            }
        }
        return super.decodeByteArray(data, offset, length, options)
    }

    companion object

    object SemLibHolder {
        var SUPPORT = true
    }
}
