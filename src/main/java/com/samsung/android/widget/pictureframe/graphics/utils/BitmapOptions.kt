/*
 * Reads an image file's header at construction to fill size and MIME type, then turns the same
 * options into a full decode of a mutable ARGB_8888 bitmap; setters return this for chaining.
 */
package com.samsung.android.widget.pictureframe.graphics.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class BitmapOptions(path: String) : BitmapFactory.Options() {
    /**
     * get inPreferredHeifCodec
     *
     * @return inPreferredHeifCodec
     */
    var inPreferredHeifCodec = false
        private set
    /**
     * get inPreferredJavaHeap
     *
     * @return inPreferredJavaHeap
     */
    var inPreferredJavaHeap = false
        private set
    /**
     * get inPreferredQuramCodec
     *
     * @return inPreferredQuramCodec
     */
    var inPreferredQuramCodec = false
        private set

    init {
        // With this set, decodeFile allocates no pixels and only fills the out fields;
        // setDecodable must follow, or a later decode with these options returns no bitmap.
        this.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, this)
        this.setDecodable()
    }

    fun setDecodable(): BitmapOptions {
        inJustDecodeBounds = false
        inMutable = true
        inPreferredConfig = Bitmap.Config.ARGB_8888
        return this
    }

    fun setPreferredHeif(heifCodec: Boolean): BitmapOptions {
        inPreferredHeifCodec = heifCodec
        return this
    }

    override fun toString(): String {
        return ("BitmapOptions{" + this.outMimeType + "," + this.outWidth + "," + this.outHeight
                + ":" + this.inSampleSize + "," + this.inJustDecodeBounds
                + ":" + (this.inBitmap != null) + "}")
    }
}
