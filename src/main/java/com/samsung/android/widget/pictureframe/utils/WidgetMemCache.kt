/*
 * Keeps bucket ID strings per widget ID in a process-wide ConcurrentHashMap. Adding again replaces
 * the old entry, and getBucketIds returns null once it is cleared.
 */
package com.samsung.android.widget.pictureframe.utils

import java.util.concurrent.ConcurrentHashMap

object WidgetMemCache {

    private val bucketIdsMap = ConcurrentHashMap<Int, String>()

    fun addBucketIds(widgetId: Int, ids: String) {
        bucketIdsMap[widgetId] = ids
    }

    fun getBucketIds(widgetId: Int): String? {
        return bucketIdsMap[widgetId]
    }

    fun clearBucketIds(widgetId: Int) {
        bucketIdsMap.remove(widgetId)
    }

}
