/*
 * Checks the app's runtime media permissions against one required list that is fixed when the
 * object is first loaded. getDisabledPermissionList collects the denied entries, and the
 * predicates read different patterns from that list, such as location being the only one denied,
 * or video or location being denied while images is granted.
 */
package com.samsung.android.widget.pictureframe.util

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

object PermissionUtils {

    private fun getDisabledPermissionList(context: Context): MutableList<String> {
        // Keeps the order of REQUIRED_PERMISSION and drops every entry that checkSelfPermission
        // reports as granted.
        return REQUIRED_PERMISSION
            .filterNot {
                PackageManager.PERMISSION_GRANTED == ContextCompat
                    .checkSelfPermission(context, it)
            }.toMutableList()
    }

    val requiredPermission: Array<String>
        get() = REQUIRED_PERMISSION

    fun isAppPermissionGranted(context: Context): Boolean {
        return REQUIRED_PERMISSION.all {
            (it == android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED ||
                PackageManager.PERMISSION_GRANTED == ContextCompat
                    .checkSelfPermission(context, it))
        }
    }

    fun isMediaLocationPermissionMissing(context: Context): Boolean {
        val disabledPermissionList = getDisabledPermissionList(context)
        // True only when location is the single denied entry. For example, [ACCESS_MEDIA_LOCATION]
        // gives true, and [READ_MEDIA_VIDEO, ACCESS_MEDIA_LOCATION] gives false.
        return disabledPermissionList.contains(android.Manifest.permission.ACCESS_MEDIA_LOCATION) &&
            disabledPermissionList.size == 1
    }

    fun isMissingPermission(context: Context): Boolean {
        val disabledPermissionList = getDisabledPermissionList(context)
        // True when images is granted but video or location is denied. For example,
        // [READ_MEDIA_VIDEO] gives true, and [READ_MEDIA_IMAGES, READ_MEDIA_VIDEO] gives false.
        return (disabledPermissionList.contains(android.Manifest.permission.READ_MEDIA_VIDEO) ||
            disabledPermissionList.contains(android.Manifest.permission.ACCESS_MEDIA_LOCATION)) &&
            !disabledPermissionList.contains(android.Manifest.permission.READ_MEDIA_IMAGES)
    }

    fun isStoragePermissionGranted(context: Context): Boolean {
        return PackageManager.PERMISSION_GRANTED == ContextCompat
            .checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_IMAGES) &&
            PackageManager.PERMISSION_GRANTED == ContextCompat
                .checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_VIDEO)
    }

    fun readImagePermissionGranted(context: Context): Boolean {
        return PackageManager.PERMISSION_GRANTED == ContextCompat
            .checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_IMAGES)
    }

    private val REQUIRED_PERMISSION =
        if (Features.isEnabled(Features.IS_UOS)) {
            arrayOf(
                android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                android.Manifest.permission.ACCESS_MEDIA_LOCATION)
        } else {
            arrayOf(
                android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.ACCESS_MEDIA_LOCATION)
        }
}
