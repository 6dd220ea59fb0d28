/*
 * Routes redraw requests to the helper that matches a widget's numeric type, in three ways:
 * building the view from the full Widget record, refreshing it by id alone, or refreshing it
 * through an explicit Intent aimed at the type's provider class. All three methods are suspend
 * functions, so they must be called from a coroutine. Type 3 always goes to the legacy cover
 * helper with the full record and the flag true.
 */
package com.samsung.android.widget.pictureframe.glance.helper

import android.content.Context
import android.content.Intent

import com.samsung.android.widget.pictureframe.ComplicationWidgetProvider
import com.samsung.android.widget.pictureframe.InformativeWidgetProvider
import com.samsung.android.widget.pictureframe.MultipleWidgetLargeProvider
import com.samsung.android.widget.pictureframe.MultipleWidgetSmallProvider
import com.samsung.android.widget.pictureframe.PhotoAppWidgetProvider
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.helper.legacy.CoverWidgetHelper

object WidgetHelper {

    // Widget types: 0 home, 1 multiple small, 2 multiple large, 3 cover, 4 complication, 5 informative
    suspend fun buildAndUpdateWidget(context: Context, widget: Widget) {
        // Any type other than 0 to 4, including 5 and unknown values, falls to the informative
        // helper. For type 3, the cover helper receives the whole record instead of a Glance build
        // call.
        when (widget.type) {
            0 -> GlanceHomeWidgetHelper.buildAndUpdateGlanceAppWidget(context, widget)
            1 -> GlanceMultipleWidgetSmallHelper.buildAndUpdateGlanceAppWidget(context, widget)
            2 -> GlanceMultipleWidgetLargeHelper.buildAndUpdateGlanceAppWidget(context, widget)
            3 -> CoverWidgetHelper.updateWidgetView(context, widget, true)
            4 -> GlanceComplicationWidgetHelper.buildAndUpdateGlanceAppWidget(context, widget)
            else -> GlanceInformativeWidgetHelper.buildAndUpdateGlanceAppWidget(context, widget)
        }
    }

    /**
     * Unlike buildAndUpdateWidget, the Glance helpers here receive only widget.widgetId, so they
     * refresh by id. Only the cover branch still needs the full Widget, and it calls the same
     * cover method as the build path.
     */
    suspend fun updateWidget(context: Context, widget: Widget) {
        when (widget.type) {
            0 -> GlanceHomeWidgetHelper.updateGlanceAppWidget(context, widget.widgetId)
            1 -> GlanceMultipleWidgetSmallHelper.updateGlanceAppWidget(context, widget.widgetId)
            2 -> GlanceMultipleWidgetLargeHelper.updateGlanceAppWidget(context, widget.widgetId)
            3 -> CoverWidgetHelper.updateWidgetView(context, widget, true)
            4 -> GlanceComplicationWidgetHelper.updateGlanceAppWidget(context, widget.widgetId)
            else -> GlanceInformativeWidgetHelper.updateGlanceAppWidget(context, widget.widgetId)
        }
    }

    /**
     * For each Glance type, this builds an explicit Intent whose component is that type's provider
     * class and hands it, with the widget id, to the matching helper.
     */
    suspend fun updateWidgetByBroadcast(context: Context, widget: Widget) {
        // Type 3 has no branch of its own here. It, and any value other than 0, 1, 2, 4 or 5,
        // reaches the else branch, which redraws through the cover helper rather than the
        // informative one used by the other two methods.
        when (widget.type) {
            0 -> {
                val broadcast = Intent(context, PhotoAppWidgetProvider::class.java)
                GlanceHomeWidgetHelper.updateBroadcastGlanceAppWidget(
                    context,
                    widget.widgetId,
                    broadcast
                )
            }

            1 -> {
                val broadcast = Intent(context, MultipleWidgetSmallProvider::class.java)
                GlanceMultipleWidgetSmallHelper.updateBroadcastGlanceAppWidget(
                    context,
                    widget.widgetId,
                    broadcast
                )
            }

            2 -> {
                val broadcast = Intent(context, MultipleWidgetLargeProvider::class.java)
                GlanceMultipleWidgetLargeHelper.updateBroadcastGlanceAppWidget(
                    context,
                    widget.widgetId,
                    broadcast
                )
            }
            4 -> {
                val broadcast = Intent(context, ComplicationWidgetProvider::class.java)
                GlanceComplicationWidgetHelper.updateBroadcastGlanceAppWidget(
                    context,
                    widget.widgetId,
                    broadcast
                )
            }
            5 -> {
                val broadcast = Intent(context, InformativeWidgetProvider::class.java)
                GlanceInformativeWidgetHelper.updateBroadcastGlanceAppWidget(
                    context,
                    widget.widgetId,
                    broadcast
                )
            }
            else -> { CoverWidgetHelper.updateWidgetView(context, widget, true) }
        }
    }
}
