/*
 * Groups story rows by story id, split into trip stories and other stories, and caches each
 * story's items. updateData flattens the cache into the media list in first-seen order, adds trip
 * stories only when gallery location is enabled, and records each story's item count. Calling
 * updateData again with another flag rebuilds the list from the cache without a cursor.
 * isStoryNameChange uses the counts to find where each story begins.
 */
package com.samsung.android.widget.pictureframe.data.dataset

import android.database.Cursor
import com.samsung.android.widget.pictureframe.data.dbtype.StoryType
import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.data.item.MediaItemBuilder
import com.samsung.android.widget.pictureframe.database.data.CursorData
import com.samsung.android.widget.pictureframe.database.data.CursorData.DefaultCursorData
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.SystemUi

class MediaDataStory(
    widgetId: Int,
    widgetType: Int,
    needToInit: Boolean
) : MediaDataBase(widgetId, widgetType, needToInit) {

    /**
     * Insertion-ordered, so its keys match the order of the story segments in the flattened list.
     */
    private var mStoryCountMap: Map<Long, Int> = LinkedHashMap()
    /**
     * LinkedHashSet keeps first-seen order and ignores a story id that appears again.
     */
    private var mNormalStoryIds: MutableSet<Long> = LinkedHashSet()
    private var mTripStoryIds: MutableSet<Long> = LinkedHashSet()
    /**
     * Has no order of its own; the order always comes from the two id sets.
     */
    private var mStoryData: HashMap<Long, MutableList<MediaItem>> = HashMap()
    private var mLocationEnabled: Boolean = true

    override fun loadData(cursorDataList: List<CursorData>) {
        Log.d(TAG, "loadData cursor : ${cursorData(cursorDataList)}")
        if (isDataLoaded) {
            Log.d(TAG, "data already loaded")
            return
        }

        Log.d(TAG, "data loading...")
        val storyCursor = (cursorDataList[0] as DefaultCursorData).cursor
        val listIds = (cursorDataList[0] as DefaultCursorData).listIds
        // Cleared first, so ids and items from an earlier load do not leak into this one.
        mNormalStoryIds.clear()
        mTripStoryIds.clear()
        mStoryData.clear()
        storyCursor?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    updateStoryData(cursor, MediaItemBuilder.createSimpleStory(cursor))
                } while (cursor.moveToNext())
            }

            val enableLocation = SystemUi.isGalleryLocationEnabled()
            updateListIds(listIds)
            updateData(enableLocation)

            // Stored after updateData, so locationEnable matches the list just built.
            mLocationEnabled = enableLocation
            if (mMediaItems.isNotEmpty()) {
                getFaceDataWithTimeOut(mMediaItems[0])
            }
            setDataLoaded(true, -1)
        }

        Log.d(TAG, "data loading done : ${mMediaItems.size}")
    }

    /**
     * The counter holds the index of each story's first item, so counts {10: 2, 11: 3} check
     * indexes 0 and 2, comparing only that first item's album name.
     */
    override fun isStoryNameChange(newData: List<MediaItem>, oldData: List<MediaItem>): Boolean {
        var before = 0
        for (id: Long in mStoryCountMap.keys.toList()) {
            newData[before].let { itemA ->
                oldData[before].let { itemB ->
                    if (itemA.mAlbumName != itemB.mAlbumName) {
                        return true
                    }
                }
            }
            before += mStoryCountMap[id] ?: 0
        }
        return false
    }

    fun updateData(locationEnable: Boolean) {
        val tempData = mutableListOf<MediaItem>()
        val newStoryCountMap = mutableMapOf<Long, Int>()
        // For example, with normal ids [1], trip ids [2] and location off, only story 1's items
        // are kept and only id 1 is counted.
        if (locationEnable) {
            for (id: Long in mNormalStoryIds) {
                mStoryData[id]?.let {
                    tempData.addAll(it)
                    newStoryCountMap[id] = it.size
                }
            }
            for (id: Long in mTripStoryIds) {
                mStoryData[id]?.let {
                    tempData.addAll(it)
                    newStoryCountMap[id] = it.size
                }
            }
        } else {
            for (id: Long in mNormalStoryIds) {
                mStoryData[id]?.let {
                    tempData.addAll(it)
                    newStoryCountMap[id] = it.size
                }
            }
        }
        swapData(tempData)
        swapCountMap(newStoryCountMap)
    }

    private fun updateStoryData(cursor: Cursor, mediaItem: MediaItem) {
        mediaItem.mAlbumId?.let { storyId ->
            if (MediaItemBuilder.getStoryType(cursor) == StoryType.TRIP_V7) {
                mTripStoryIds.add(storyId)
            } else {
                mNormalStoryIds.add(storyId)
            }
            val mediaItems = mStoryData[storyId] ?: mutableListOf()
            mediaItems.add(mediaItem)
            mStoryData[storyId] = mediaItems
        }
    }

    /**
     * Counts every cached item, including trip items that updateData left out, so it can be larger
     * than the flattened list.
     */
    val actualSize: Int get() {
        var sum = 0
        for (i in mStoryData.values) {
            sum += i.size
        }
        return sum
    }

    @Synchronized
    fun getTotalStoryCount(): Int {
        return mStoryCountMap.size
    }

    @Synchronized
    fun swapCountMap(countMap: Map<Long, Int>) {
        mStoryCountMap = countMap
    }

    var locationEnable: Boolean
        set(locationEnable) {
            mLocationEnabled = locationEnable
        }
        get() {
            return mLocationEnabled
        }

}
