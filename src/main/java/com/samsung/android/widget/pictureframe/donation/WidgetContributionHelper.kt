/*
 * Builds a dynamic shortcut that describes a story and hands it to DeepSky's contribution
 * interface. If that fails, it logs the error instead of throwing.
 */
package com.samsung.android.widget.pictureframe.donation

import android.content.Context
import android.content.Intent
import android.content.pm.Capability
import android.content.pm.CapabilityParams
import android.content.pm.ShortcutInfo

import com.samsung.android.app.sdk.deepsky.DeepSky
import com.samsung.android.app.sdk.deepsky.contribution.Contribution
import com.samsung.android.widget.pictureframe.util.Log

import z1.z

object WidgetContributionHelper
{
    private val TAG: String = "WidgetContributionHelper"
    private val mWidgetShortcutId = "StoryWidgetShortcutId"

    fun pushSmartWidget(context: Context, storyTitle: String, storyCreationTime: Long) {
        // The shortcut always uses the same id and is hidden from the launcher. It carries the
        // story title and the creation time as a decimal string, in two bindings of the same
        // capability.
        val widgetInfo = ShortcutInfo.Builder(context, mWidgetShortcutId)
            .setIntent(Intent(Intent.ACTION_VIEW))
            .setShortLabel("Smart Story")
            .setExcludedFromSurfaces(ShortcutInfo.SURFACE_LAUNCHER)
            .addCapabilityBinding(
                Capability.Builder("samsung.actions.intent.VIEW_COLLECTION").build(),
                CapabilityParams.Builder(
                    "collection.name", storyTitle
                ).build()
            )
            .addCapabilityBinding(
                Capability.Builder("samsung.actions.intent.VIEW_COLLECTION").build(),
                CapabilityParams.Builder(
                    "collection.dateCreated", storyCreationTime.toString()
                ).build()
            )
            .build()
        try {
            // If getContribution yields null, nothing is pushed. Any exception from DeepSky,
            // including one from DeepSky.with, is caught and logged.
            val contribution: Contribution? = DeepSky.with(context).getContribution()
            if (contribution != null) {
                contribution.pushDynamicShortcut(widgetInfo, z.d)
            }
        } catch (e: Exception) {
            Log.e(TAG, "pushSmartWidget failed, exception: $e")
        }
    }

    fun removeSmartWidget(context: Context) {
    }
}
