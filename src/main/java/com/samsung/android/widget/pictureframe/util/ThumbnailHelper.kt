/*
 * Chooses video thumbnail pixel sizes from width and height using two stateless functions.
 */
package com.samsung.android.widget.pictureframe.util

object ThumbnailHelper {
    /**
     * Works on the longer side. 1440 gives 720 and 1280 gives 640. Other sizes above 960 are
     * capped at 960, for example 1920x1080 gives 960.
     */
    fun getVideoDecodingSize(width: Int, height: Int): Int {
        val decodingSize = maxOf(width, height)
        return when (decodingSize) {
            1440 -> 720
            1280 -> 640
            in 961..Int.MAX_VALUE -> 960
            else -> decodingSize
        }
    }

    /**
     * Tiers by pixel count. Portrait orientation raises the size, for example a 2560x1440 portrait
     * video gives 720.
     */
    fun getVideoMaxSize(width: Int, height: Int): Int {
        val videoResolution = width * height
        return when {
            videoResolution > 3840 * 2160 -> 912
            videoResolution > 1920 * 1080 -> if (height > width) 720 else 640
            videoResolution == 1920 * 1080 -> 640
            maxOf(width, height) >= 1280 && height > width -> 640
            else -> 512
        }
    }
}
