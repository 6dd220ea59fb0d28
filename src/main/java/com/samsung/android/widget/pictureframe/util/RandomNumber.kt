/*
 * Holds a single clock-seeded Random for the app; nextInt returns a value from 0 to bound minus 1.
 */
package com.samsung.android.widget.pictureframe.util

import java.util.Random

object RandomNumber {

    fun nextInt(bound: Int): Int {
        return sRandom.nextInt(bound)
    }

    private val sRandom = Random(System.currentTimeMillis())
}
