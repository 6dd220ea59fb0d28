/*
 * Shares all of MultipleSmallActivity's behaviour, including its setType picker dispatch. It
 * differs only in looking up ids registered to MultipleWidgetLargeProvider and reporting type 2.
 */
package com.samsung.android.widget.pictureframe.activity

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import com.samsung.android.widget.pictureframe.MultipleWidgetLargeProvider
import com.samsung.android.widget.pictureframe.util.Log

class MultipleLargeActivity : MultipleSmallActivity() {

    override fun getIdFromAppWidgetManager(): Int {
        Log.i(TAG, "getIdFromAppWidgetManager")
        val appWidgetIds = AppWidgetManager.getInstance(this).getAppWidgetIds(
            ComponentName(this, MultipleWidgetLargeProvider::class.java)
        )
        // Only the first id is taken; -1 signals that no widget of this provider is placed.
        return if (appWidgetIds.isNotEmpty()) {
            appWidgetIds[0]
        } else {
            -1
        }
    }

    override fun getType(): Int {
        return 2
    }
}
