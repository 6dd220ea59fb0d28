package com.samsung.android.widget.pictureframe.database

import com.samsung.android.widget.pictureframe.backupRestore.BnRWidgetIdMgr
import com.samsung.android.widget.pictureframe.dal.BnRQueryApi
import com.samsung.android.widget.pictureframe.database.entity.Story
import com.samsung.android.widget.pictureframe.model.StoryInfo
import com.samsung.android.widget.pictureframe.util.Log

suspend fun insertAllStoryData(storyInfoList: List<StoryInfo>) {
    val storyList = mutableListOf<Story>()
    storyInfoList.forEach { storyInfo ->
        Log.i("LocalDbUtils", "restore: get story_id from cloudSyncIds: wid = ${storyInfo.widgetId}, cloudSyncId = ${storyInfo.cloudSyncIds?.size}")
        // Each cloud sync ID is quoted and joined into an IN list, e.g. a and o'b become
        // ('a','o''b'). A null cloudSyncIds skips the query.
        val storyIdList = storyInfo.cloudSyncIds?.joinToString(separator = ",", prefix = "(", postfix = ")", transform = ::quoteValue)?.let {
            BnRQueryApi.getStoryIds(it)
        }
        Log.i("LocalDbUtils", "restore: get story_id from cloudSyncIds: wid = ${storyInfo.widgetId}, storyIdList size = ${storyIdList?.size}")
        if (!storyIdList.isNullOrEmpty()) {
            storyIdList.forEach { storyId ->
                Log.i("LocalDbUtils", "restore: result: wid = ${storyInfo.widgetId}, new story_id = $storyId")
                storyList.add(Story(storyInfo.widgetId, storyId))
            }
        } else {
            // Widgets that resolve to no story IDs go to BnRWidgetIdMgr instead of being inserted.
            BnRWidgetIdMgr.addStoryMap(storyInfo)
        }
    }
    // All resolved stories are inserted in one batch, and only when there is at least one.
    if (storyList.isNotEmpty()) {
        LocalDbHelper.insertIntoStory(storyList)
    }
}

// Quotes a value for an SQL IN list, doubling any embedded single quotes.
internal fun quoteValue(value: String): CharSequence = "\'${value.replace("\'", "\'\'")}\'"
