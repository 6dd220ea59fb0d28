/*
 * Converts megabytes to bytes, so 4 gives 4194304, and Int overflows from 2048 upward.
 */
package com.samsung.android.widget.pictureframe.util

fun Int.toMB(): Int = this * 1024 * 1024
