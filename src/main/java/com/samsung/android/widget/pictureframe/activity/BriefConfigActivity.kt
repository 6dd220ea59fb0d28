/*
 * Adapts the configuration flow to widget type 4. It reports that type, falls back to the first
 * widget id bound to ComplicationWidgetProvider, and finishes when the screen turns off. Opening
 * settings is redirected to showDialog(). The two OOBE getters read the widget's stored albums and
 * images through LocalDbUtils and return them as comma-separated id strings.
 */
package com.samsung.android.widget.pictureframe.activity

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.samsung.android.widget.pictureframe.ComplicationWidgetProvider
import com.samsung.android.widget.pictureframe.data.DbUtils
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.util.Log

open class BriefConfigActivity : ConfigurationActivity() {
    /**
     * Finishes the configuration when the screen turns off.
     */
    private val mBroadcastReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                val action = intent.action
                Log.v(TAG, "onReceive [$action]")
                when (action) {
                    Intent.ACTION_SCREEN_OFF -> {
                        finish()
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate so it exists even when the base class finishes early,
        // which keeps the unconditional unregister in onDestroy matched.
        registerReceiver(mBroadcastReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        unregisterReceiver(mBroadcastReceiver)
        super.onDestroy()
    }

    /**
     * Type 4 makes the base isLaunchSettingActivity check false, so the base onCreate always takes
     * the permission path for this class.
     */
    override fun getType(): Int = 4

    override fun getIdFromAppWidgetManager(): Int {
        Log.i(TAG, "getIdFromAppWidgetManager")
        val appWidgetManager = AppWidgetManager.getInstance(this)
        val componentName = ComponentName(this, ComplicationWidgetProvider::class.java)
        val mWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
        // Used only when the intent's widget id is 0; when no widget of this provider exists, -1
        // is returned, which is nonzero and so passes the base check against 0.
        return if (mWidgetIds.isNotEmpty()) {
            mWidgetIds[0]
        } else {
            -1
        }
    }

    override fun launchSettingActivity() {
        showDialog()
    }

    override fun getOOBEListAlbumIds(): String {
        val albumIds = StringBuilder()
        // Album ids come before virtual album ids; for [3, 7] and [12] the result is "3,7,12", and
        // with neither it is an empty string.
        val allAlbumList =
            LocalDbUtils.readAlbumIds(mViewModel.appWidgetId) +
                LocalDbUtils.readVirtualAlbumIds(mViewModel.appWidgetId)
        if (allAlbumList.isNotEmpty()) {
            for (albumId in allAlbumList) {
                val id = albumId.toInt()
                if (albumIds.isEmpty()) {
                    albumIds.append(id)
                } else {
                    albumIds.append(",$id")
                }
            }
        }
        return albumIds.toString()
    }

    override fun getOOBEListImageIds(): String {
        val imageIds = StringBuilder()
        val localPaths = LocalDbUtils.getFilePaths(mViewModel.appWidgetId)
        val serverIds = LocalDbUtils.getServerIds(mViewModel.appWidgetId)
        // Both lists must be non-empty, otherwise an empty string is returned; the matched file
        // ids are joined the same way, so ids 5 and 9 give "5,9".
        if (localPaths.isNotEmpty() && serverIds.isNotEmpty()) {
            val ids = DbUtils.getFileIds(localPaths.toTypedArray(), serverIds.toTypedArray())
            for (id in ids) {
                if (imageIds.isEmpty()) {
                    imageIds.append(id)
                } else {
                    imageIds.append(",$id")
                }
            }
        }
        return imageIds.toString()
    }
}
