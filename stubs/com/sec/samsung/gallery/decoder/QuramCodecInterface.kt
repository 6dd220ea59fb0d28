// Stand-in for com.sec.samsung.gallery.decoder.QuramCodecInterface (the device's native image
// codec library and its JNI entry points), which no registry serves. There is no native library
// to load: loadLibrary reports the codec usable and both decodes go to android.graphics.BitmapFactory.
package com.sec.samsung.gallery.decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object QuramCodecInterface {
    fun loadLibrary(): Boolean = true

    fun nativeDecodeFile(filename: String, opts: BitmapFactory.Options): Bitmap? =
        BitmapFactory.decodeFile(filename, opts)

    fun nativeDecodeByteArray(data: ByteArray, offset: Int, length: Int, opts: BitmapFactory.Options): Bitmap? =
        BitmapFactory.decodeByteArray(data, offset, length, opts)
}
