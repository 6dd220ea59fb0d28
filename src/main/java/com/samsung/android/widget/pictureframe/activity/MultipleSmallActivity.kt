/*
 * Configures widgets of MultipleWidgetSmallProvider on top of ConfigurationActivity. It resolves
 * the widget id from the ids registered to that provider and reports type 1. It also maps the
 * user's chosen widget type to the album picker or the image picker. The class is open, and
 * MultipleLargeActivity extends it, replacing only the id lookup and type.
 */
package com.samsung.android.widget.pictureframe.activity

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import com.samsung.android.widget.pictureframe.MultipleWidgetSmallProvider
import com.samsung.android.widget.pictureframe.util.Log

open class MultipleSmallActivity : ConfigurationActivity() {

    override fun getIdFromAppWidgetManager(): Int {
        Log.i(TAG, "getIdFromAppWidgetManager")
        val appWidgetIds = AppWidgetManager.getInstance(this).getAppWidgetIds(
            ComponentName(this, MultipleWidgetSmallProvider::class.java)
        )

        // The first registered id wins; an empty array yields -1.
        return if (appWidgetIds.isNotEmpty()) {
            appWidgetIds[0]
        } else {
            -1
        }
    }

    override fun getType(): Int {
        return 1
    }

    /**
     * Open an image or album picker with selected type
     * @param widgetType Widget Type which selected by user
     */

    override fun setType(widgetType: Int) {
        Log.i(TAG, "setType WidgetType : $widgetType")
        // Only 2 and 3 open a picker; any other value is logged and ignored.
        when (widgetType) {
            2 -> openAlbumsPicker()
            3 -> openImagesPicker()
        }
    }

}
