/*
 * Passes boolean, int and string feature lookups to the SemFloatingFeature singleton; getString
 * turns a null result into "".
 */
package com.samsung.android.widget.pictureframe.util

import com.samsung.android.feature.SemFloatingFeature

object FloatingFeatures {
    fun getBoolean(featureId: String?): Boolean {
        return SemFloatingFeature.getInstance().getBoolean(featureId)
    }

    fun getInt(featureId: String?): Int {
        return SemFloatingFeature.getInstance().getInt(featureId)
    }

    fun getString(featureId: String?): String {
        return SemFloatingFeature.getInstance().getString(featureId) ?: ""
    }
}
