// Stand-in for the device vendor's com.samsung.android.media.SemBitmapFactory (the platform's
// image decoder with the vendor's formats), which no registry serves. It decodes with
// android.graphics.BitmapFactory, which reads the formats this platform supports.
package com.samsung.android.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object SemBitmapFactory {
    fun decodeFile(pathName: String, opts: BitmapFactory.Options?): Bitmap? =
        BitmapFactory.decodeFile(pathName, opts)

    fun decodeByteArray(data: ByteArray, offset: Int, length: Int, opts: BitmapFactory.Options?): Bitmap? =
        BitmapFactory.decodeByteArray(data, offset, length, opts)
}
