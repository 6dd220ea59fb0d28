/*
 * Tells whether an EXIF orientation value includes a mirror, gated by a feature flag that is read
 * once when the object is first used.
 */
package com.samsung.android.widget.pictureframe.util

import android.media.ExifInterface

object ExifUtils {
    private val SUPPORT_ORIENTATION_TAG =
        Features.isEnabled(Features.SUPPORT_SEC_MP_ORIENTATION_TAG)

    /**
     * Check if the image is flipped horizontally.
     */
    fun isHorizontalMirror(orientationTag: Int): Boolean {
        // When the flag is off, every tag, mirrored or not, gives false.
        if (SUPPORT_ORIENTATION_TAG) {
            return orientationTag == ExifInterface.ORIENTATION_FLIP_HORIZONTAL ||
                orientationTag == ExifInterface.ORIENTATION_TRANSPOSE ||
                orientationTag == ExifInterface.ORIENTATION_FLIP_VERTICAL ||
                orientationTag == ExifInterface.ORIENTATION_TRANSVERSE
        }
        return false
    }
}
