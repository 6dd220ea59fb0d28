/*
 * Holds in-memory backup and restore state in one object: a map from old widget ids to new ones, a
 * list of restored widget ids, and StoryInfo entries keyed by widget id. The getters hand out the
 * live collections, so changes made through them show up in later lookups here.
 */
package com.samsung.android.widget.pictureframe.backupRestore

import com.samsung.android.widget.pictureframe.model.StoryInfo
import com.samsung.android.widget.pictureframe.util.Log

object BnRWidgetIdMgr {
    private const val TAG = "BnRWidgetIdMgr"

    private val mWidgetIdOnUpdatedMap by lazy { HashMap<Int, Int>() }
    private val mWidgetIdRestoredList by lazy { arrayListOf<Int>() }
    private val mStoryMap by lazy { HashMap<Int, StoryInfo>() }

    /**
     * Clears only the old-to-new id map; the restored list and the story map keep their contents.
     */
    fun clearAllMap() {
        mWidgetIdOnUpdatedMap.clear()
    }

    fun clearWidgetIdRestoredList() {
        mWidgetIdRestoredList.clear()
    }

    /**
     * Returns null when no new id was recorded for oldWidgetId.
     */
    fun getWidgetId(oldWidgetId: Int): Int? {
        return if (mWidgetIdOnUpdatedMap.containsKey(oldWidgetId)) {
            mWidgetIdOnUpdatedMap[oldWidgetId]
        } else null
    }

    fun addWidgetId(oldWidgetId: Int, newWidgetId: Int) {
        Log.i(
            TAG,
            "addWidgetId OnUpdatedMap oldWidgetId : $oldWidgetId, newWidgetId : $newWidgetId"
        )
        mWidgetIdOnUpdatedMap[oldWidgetId] = newWidgetId
    }

    fun addWidgetIdRestored(widgetId: Int) {
        Log.i(TAG, "addWidgetId RestoredList WidgetId : $widgetId")
        mWidgetIdRestoredList.add(widgetId)
    }

    fun getWidgetIdOnUpdatedList(): HashMap<Int, Int> {
        return mWidgetIdOnUpdatedMap
    }

    val widgetIdRestoreList: ArrayList<Int>
        get() {
        return mWidgetIdRestoredList
    }

    fun removeWidgetIdRestore(widgetId: Int) {
        mWidgetIdRestoredList.remove(widgetId)
    }

    fun addStoryMap(storyInfo: StoryInfo) {
        mStoryMap[storyInfo.widgetId] = storyInfo
    }

    fun getStoryMap(): HashMap<Int, StoryInfo> {
        return mStoryMap
    }

    fun clearStoryMap() {
        mStoryMap.clear()
    }

    /**
     * Does nothing if oldWidgetId has no entry. Otherwise the same StoryInfo object gets the new
     * widgetId and is stored under newWidgetId too, so both keys point to one object whose
     * widgetId is the new value.
     */
    fun duplicateStoryMap(oldWidgetId: Int, newWidgetId: Int) {
        mStoryMap[oldWidgetId]?.let {
            it.widgetId = newWidgetId
            mStoryMap[newWidgetId] = it
        }
    }
}
