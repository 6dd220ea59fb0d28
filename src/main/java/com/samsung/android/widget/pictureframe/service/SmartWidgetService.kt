/*
 * Returns a SmartStoryViewFactory for the widget id in the binding intent, built with the
 * application context rather than the service.
 */
package com.samsung.android.widget.pictureframe.service

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.RemoteViewsService

import com.samsung.android.widget.pictureframe.viewfactory.SmartStoryViewFactory

class SmartWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        val context = applicationContext
        // If the extra is missing, INVALID_APPWIDGET_ID is passed to the factory unchecked.
        val appwidgetId =
            intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        return SmartStoryViewFactory(context, appwidgetId)
    }
}
