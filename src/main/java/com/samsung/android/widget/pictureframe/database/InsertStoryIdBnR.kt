package com.samsung.android.widget.pictureframe.database

import com.samsung.android.widget.pictureframe.backupRestore.BnRWidgetIdMgr
import com.samsung.android.widget.pictureframe.dal.BnRQueryApi
import com.samsung.android.widget.pictureframe.database.entity.Story
import com.samsung.android.widget.pictureframe.model.StoryInfo
import com.samsung.android.widget.pictureframe.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.util.HashMap

suspend fun CoroutineScope.insertStoryIdBnR(storyMap: HashMap<Int, StoryInfo>) {
    val result = async(Dispatchers.IO) {
        val storyList = mutableListOf<Story>()
        // Runs on the IO dispatcher and suspends until every widget is processed and the insert is
        // done.
        storyMap.keys.forEach { appWidgetId ->
            storyMap[appWidgetId]?.let { storyInfo ->
                val storyIdList = storyInfo.cloudSyncIds?.joinToString(separator = ",", prefix = "(", postfix = ")", transform = ::quoteValue)?.let {
                    BnRQueryApi.getStoryIds(it)
                }
                Log.i("LocalDbUtils", "CMH Changed: get story_id from cloudSyncIds: wid = $appWidgetId, storyIdList size = ${storyIdList?.size}")
                // Widgets with no matching story IDs are skipped here and not added to any map.
                if (!storyIdList.isNullOrEmpty()) {
                    storyIdList.forEach { storyId ->
                        Log.i("LocalDbUtils", "CMH Changed: result: wid = $appWidgetId, new story_id = $storyId")
                        storyList.add(Story(appWidgetId, storyId))
                    }
                }
            }
        }
        if (storyList.isNotEmpty()) {
            // The story map is cleared only when something is about to be inserted. An empty
            // result leaves it untouched. Clearing happens before the insert.
            BnRWidgetIdMgr.clearStoryMap()
            LocalDbHelper.insertIntoStory(storyList)
        }
    }
    result.await()
}
