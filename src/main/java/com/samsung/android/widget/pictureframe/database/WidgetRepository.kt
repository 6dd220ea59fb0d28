/*
 * Stores and reads each widget's settings in Glance's per-widget preferences state, first
 * resolving the app widget id to a GlanceId through WidgetUtils. Writes go through
 * updateAppWidgetState using the id-suffixed keys from WidgetPrefKeys, and reads rebuild a Widget
 * entity, filling defaults for absent keys. A separate boolean "updated_<id>" flag records whether
 * the widget's widgetType is -1. When no GlanceId is found, the writes do nothing and the reads
 * fall back to fixed results.
 */
package com.samsung.android.widget.pictureframe.database

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

class WidgetRepository(private val mContext: Context) {

    suspend fun setWidgetPrefs(widget: Widget) {
        WidgetUtils.getGlanceId(mContext, widget.widgetId)?.also {
            // Returns a mutable copy with the eight settings set; keys already present are
            // overwritten and other keys are kept.
            updateAppWidgetState(mContext, PreferencesGlanceStateDefinition, it) { prefs ->
                prefs.toMutablePreferences().also { mPrefs ->
                    with(WidgetPrefKeys) {
                        mPrefs[type(widget.widgetId)] = widget.type
                        mPrefs[widgetType(widget.widgetId)] = widget.widgetType
                        mPrefs[backgroundShape(widget.widgetId)] = widget.bgShape
                        mPrefs[backgroundEnable(widget.widgetId)] = widget.bgEnable
                        mPrefs[scaleType(widget.widgetId)] = widget.scaleType
                        mPrefs[backgroundColor(widget.widgetId)] = widget.bgColor
                        mPrefs[backgroundAlpha(widget.widgetId)] = widget.bgAlpha
                        mPrefs[albumCount(widget.widgetId)] = widget.albumCount
                    }
                }
            }
        }
    }

    suspend fun getWidgetPrefs(widgetId: Int): Widget {
        // Without a GlanceId the result is a Widget with widgetType -1, the same value used below
        // when that key is missing.
        val gId = WidgetUtils.getGlanceId(mContext, widgetId) ?: return Widget(widgetId, widgetType = -1)
        return getAppWidgetState(mContext, PreferencesGlanceStateDefinition, gId).let { prefs ->
            with(WidgetPrefKeys) {
                Widget(
                    widgetId = widgetId,
                    type = prefs[type(widgetId)] ?: 0,
                    widgetType = prefs[widgetType(widgetId)] ?: -1,
                    bgShape = prefs[backgroundShape(widgetId)] ?: 1,
                    bgEnable = prefs[backgroundEnable(widgetId)] ?: 1,
                    scaleType = prefs[scaleType(widgetId)] ?: 0,
                    bgColor = prefs[backgroundColor(widgetId)] ?: 0,
                    bgAlpha = prefs[backgroundAlpha(widgetId)] ?: 2,
                    albumCount = prefs[albumCount(widgetId)] ?: 0)
            }
        }
    }

    suspend fun setWidgetUndefineState(widget: Widget) {
        WidgetUtils.getGlanceId(mContext, widget.widgetId)?.also {
            updateAppWidgetState(mContext, PreferencesGlanceStateDefinition, it) { prefs ->
                prefs.toMutablePreferences().also {
                    // True only when widgetType is -1, so calling this after a type is chosen
                    // clears the flag.
                    it[booleanPreferencesKey("updated_${widget.widgetId}")] =
                        (widget.widgetType == -1)
                }
            }
        }
    }

    suspend fun deleteWidgetPrefs(widgetId: Int) {
        WidgetUtils.getGlanceId(mContext, widgetId)?.also {
            // Uses the default state definition and clears every key for this widget, including
            // the updated flag.
            updateAppWidgetState(mContext, it) { prefs ->
                prefs.clear()
            }
        }
    }

    suspend fun getWidgetUndefinedState(widgetId: Int): Boolean {
        // A missing GlanceId and a missing flag both read as false.
        val gId = WidgetUtils.getGlanceId(mContext, widgetId) ?: return false
        return getAppWidgetState(mContext, PreferencesGlanceStateDefinition, gId).let { prefs ->
            prefs[booleanPreferencesKey("updated_${widgetId}")] ?: false
        }
    }
}
