/*
 * Base decoder that wraps BitmapFactory file and byte-array decodes, turning any thrown Exception
 * or Error into a logged null. readByteArray lets subclasses decode small files from memory
 * instead. It reads files under 5 MiB into a buffer taken from one SharedByteBufferPool held in
 * the companion. Every instance therefore shares that pool, and recycle clears it for all of them.
 */
package com.samsung.android.widget.pictureframe.graphics.decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.samsung.android.widget.pictureframe.graphics.utils.BitmapOptions
import com.samsung.android.widget.pictureframe.graphics.utils.SharedByteBufferPool
import com.samsung.android.widget.pictureframe.util.Log
import java.io.File
import java.io.FileInputStream

open class ImageDecoderImpl {
    init {
        Log.d("ImageDecoderImpl", "construct")
    }

    fun recycle() {
        sBufferPool.clear()
    }

    open fun decodeFile(path: String, options: BitmapOptions): Bitmap? {
        try {
            return BitmapFactory.decodeFile(path, options)
        } catch (e: Exception) {
            Log.e("ImageDecoderImpl", "decodeFile failed. e=${e.message}")
        } catch (e: Error) {
            Log.e("ImageDecoderImpl", "decodeFile failed. e=${e.message}")
        }
        return null
    }

    open fun decodeByteArray(data: ByteArray, offset: Int, length: Int, options: BitmapOptions): Bitmap? {
        try {
            return BitmapFactory.decodeByteArray(data, offset, length, options)
        } catch (e: Exception) {
            Log.e("ImageDecoderImpl", "decodeByteArray failed. e=${e.message}")
        } catch (e: Error) {
            Log.e("ImageDecoderImpl", "decodeByteArray failed. e=${e.message}")
        }
        return null
    }

    fun readByteArray(file: File): ByteArray? {
        val fileSize = file.length()
        // Files of 5 * 1024 * 1024 = 5,242,880 bytes or more return null without being opened,
        // which also keeps the toInt conversion below in range. A missing file reports length 0,
        // so it passes this check; opening it then throws, which is caught and yields null.
        if (fileSize < 5 * 1024 * 1024) {
            try {
                FileInputStream(file).use { fis ->
                    val fileLength = fileSize.toInt()
                    // Callers should decode using the file length rather than the array size, as
                    // Sem150 does.
                    val data = sBufferPool.getByteBuffer(fileLength)
                    fis.read(data, 0, fileLength)
                    return data
                }
            } catch (e: Exception) {
                Log.e("ImageDecoderImpl", "readByteArray failed. e=${e.message}")
            } catch (e: Error) {
                Log.e("ImageDecoderImpl", "readByteArray failed. e=${e.message}")
            }
        }
        return null
    }

    companion object {
        // shared buffer for reading image files smaller than 5M
        private val sBufferPool = SharedByteBufferPool(5 * 1024 * 1024)
    }
}
