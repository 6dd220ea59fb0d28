/*
 * Holds the application Context in a process-wide singleton and resolves frame background colors
 * from it. setAppContext must run before any getter, because reading the lateinit field earlier
 * throws.
 */
package com.samsung.android.widget.pictureframe.util

import android.content.Context

import com.samsung.android.widget.pictureframe.R

object AppResources {
    private lateinit var sAppContext: Context

    // Read both as a property and through getAppContext(); the getter's JVM name keeps the two
    // apart.
    val appContext: Context
        @JvmName("appContext") get() = sAppContext

    fun getAppContext(): Context = sAppContext

    fun setAppContext(context: Context) {
        sAppContext = context
    }

    /**
     * Maps 1 to white and 2 to black, and any other value, such as 0, falls back to white.
     */
    fun getBgColor(bgColor: Int): Int {
        return when (bgColor) {
            1 -> bgWhiteColor
            2 -> bgBlackColor
            else -> bgWhiteColor
        }
    }

    private val bgWhiteColor get() = sAppContext.getColor(R.color.frame_background_white_color)
    private val bgBlackColor get() = sAppContext.getColor(R.color.frame_background_black_color)
}
