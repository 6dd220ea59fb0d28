/*
 * Content provider whose only working operations are insert and dump; query, getType, update and
 * delete return null or 0 without touching data. insert acts only for a caller whose package name
 * matches the retail package. It stores a path per listed widget in Pref, then rebuilds each
 * widget on a background coroutine. dump hands the writer to DataDumpHelper and turns any
 * exception into one error line.
 */
package com.samsung.android.widget.pictureframe.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils

import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.glance.helper.WidgetHelper
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Pref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.FileDescriptor
import java.io.PrintWriter

/**
 * Provider that lets the retail app set per-widget image paths and dumps widget data
 */
class DataProvider : ContentProvider() {
    private val TAG = "DataProvider"
    /**
     * Package name that allowUseGalleryProvider requires of the caller before insert changes
     * anything.
     */
    private val RETAIL_APP_PKG = "com.samsung.rms.retailagent.global"

    override fun onCreate(): Boolean {
        return false
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        Log.i(TAG, "insert callingPackage = $callingPackage")
        if (allowUseGalleryProvider(callingPackage, context)) {
            // A missing widgetIds value becomes an empty string, which split turns into one empty
            // id, so key "retail_path_" is saved and its rebuild is skipped as a non-number; "3,7"
            // yields ids 3 and 7.
            val widgetIds = (values?.getAsString("widgetIds") ?: "").split(",")
            Log.i(TAG, "insert# widgetIds size = ${widgetIds.size}")
            widgetIds.forEach {
                val path = values?.getAsString("retail_path_$it") ?: ""
                Log.i(TAG, "insert# path=$path")
                // The path is stored before the coroutine starts, and an absent value is saved as
                // an empty string.
                Pref.saveState("retail_path_$it", path)
                // Each id gets its own IO coroutine in a new scope not tied to the provider, so
                // insert returns null before the widgets are rebuilt.
                CoroutineScope(Dispatchers.IO).launch {
                    val widget = LocalDbUtils.getWidget(it.toIntOrNull() ?: return@launch)
                    context?.let { context ->
                        WidgetHelper.buildAndUpdateWidget(context, widget)
                    }
                }
            }
        }
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        return 0
    }

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        return 0
    }

    override fun dump(fd: FileDescriptor?, writer: PrintWriter?, args: Array<out String>?) {
        // Without a writer or context nothing is printed.
        if (writer == null || context == null) return
        try {
            DataDumpHelper.dumpLog(writer)
        } catch (ex: Exception) {
            writer?.println("${"dump failed e="}${ex.message}")
        }
    }

    fun allowUseGalleryProvider(callingPackage: String?, context: Context?): Boolean {
        // isEmpty rejects both null and "", which is what the !! below relies on.
        if (TextUtils.isEmpty(callingPackage) || context == null) return false

        // Only the package name from getPackageInfo decides the result; any exception, such as the
        // package not being installed, is logged and yields false.
        try {
            with(
                context.packageManager.getPackageInfo(
                    callingPackage!!,
                    PackageManager.GET_SIGNING_CERTIFICATES,
                ),
            ) { return packageName == RETAIL_APP_PKG }
        } catch (e: Exception) {
            Log.i(TAG, "checkSignature: fail $e")
            return false
        }
    }
}
