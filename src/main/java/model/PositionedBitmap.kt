package model

import android.graphics.Bitmap

/**
 * A decoded bitmap with the list position it was decoded for.
 */
data class PositionedBitmap(
    val position: Int,
    val bitmap: Bitmap
)
