// Stand-in for the device vendor's com.samsung.android.feature.SemFloatingFeature (the device's
// fixed feature table), which no registry serves. Each feature id is read as a system property of
// the same name through android.os.SystemProperties, so a Robolectric run sets one with
// ShadowSystemProperties.override(featureId, value); a feature that is not set reads as false, 0
// or null.
package com.samsung.android.feature

import android.os.SystemProperties

class SemFloatingFeature private constructor() {
    fun getBoolean(featureId: String?): Boolean = SystemProperties.getBoolean(featureId, false)

    fun getInt(featureId: String?): Int = SystemProperties.getInt(featureId, 0)

    fun getString(featureId: String?): String? = SystemProperties.get(featureId).ifEmpty { null }

    companion object {
        private val sInstance = SemFloatingFeature()

        @JvmStatic
        fun getInstance(): SemFloatingFeature = sInstance
    }
}
