/*
 * Answers questions about the device and the current screen state by reading settings, feature
 * flags, resources, system services and widget options. getTopRunningTaskPackageName returns "api
 * is removed" when no task is reported. The is...Focused checks and isSamsungLauncher compare
 * against that result, and the four focus checks count the marker as a match. isFoldDevice
 * excludes devices that isMultiFoldDevice accepts, so at most one of the two is true.
 */
package com.samsung.android.widget.pictureframe.util

import android.app.ActivityManager
import android.app.KeyguardManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View

import com.samsung.android.widget.pictureframe.R

import java.util.Optional
import java.util.Locale

object SystemUi {
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    private fun getTopRunningTasks(context: Context): List<ActivityManager.RunningTaskInfo> {
        return (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .getRunningTasks(1)
    }

    fun getTopRunningTaskPackageName(context: Context): String {
        val tasks = getTopRunningTasks(context)
        if (tasks.isEmpty()) {
            // Callers treat this marker text as a special package name.
            return "api is removed"
        }
        // Throws if the top task reports no top activity.
        val topActivity = tasks[0].topActivity!!
        val topActivityPackageName = topActivity.packageName
        // When the permission controller is on top, reports the package of the task's base
        // activity instead.
        if (topActivityPackageName == "com.google.android.permissioncontroller" &&
            tasks[0].baseActivity != null) {
            val baseActivity: ComponentName? = tasks[0].baseActivity
            return baseActivity!!.packageName
        }
        return topActivityPackageName
    }

    fun isAODOn(context: Context): Boolean {
        // Absent settings default to 0 and so read as off. isLimitedAppsAndHomeScreen and
        // isRetailMode follow the same rule.
        return Settings.System.getInt(context.contentResolver, "aod_show_state", 0) == 1
    }

    fun isTabletDevice(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.isTablet)
    }

    fun isMultiFoldDevice(context: Context): Boolean {
        return Features.isEnabled(Features.IS_MULTI_FOLDABLE_DEVICE) && isTabletDevice(context)
    }

    fun isFoldDevice(context: Context): Boolean {
        // Needs the foldable flag and tablet resources, and fails whenever isMultiFoldDevice
        // succeeds.
        return Features.isEnabled(Features.IS_FOLDABLE_DEVICE) && isTabletDevice(context) &&
            !isMultiFoldDevice(context)
    }

    fun isTabletBySystemProperties(): Boolean {
        return Features.isEnabled(Features.IS_TABLET_BY_SYSTEM_PROPERTIES)
    }

    fun isHomeScreenFocused(context: Context, currentPackage: String): Boolean {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        // The default home activity can be null. In that case only the marker text or a "launcher"
        // substring can make the result true.
        val pkgAppsList = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        var packageName: String? = null
        if (pkgAppsList != null) {
            packageName = pkgAppsList.activityInfo?.packageName
        }
        // For example, "com.example.launcher3" matches through the substring check even when it is
        // not the resolved home package.
        return "api is removed" == currentPackage || (packageName?.let { currentPackage == it } ?: false) ||
            currentPackage.contains("launcher")
    }

    fun isInformativeFocused(currentPackage: String): Boolean {
        // The marker text counts as focused. isLockEditFocused and isMultipleFocused treat it the
        // same way.
        return if (currentPackage == "api is removed") {
            true
        } else {
            ("com.samsung.android.app.dressroom" == currentPackage || "com.android.systemui" == currentPackage)
        }
    }

    fun isLandscapeOrientation(context: Context): Boolean {
        try {
            // A NullPointerException in the lookup is logged and returns false.
            return context.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        } catch (e: NullPointerException) {
            Log.w(TAG, e.toString())
        }
        return false
    }

    fun isLockEditFocused(currentPackage: String): Boolean {
        return if (currentPackage == "api is removed") {
            true
        } else {
            "com.samsung.android.app.dressroom" == currentPackage
        }
    }

    fun isMultipleFocused(currentPackage: String): Boolean {
        return if (currentPackage == "api is removed") {
            true
        } else {
            ("com.samsung.android.app.aodservice" == currentPackage || "com.android.systemui" == currentPackage)
        }
    }

    fun isRTL(): Boolean {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
    }

    fun isFullScreenSubDisplay(context: Context): Boolean {
        return hasFeature(context, "com.samsung.feature.full_screen_sub_display")
    }

    fun isLimitedAppsAndHomeScreen(context: Context): Boolean {
        return Settings.System.getInt(context.contentResolver, "minimal_battery_use", 0) == 1
    }

    fun isSamsungLauncher(context: Context): Boolean {
        // Makes a fresh task query on each call.
        return "com.sec.android.app.launcher" == getTopRunningTaskPackageName(context)
    }

    fun isRetailMode(context: Context): Boolean {
        return Settings.Secure.getInt(context.contentResolver, "shopdemo", 0) == 1
    }

    fun isFromSmartPage(context: Context, wId: Int): Boolean {
        val wm = AppWidgetManager.getInstance(context)
        val opt = wm.getAppWidgetOptions(wId)
        // Missing options or a missing "oneUiWidgetSource" entry yields false.
        val source = opt?.getString("oneUiWidgetSource")
        return "com.samsung.android.app.spage" == source
    }

    fun isFromLockScreen(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
        return km != null && km.isKeyguardLocked
    }

    fun isGalleryLocationEnabled(): Boolean {
        // Devices without the Chinese-device flag skip the provider query and return true.
        if (!Features.isEnabled(Features.IS_CHINESE_DEVICE)) {
            return true
        }

        val callUri: Uri = Uri.parse("content://com.sec.android.gallery3d.provider2")
        val method = if (Features.isEnabled(Features.SUPPORT_SAMSUNG_PLACE)) {
            "location_auth_v2"
        } else {
            "location_auth"
        }
        // The provider's answer comes back in a Bundle. A null Bundle gives false, and a missing
        // "value" entry also reads as false.
        val bundle: Bundle? = AppResources.appContext.contentResolver.call(
            callUri, "preference://read/boolean", method, null)

        if (bundle != null) {
            return bundle.getBoolean("value")
        }
        return false
    }

    fun isSystemDarkMode(context: Context): Boolean {
        // Masks uiMode with 48 and compares the result to 32. For example, 33 gives 32, which is
        // true, and 17 gives 16, which is false.
        return context.resources.configuration.uiMode and 48 == 32
    }

    private fun hasFeature(context: Context?, feature: String?): Boolean {
        if (context != null && feature != null) {
            val manager = getPackageManager(context)
            // An empty Optional, meaning the package manager was null, falls back to false.
            return manager.map { it.hasSystemFeature(feature) }.orElse(false)
        }
        return false
    }

    private fun getPackageManager(context: Context): Optional<PackageManager> {
        // The context is never null here, so the Optional is empty only when packageManager yields
        // null.
        return Optional.ofNullable(context).map { obj: Context -> obj.packageManager }
    }

    private const val TAG = "SystemUi"
}
