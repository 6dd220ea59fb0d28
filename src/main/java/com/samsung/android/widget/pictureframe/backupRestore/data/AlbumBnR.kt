/*
 * Backs up album rows from the local database to a JSON text file and restores them with widget
 * ids remapped. saveJsonForAlbums reads all album data, turns it into JSON through buildJson and
 * writes it under the given directory. restoreForAlbumData reads the same file name back, parses
 * it with parseJsonForAlbumDB and inserts the result through saveEntries. Both entry points log
 * exceptions and return false instead of throwing.
 */
package com.samsung.android.widget.pictureframe.backupRestore.data

import com.samsung.android.widget.pictureframe.backupRestore.BnRConst.WidgetKey
import com.samsung.android.widget.pictureframe.backupRestore.BnRHelper
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.model.AlbumInfo
import com.samsung.android.widget.pictureframe.util.EncryptDecryptUtil
import com.samsung.android.widget.pictureframe.util.FileUtils
import com.samsung.android.widget.pictureframe.util.Log

import java.io.File
import java.io.FileInputStream

import org.json.JSONArray
import org.json.JSONObject

object AlbumBnR {
    private const val BACKUP_ALBUMS_DATA = "BACKUP_ALBUM_DB.txt"

    /**
     * Rows with a negative widgetId are left out. Each kept row becomes one object holding the
     * widget id, albumIds and albumType.
     */
    private fun buildJson(albumInfoList: List<AlbumInfo>): JSONArray {
        val jsonArray = JSONArray()
        for (albumInfo in albumInfoList) {
            if (albumInfo.widgetId >= 0) {
                val jsonObject = JSONObject()
                jsonObject.put(WidgetKey.WIDGET_ID, albumInfo.widgetId)
                jsonObject.put("albumIds", albumInfo.albumIds)
                jsonObject.put("albumType", albumInfo.albumType)
                jsonArray.put(jsonObject)
            }
        }
        return jsonArray
    }

    private fun parseJsonForAlbumDB(
        restoreJSONString: String?,
        widgetIdsMap: HashMap<Int, Int>,
        oldCoverWidgetId: Int,
        listWidgetIds: List<Int>
    ): List<AlbumInfo>? {
        Log.i("AlbumBnR", "parseJsonForAlbumDB")
        if (restoreJSONString == null) {
            Log.i("AlbumBnR", "parseJsonForAlbumDB for album is null!")
            return null
        }
        val result = mutableListOf<AlbumInfo>()
        // Malformed text, or a row without the widget id, albumIds or albumType keys, throws here
        // or in the getters below. restoreForAlbumData catches that and returns false.
        val jsonArray = JSONArray(restoreJSONString)
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            var widgetId = jsonObject.getInt(WidgetKey.WIDGET_ID)
            // A mapped id is replaced. An unmapped id equal to oldCoverWidgetId takes the id
            // stored under key -1 when that key exists.
            if (widgetIdsMap.containsKey(widgetId)) {
                widgetId = widgetIdsMap[widgetId] ?: widgetId
            } else if (widgetId == oldCoverWidgetId && widgetIdsMap.containsKey(-1)) {
                widgetId = widgetIdsMap[-1] ?: widgetId
            }
            // A row is kept if its resulting id is in listWidgetIds or is not itself a key of
            // widgetIdsMap. Example: with map {5→12, 12→20} and list [], backup id 5 becomes 12,
            // and 12 is a key, so the row is dropped. Backup id 7 has no mapping, stays 7 and is
            // kept.
            if (listWidgetIds.contains(widgetId) || !widgetIdsMap.containsKey(widgetId)) {
                val albumIds = jsonObject.getString("albumIds")
                val albumType = jsonObject.getInt("albumType")
                result.add(AlbumInfo(widgetId, albumIds, albumType))
            }
        }
        return result
    }

    /**
     * Returns true even for a null list, which happens only when the read string was null; nothing
     * is inserted then.
     */
    private fun saveEntries(albumInfoList: List<AlbumInfo>?): Boolean {
        if (albumInfoList != null) {
            LocalDbUtils.insertAllAlbumData(albumInfoList)
            Log.i("AlbumBnR", "saveEntries albumInfoList size : ${albumInfoList.size}")
        } else {
            Log.i("AlbumBnR", "saveEntries albumInfoList is null!")
        }
        return true
    }

    fun restoreForAlbumData(
        saveDir: String?,
        bnrWidgetIdsMap: HashMap<Int, Int>,
        oldCoverWidgetId: Int,
        listWidgetIds: List<Int>
    ): Boolean {
        // If the file cannot be opened, the method returns false before any parsing.
        val inputStream: FileInputStream = try {
            FileInputStream(saveDir + File.separator + BACKUP_ALBUMS_DATA)
        } catch (e: Exception) {
            Log.e("AlbumBnR", "restoreForAlbumData exception = " + e.message)
            return false
        }
        try {
            // use closes the stream on both the normal return and an exception.
            inputStream.use {
                val inputJson = EncryptDecryptUtil.convertInputStreamToString(inputStream)
                return saveEntries(
                    parseJsonForAlbumDB(
                        inputJson,
                        bnrWidgetIdsMap,
                        oldCoverWidgetId,
                        listWidgetIds
                    )
                )
            }
        } catch (e: Exception) {
            Log.e("AlbumBnR", "restoreForAlbumData exception = " + e.message)
        }
        return false
    }

    fun saveJsonForAlbums(savePath: String?): Boolean {
        Log.i("AlbumBnR", "saveJsonForAlbums savePath =$savePath")
        val mAlbums = LocalDbUtils.getAllAlbumData()
        try {
            val jsonString = buildJson(mAlbums).toString()
            // Creates the target directory before writing. The result of saveStreamToFile becomes
            // the method's result.
            FileUtils.createDirectory(savePath)
            return BnRHelper.saveStreamToFile(
                jsonString.toByteArray(),
                savePath + File.separator + BACKUP_ALBUMS_DATA
            )
        } catch (e: Exception) {
            Log.e("AlbumBnR", "saveJsonForAlbums exception = " + e.message)
            return false
        }
    }
}
