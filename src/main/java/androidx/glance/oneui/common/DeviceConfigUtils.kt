/*
 * Classifies the current device and display into a DeviceType by checking device features in
 * priority order, and tests a configuration for portrait orientation.
 */
package androidx.glance.oneui.common

import android.content.Context
import android.content.res.Configuration
import android.content.res.semDisplayDeviceType
import androidx.glance.oneui.common.devicefeature.DeviceFeature

internal fun Context.getDisplayDeviceType(): DeviceType {
    // Flip is checked first, so a model that reports both the flip and fold features is treated as
    // Flip, and tablet is only considered for non-fold models.
    if (DeviceFeature.isFlipModel()) {
        return DeviceType.Flip
    }
    return if (DeviceFeature.isFoldModel()) {
        if (DeviceFeature.isMultiFoldModel()) {
            // 5 is the sub display type
            when (resources.configuration.semDisplayDeviceType) {
                5 -> DeviceType.MultiFoldSub
                else -> DeviceType.MultiFoldMain
            }
        } else {
            when (resources.configuration.semDisplayDeviceType) {
                5 -> DeviceType.FoldSub
                else -> DeviceType.FoldMain
            }
        }
    } else {
        if (DeviceFeature.isTabletModel()) {
            DeviceType.Tablet
        } else {
            DeviceType.Phone
        }
    }
}

fun Configuration.isPortrait(): Boolean {
    // A square or undefined orientation returns false.
    return this.orientation == Configuration.ORIENTATION_PORTRAIT
}
