package com.samsung.android.widget.pictureframe.util

import android.content.Context

import com.samsung.android.widget.pictureframe.R

object AppResources {
    /**
     * Must be assigned before any color getter runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sAppContext: Context

    var appContext: Context
        get() = sAppContext
        set(context) {
            sAppContext = context
        }

    /**
     * Unknown values, including 0, fall back to white.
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
