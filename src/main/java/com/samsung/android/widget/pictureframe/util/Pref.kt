/*
 * Wraps two SharedPreferences files, a main one for per-widget and general state and a separate
 * analytics one. Keys for a widget are built as "<widgetId>-<suffix>", and removePref clears the
 * four such keys together. Each save stages the key's removal and its new value in one editor,
 * then writes both with apply.
 */
package com.samsung.android.widget.pictureframe.util

import android.content.Context
import android.content.SharedPreferences

object Pref {
    /**
     * For example, widget 12 maps to "12-mediaData". keyDataCount, keyCurrentPosition and
     * keyPreviousWidgetState follow the same pattern.
     */
    fun keyMediaData(widgetId: Int): String {
        return widgetId.toString() + "-mediaData"
    }

    fun keyDataCount(widgetId: Int): String {
        return widgetId.toString() + "-data_count"
    }

    fun keyCurrentPosition(widgetId: Int): String {
        return widgetId.toString() + "-current_position"
    }

    fun keyPreviousWidgetState(widgetId: Int): String {
        return widgetId.toString() + "-widget_previous_state"
    }

    val prefsAnalyticsName: String
        get() = "PFW_SharedPreferences_analytics"

    fun loadBoolean(keyString: String, def: Boolean): Boolean {
        return mPreference.getBoolean(keyString, def)
    }

    fun loadInt(keyString: String, anInt: Int): Int {
        return mPreference.getInt(keyString, anInt)
    }

    fun loadLong(keyString: String, def: Long): Long {
        return mPreference.getLong(keyString, def)
    }

    fun loadString(keyString: String, def: String): String? {
        // The result is nullable because SharedPreferences.getString is declared that way, even
        // when def is not null.
        return mPreference.getString(keyString, def)
    }

    fun saveState(keyString: String, value: Boolean) {
        // The removal and the put share one editor, and SharedPreferences applies removals before
        // puts, so the new value is the one stored.
        val editor = prepareEditor(keyString)
        editor.putBoolean(keyString, value)
        editor.apply()
    }

    fun saveState(keyString: String, value: Int) {
        val editor = prepareEditor(keyString)
        editor.putInt(keyString, value)
        editor.apply()
    }

    fun saveState(keyString: String, value: Long) {
        val editor = prepareEditor(keyString)
        editor.putLong(keyString, value)
        editor.apply()
    }

    fun saveState(keyString: String, value: String) {
        val editor = prepareEditor(keyString)
        editor.putString(keyString, value)
        editor.apply()
    }

    fun saveStatusState(keyString: String, value: String) {
        // Writes to the analytics file only. The load methods read only the main file.
        val editor = prepareAnalyticsEditor(keyString)
        editor.putString(keyString, value)
        editor.apply()
    }

    fun removeData(keyString: String) {
        // Commits only the removal that prepareEditor staged, which deletes the key from the main
        // file.
        val editor = prepareEditor(keyString)
        editor.apply()
    }

    fun removePref(widgetId: Int) {
        // All four removals go through one editor, so a single apply clears them together.
        val editor = mPreference.edit()
        editor.remove(keyMediaData(widgetId))
        editor.remove(keyDataCount(widgetId))
        editor.remove(keyCurrentPosition(widgetId))
        editor.remove(keyPreviousWidgetState(widgetId))
        editor.apply()
    }

    private fun prepareEditor(keyString: String): SharedPreferences.Editor {
        // Returns an editor that is not yet applied, so the caller must call apply for the removal
        // to take effect.
        val editor = mPreference.edit()
        editor.remove(keyString)
        return editor
    }

    private fun prepareAnalyticsEditor(keyString: String): SharedPreferences.Editor {
        val editor = mPreferenceAnalytics.edit()
        editor.remove(keyString)
        return editor
    }

    /**
     * Both files are opened on first access to Pref, so AppResources.appContext must be set by
     * then.
     */
    private val mPreference = AppResources.appContext.getSharedPreferences(
        "SharedPreferences", Context.MODE_PRIVATE)

    private val mPreferenceAnalytics = AppResources.appContext.getSharedPreferences(
        "PFW_SharedPreferences_analytics", Context.MODE_PRIVATE)
}
