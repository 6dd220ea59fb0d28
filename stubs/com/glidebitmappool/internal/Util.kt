// Stand-in for com.glidebitmappool.internal.Util (helpers of the bitmap pool), which no registry
// serves. canUseForInBitmap applies the platform's rule for BitmapFactory.Options.inBitmap: the
// candidate must be mutable, and the decoded (sampled) image must fit in its allocation.
package com.glidebitmappool.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object Util {
    fun canUseForInBitmap(candidate: Bitmap, targetOptions: BitmapFactory.Options): Boolean {
        if (!candidate.isMutable) return false
        val sampleSize = maxOf(targetOptions.inSampleSize, 1)
        val width = (targetOptions.outWidth + sampleSize - 1) / sampleSize
        val height = (targetOptions.outHeight + sampleSize - 1) / sampleSize
        return width.toLong() * height * bytesPerPixel(candidate.config) <= candidate.allocationByteCount
    }

    private fun bytesPerPixel(config: Bitmap.Config?): Int = when (config) {
        Bitmap.Config.ALPHA_8 -> 1
        Bitmap.Config.RGB_565, Bitmap.Config.ARGB_4444 -> 2
        Bitmap.Config.RGBA_F16 -> 8
        else -> 4
    }
}
