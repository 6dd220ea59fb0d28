package androidx.glance.oneui.common.devicefeature

import android.annotation.SuppressLint
import android.content.res.Resources

/**
 * What kind of device this is, read once from the platform: a tablet from the build's
 * characteristics, a foldable from the device states the platform declares as folded (one such
 * state for a fold or flip, more for a device that folds more than once), and a flip as a foldable
 * whose screen is phone-sized while open.
 */
object DeviceFeature {
    private val foldedStates: Int by lazy {
        val system = Resources.getSystem()
        @SuppressLint("DiscouragedApi")
        val id = system.getIdentifier("config_foldedDeviceStates", "array", "android")
        if (id == 0) 0 else runCatching { system.getIntArray(id).size }.getOrDefault(0)
    }

    private val tablet: Boolean by lazy {
        runCatching {
            @SuppressLint("PrivateApi")
            val systemProperties = Class.forName("android.os.SystemProperties")
            val value = systemProperties.getMethod("get", String::class.java)
                .invoke(null, "ro.build.characteristics") as String
            value.split(',').contains("tablet")
        }.getOrDefault(false)
    }

    fun isFoldModel(): Boolean = foldedStates > 0

    fun isMultiFoldModel(): Boolean = foldedStates > 1

    fun isFlipModel(): Boolean =
        isFoldModel() && !isMultiFoldModel() &&
            Resources.getSystem().configuration.smallestScreenWidthDp < 600

    fun isTabletModel(): Boolean = tablet
}
