/*
 * Builds integer DataStore preference keys whose names combine a setting's base name with a widget
 * id, so each widget's settings get distinct key names.
 */
package com.samsung.android.widget.pictureframe.database

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey

object WidgetPrefKeys {
    /**
     * Example: base "bgAlpha" and id 7 yield key name "bgAlpha_7".
     */
    fun key(base: String, wId: Int): Preferences.Key<Int> = intPreferencesKey("${base}_$wId")

    fun type(widgetId: Int) = key("type", widgetId)
    fun widgetType(widgetId: Int) = key("widgetType", widgetId)
    fun backgroundShape(widgetId: Int) = key("bgShape", widgetId)
    fun backgroundEnable(widgetId: Int) = key("bgEnable", widgetId)
    fun scaleType(widgetId: Int) = key("scaleType", widgetId)
    fun backgroundColor(widgetId: Int) = key("bgColor", widgetId)
    fun backgroundAlpha(widgetId: Int) = key("bgAlpha", widgetId)
    fun albumCount(widgetId: Int) = key("albumCnt", widgetId)
}
