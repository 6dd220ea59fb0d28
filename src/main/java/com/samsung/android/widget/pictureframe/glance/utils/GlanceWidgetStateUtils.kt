/*
 * Keeps per-widget runtime flags in process memory, keyed by widget id, plus one list of showing
 * widget ids that is also saved in preferences as a comma-separated string. The concurrent maps
 * hold an updated flag, a state code, an animation flag and an added position. Their entries live
 * only as long as the process and are cleared one widget at a time by the matching clear or remove
 * call. The showing list is read from preferences on the first isWidgetShowing call and cached
 * after that.
 */
package com.samsung.android.widget.pictureframe.glance.utils

import com.samsung.android.widget.pictureframe.util.Pref

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

object GlanceWidgetStateUtils {

    /**
     * A single timestamp shared by all widgets, not kept per widget id.
     */
    private var lastUpdate = 0L

    private val mWidgetUpdated = ConcurrentHashMap<Int, Boolean>()
    private val mWidgetState = ConcurrentHashMap<Int, Int>()
    private val mAnimationMap = ConcurrentHashMap<Int, Boolean>()

    private val mWidgetAddedMap = ConcurrentHashMap<Int, Long>()

    /** Glance Widget showing List, loaded lazily from preferences **/
    private var mWidgetIsShowingList: ArrayList<Int>? = null

    /**
     * Widget is showing or not
     */
    fun isWidgetShowing(widgetId: Int): Boolean {
        // The cache loads only while it is null. If loadString returns null, the cache stays null
        // and the load is tried again on the next call.
        if (mWidgetIsShowingList == null) {
            val prevList = Pref.loadString("widget_showing_list", "")
            if (prevList != null) {
                // Each part is trimmed and anything that is not an integer is dropped, so "3, 7,x"
                // gives [3, 7] and an empty string gives an empty list.
                mWidgetIsShowingList = prevList.split(",").mapNotNull { it.trim().toIntOrNull() }.toCollection(ArrayList())
            }
        }
        return mWidgetIsShowingList?.contains(widgetId) ?: false
    }

    fun addToShowingList(widgetId: Int) {
        // Called for its side effect of loading the saved list first, so the new id is appended to
        // the stored ids instead of replacing them in preferences.
        isWidgetShowing(widgetId)
        val currentList = mWidgetIsShowingList ?: ArrayList<Int>().also { mWidgetIsShowingList = it }
        if (!currentList.contains(widgetId)) {
            currentList.add(widgetId)
            Pref.saveState("widget_showing_list", currentList.joinToString(","))
        }
    }

    fun clearShowingList() {
        // The list is cleared in place and stays non-null, so later lookups do not reload it from
        // preferences.
        mWidgetIsShowingList?.clear()
        Pref.removeData("widget_showing_list")
    }

    /**
     * Widget is updated
     */
    fun isWidgetUpdated(widgetId: Int): Boolean {
        return mWidgetUpdated[widgetId] == true
    }

    fun setWidgetUpdated(widgetId: Int) {
        mWidgetUpdated[widgetId] = true
    }

    fun clearWidgetUpdated(widgetId: Int) {
        mWidgetUpdated.remove(widgetId)
    }

    /**
     * Widget update state
     */
    fun getWidgetState(widgetId: Int): Int {
        // Returns -1 for a widget with no recorded state.
        return mWidgetState[widgetId]?: -1
    }

    fun setWidgetState(widgetId: Int, widgetState: Int) {
        mWidgetState[widgetId] = widgetState
    }

    fun clearWidgetState(widgetId: Int) {
        mWidgetState.remove(widgetId)
    }

    /**
     * Widget Animation Enabled
     */
    fun isAnimationEnabled(widgetId: Int): Boolean {
        return mAnimationMap[widgetId] ?: false
    }

    fun enableAnimation(widgetId: Int) {
        mAnimationMap[widgetId] = true
    }

    fun clearWidgetAnimation(widgetId: Int) {
        mAnimationMap.remove(widgetId)
    }

    fun getLastUpdateTime(): Long {
        return lastUpdate
    }

    fun setLastUpdateTime(time: Long) {
        lastUpdate = time
    }

    fun getWidgetAdded(widgetId: Int): Long? {
        return mWidgetAddedMap[widgetId]
    }

    fun addWidgetAdded(widgetId: Int, oobePosition: Long) {
        mWidgetAddedMap[widgetId] = oobePosition
    }

    fun removeWidgetAdded(widgetId: Int) {
        mWidgetAddedMap.remove(widgetId)
    }
}
