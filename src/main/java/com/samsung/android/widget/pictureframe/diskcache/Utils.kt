/*
 * Wraps two Android calls in one internal object: whether primary external storage is removable,
 * and the app's external cache directory, which may be null.
 */
package com.samsung.android.widget.pictureframe.diskcache

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment

import java.io.File

internal object Utils
{
    @SuppressLint("NewApi")
    fun isExternalStorageRemovable() = Environment.isExternalStorageRemovable()

    @SuppressLint("NewApi")
    fun getExternalCacheDir(context: Context): File? = context.externalCacheDir
}
