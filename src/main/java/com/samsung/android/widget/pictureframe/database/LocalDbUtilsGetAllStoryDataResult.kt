package com.samsung.android.widget.pictureframe.database

import com.samsung.android.widget.pictureframe.dal.BnRQueryApi
import com.samsung.android.widget.pictureframe.model.StoryInfo

/**
 * Get story data details
 *
 * - Runs on caller thread / IO thread (dependent on the caller)
 */
internal fun getAllStoryDataResult(): List<StoryInfo> {
    val storyInfos = ArrayList<StoryInfo>()
    // get story data
    val storyList = LocalDbHelper.getAllStoryData()
    for (storyData in storyList) {
        // A row is dropped when storyIds is null or getCloudSyncIds returns null, so the result
        // can hold fewer entries than storyList.
        val serverIds = storyData.storyIds?.let { BnRQueryApi.getCloudSyncIds(it) }
        serverIds?.let {
            storyInfos.add(
                StoryInfo(
                    storyData.widgetId,
                    it
                )
            )
        }
    }
    return storyInfos
}
