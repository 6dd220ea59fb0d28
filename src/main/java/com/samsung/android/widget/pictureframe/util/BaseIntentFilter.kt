/*
 * Builds an IntentFilter by chaining action setters. build returns the same instance each time, so
 * setters called afterwards still change it.
 */
package com.samsung.android.widget.pictureframe.util

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.IntentFilter

class BaseIntentFilter {
    private val mIntentFilter = IntentFilter()

    fun build(): IntentFilter {
        return mIntentFilter
    }

    fun setActionAppWidgetDeleted(): BaseIntentFilter {
        mIntentFilter.addAction(AppWidgetManager.ACTION_APPWIDGET_DELETED)
        return this
    }

    @Suppress("DEPRECATION")
    fun setActionSdCardReceiver(): BaseIntentFilter {
        mIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED)
        mIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
        // Once a scheme is added, the filter matches only intents whose data uses the file scheme.
        mIntentFilter.addDataScheme("file")
        return this
    }
}
