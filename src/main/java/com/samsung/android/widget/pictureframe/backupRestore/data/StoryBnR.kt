/*
 * Backs up and restores the widget story table as a JSON array in the file BACKUP_STORY_DB.txt
 * under a given directory. saveJsonForStories reads every story row, turns it into JSON with
 * buildJson and writes the text through BnRHelper. restoreForStoryData reads the file back as
 * text. parseJsonForStoryDB then moves each old widget id to its new one through widgetIdsMap and
 * drops ids not in listWidgetIds, and saveEntries inserts what is left. Exceptions raised inside
 * their try blocks are logged and turn into a false result.
 */
package com.samsung.android.widget.pictureframe.backupRestore.data

import com.samsung.android.widget.pictureframe.backupRestore.BnRConst.WidgetKey
import com.samsung.android.widget.pictureframe.backupRestore.BnRHelper
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.model.StoryInfo
import com.samsung.android.widget.pictureframe.util.EncryptDecryptUtil
import com.samsung.android.widget.pictureframe.util.FileUtils
import com.samsung.android.widget.pictureframe.util.Log

import java.io.File
import java.io.FileInputStream

import org.json.JSONArray
import org.json.JSONObject

object StoryBnR {
    private const val BACKUP_STORIES_DATA = "BACKUP_STORY_DB.txt"

    /**
     * Entries with a negative widgetId are left out of the backup. Stories are saved by their cloud
     * sync ids, which stay the same on another device; the story ids do not.
     */
    private fun buildJson(storyInfoList: List<StoryInfo>): JSONArray {
        val jsonArray = JSONArray()
        for (storyInfo in storyInfoList) {
            if (storyInfo.widgetId >= 0) {
                val jsonObject = JSONObject()
                jsonObject.put(WidgetKey.WIDGET_ID, storyInfo.widgetId)
                if (storyInfo.cloudSyncIds != null) {
                    // A story with null cloudSyncIds is written with only its widget id, and on
                    // restore it reads back with an empty id list.
                    jsonObject.put("cloudSyncIds", JSONArray(storyInfo.cloudSyncIds))
                }
                jsonArray.put(jsonObject)
            }
        }
        return jsonArray
    }

    private fun parseJsonForStoryDB(
        restoreJSONString: String?,
        widgetIdsMap: HashMap<Int, Int>,
        listWidgetIds: List<Int>
    ): List<StoryInfo>? {
        Log.i("StoryBnR", "parseJsonForStoryDB")
        if (restoreJSONString == null) {
            Log.i("StoryBnR", "parseJsonForStoryDB for story is null!")
            return null
        }
        val result = mutableListOf<StoryInfo>()
        val jsonArray = JSONArray(restoreJSONString)
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            // An entry without the widget id key makes getInt throw, which ends the whole restore
            // with false rather than skipping that entry.
            var widgetId = jsonObject.getInt(WidgetKey.WIDGET_ID)
            // Ids missing from the map keep their old value. With the map {12→40}, a backed-up 12
            // becomes 40, while 7 stays 7 and is restored only if 7 is in listWidgetIds.
            if (widgetIdsMap.containsKey(widgetId)) {
                widgetId = widgetIdsMap[widgetId] ?: widgetId
            }
            // Only ids in listWidgetIds are restored, as for images.
            if (listWidgetIds.contains(widgetId)) {
                val cloudSyncIds = mutableListOf<String>()
                if (jsonObject.has("cloudSyncIds")) {
                    val jsonObjectIds = jsonObject.getJSONArray("cloudSyncIds")
                    for (j in 0 until jsonObjectIds.length()) {
                        cloudSyncIds.add(jsonObjectIds.getString(j))
                    }
                }
                result.add(StoryInfo(widgetId, cloudSyncIds))
            }
        }
        return result
    }

    /**
     * Reports success even when the parse result is null. Stories whose cloud sync ids do not
     * resolve yet are kept by LocalDbUtils.insertAllStoryData in BnRWidgetIdMgr's story map.
     */
    private fun saveEntries(storyInfoList: List<StoryInfo>?): Boolean {
        if (storyInfoList != null) {
            LocalDbUtils.insertAllStoryData(storyInfoList)
            Log.i("StoryBnR", "saveEntries storyInfoList size : ${storyInfoList.size}")
        } else {
            Log.i("StoryBnR", "saveEntries storyInfoList is null!")
        }
        return true
    }

    fun restoreForStoryData(
        saveDir: String?,
        widgetIdsMap: HashMap<Int, Int>,
        listWidgetIds: List<Int>
    ): Boolean {
        // A file that cannot be opened, for example one that was never backed up, gives false
        // before anything is parsed.
        val inputStream: FileInputStream = try {
            FileInputStream(saveDir + File.separator + BACKUP_STORIES_DATA)
        } catch (e: Exception) {
            Log.e("StoryBnR", "restoreForStoryData exception = " + e.message)
            return false
        }
        try {
            // use closes the stream even on a throw. The return inside it leaves
            // restoreForStoryData with saveEntries' result, which is true whenever parsing
            // succeeded.
            inputStream.use {
                val inputJson = EncryptDecryptUtil.convertInputStreamToString(inputStream)
                // If the stream reads as null, the parse gives null and the restore still reports
                // true with nothing inserted.
                return saveEntries(parseJsonForStoryDB(inputJson, widgetIdsMap, listWidgetIds))
            }
        } catch (e: Exception) {
            Log.e("StoryBnR", "restoreForStoryData exception = " + e.message)
        }
        return false
    }

    fun saveJsonForStories(savePath: String?): Boolean {
        Log.i("StoryBnR", "saveJsonForStories savePath =$savePath")
        val mStories = LocalDbUtils.getAllStoryData()
        try {
            val jsonString = buildJson(mStories).toString()
            // The directory is created before the write, and the write's own boolean becomes the
            // result.
            FileUtils.createDirectory(savePath)
            return BnRHelper.saveStreamToFile(
                jsonString.toByteArray(),
                savePath + File.separator + BACKUP_STORIES_DATA
            )
        } catch (e: Exception) {
            Log.e("StoryBnR", "saveJsonForStories exception = " + e.message)
            return false
        }
    }
}
