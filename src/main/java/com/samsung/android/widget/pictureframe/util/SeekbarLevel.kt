package com.samsung.android.widget.pictureframe.util

/**
 * Exposes one shared array of three seekbar level values.
 */
object SeekbarLevel {
    val SEEKBAR_VALUE = intArrayOf(50, 75, 100)
}
