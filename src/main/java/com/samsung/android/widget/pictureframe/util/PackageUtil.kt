/*
 * Reads package state from PackageManager: the version code of any package, and two checks on the
 * gallery package, one of its meta-data feature string and one of its enabled flag. Failures in
 * the gallery checks end up as false rather than being thrown.
 */
package com.samsung.android.widget.pictureframe.util

import android.content.Context
import android.content.pm.PackageManager

object PackageUtil {
    fun getPackageVersion(packageName: String): Long {
        // Relies on AppResources.appContext being set, not on a caller's context.
        val packageManager = AppResources.appContext.packageManager
        val packageInfo = packageManager?.getPackageInfo(packageName, 0)
        // Falls back to 0 only when the manager or the package info is null.
        return packageInfo?.longVersionCode ?: 0L
    }

    fun isFeatureViewStoryEnabled(context: Context): Boolean {
        try {
            val info = context.packageManager.getApplicationInfo(
                "com.sec.android.gallery3d", PackageManager.GET_META_DATA)
            // Returns true only when the features string contains "view-story-detail". Missing
            // meta-data, a missing key or any exception gives false.
            info.metaData?.let { metaData ->
                val features = metaData.getString("com.sec.android.gallery3d.features", null)
                Log.d(TAG, "com.sec.android.gallery3d.features = $features")
                if (features != null && features.contains("view-story-detail")) {
                    return true
                }
            }
            return false
        } catch (e: Exception) {
            Log.e(TAG, "getApplicationInfo failed : ${e.message}")
            return false
        }
    }

    fun isGalleryEnabled(context: Context): Boolean {
        return try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                "com.sec.android.gallery3d", PackageManager.ApplicationInfoFlags.of(0))
            applicationInfo.enabled
        } catch (e: PackageManager.NameNotFoundException) {
            Log.i(TAG, "isGalleryEnabled NameNotFoundException")
            false
        }
    }

    private const val TAG = "PackageUtil"
}
