/*
 * Backs up widget settings from the local database to a JSON text file and restores them from it.
 * On backup, each database row with a non-negative id becomes a JSON object, and the array is
 * written as UTF-8 to BACKUP_WIDGETS_DB.txt. On restore, the file is read back, old widget ids are
 * mapped to new ones, missing keys get defaults, types the device cannot show are dropped, and the
 * rows are added to the database. Background alpha is stored as a value on backup and turned back
 * into an index on restore by a matching pair of helpers.
 */
package com.samsung.android.widget.pictureframe.backupRestore.data

import android.content.Context
import com.samsung.android.widget.pictureframe.backupRestore.BnRConst.WidgetKey
import com.samsung.android.widget.pictureframe.backupRestore.BnRHelper
import com.samsung.android.widget.pictureframe.backupRestore.BnRWidgetIdMgr
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.WidgetInfo
import com.samsung.android.widget.pictureframe.util.EncryptDecryptUtil
import com.samsung.android.widget.pictureframe.util.Features
import com.samsung.android.widget.pictureframe.util.FileUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.SystemUi
import java.io.File
import java.io.FileInputStream
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

object WidgetBnR {
    /**
     * Returns the result of the file write, or false if building the JSON, creating the directory
     * or writing throws. The database read runs before the try, so an exception from it reaches
     * the caller instead.
     */
    fun saveJsonForWidgets(savePath: String?): Boolean {
        val widgetInfoList = LocalDbUtils.getAllWidgetData()
        try {
            val jsonArray = buildJson(widgetInfoList)
            Log.i("WidgetBnR", "save Json For " + jsonArray.length() + " widgets, savePath: " + savePath)

            FileUtils.createDirectory(savePath)
            val fileName = savePath + File.separator + "BACKUP_WIDGETS_DB.txt"
            val writeResult = BnRHelper.saveStreamToFile(jsonArray.toString().toByteArray(Charsets.UTF_8), fileName)
            return writeResult
        } catch (e: Exception) {
            Log.e("WidgetBnR", "saveJsonForWidgets e = " + e.message)
        }
        return false
    }

    /**
     * Rows with a negative widgetId are left out. DARK_MODE is derived rather than stored: it is 1
     * when bgColor is 0 and 0 otherwise.
     */
    private fun buildJson(widgetInfoList: List<WidgetInfo>): JSONArray {
        val jsonArray = JSONArray()

        for (info in widgetInfoList) {
            if (info.widgetId < 0) {
                continue
            }

            val widgetObj = JSONObject()
            val backupBgAlpha = getBgAlphaValue(info.bgAlpha)
            val backupBgDeviceMode = if (info.bgColor == 0) 1 else 0
            widgetObj.put(WidgetKey.WIDGET_ID, info.widgetId)
            widgetObj.put(WidgetKey.TYPE, info.type)
            widgetObj.put(WidgetKey.WIDGET_TYPE, info.widgetType)
            widgetObj.put(WidgetKey.BG_SHAPE, info.bgShape)
            widgetObj.put(WidgetKey.BG_ENABLE, info.bgEnable)
            widgetObj.put(WidgetKey.SCALE_TYPE, info.scaleType)
            widgetObj.put(WidgetKey.BG_COLOR, info.bgColor)
            widgetObj.put(WidgetKey.BG_ALPHA, backupBgAlpha)
            widgetObj.put(WidgetKey.DARK_MODE, backupBgDeviceMode)
            widgetObj.put(WidgetKey.ITEM_COUNT, info.itemCount)
            jsonArray.put(widgetObj)
        }
        return jsonArray
    }

    /**
     * Returns the id replaced by a recent list widget (0 if none), the save result and the
     * restored widget ids. A missing file, malformed JSON or an entry without WIDGET_ID or
     * WIDGET_TYPE throws and yields (0, false, null) with nothing saved. A null file content
     * yields (0, true, null).
     */
    fun restoreWidgetDb(
        context: Context,
        saveDir: String?,
        bnrWidgetIdsMap: HashMap<Int, Int>
    ): Triple<Int, Boolean, ArrayList<Int>?> {
        try {
            val bnrFile = saveDir + File.separator + "BACKUP_WIDGETS_DB.txt"
            FileInputStream(bnrFile).use { `is` ->
                val jsonString: String? = EncryptDecryptUtil.convertInputStreamToString(`is`)
                val parseResult = parseJsonForWidgetDb(context, jsonString, bnrWidgetIdsMap)
                val restoredWidgets = parseResult.second

                // Ids are taken after remapping, so they are the new ids, not those in the file.
                val widgetIdList =
                    restoredWidgets?.map { widgetInfo -> widgetInfo.widgetId }?.let {
                        ArrayList(it)
                    }
                return Triple(
                    parseResult.first,
                    saveEntries(context, parseResult.second),
                    widgetIdList
                )
            }
        } catch (e: Exception) {
            Log.e("WidgetBnR", "restoreWidgetDb exception = " + e.message)
            return Triple(0, false, null)
        }
    }

    /**
     * Returns the id replaced by a recent list widget paired with the parsed rows. When several
     * entries qualify, the last one's id wins. Any missing required key or non-array text throws
     * out to restoreWidgetDb.
     */
    private fun parseJsonForWidgetDb(
        context: Context,
        jsonString: String?,
        mappingWidgetIds: HashMap<Int, Int>
    ): Pair<Int, List<WidgetInfo>?> {
        Log.i("WidgetBnR", "parseJsonForWidgetDb")

        if (jsonString == null) {
            Log.i("WidgetBnR", "parseJsonForWidgetDb for Widgets is null")
            return Pair(0, null)
        }

        val widgetInfoList = ArrayList<WidgetInfo>()
        val jsonArray = JSONArray(jsonString)
        val length = jsonArray.length()
        var replacedWidgetId = 0
        for (idx in 0 until length) {
            val jsonObject = jsonArray.getJSONObject(idx)
            var widgetId = jsonObject.getInt(WidgetKey.WIDGET_ID)
            Log.i("WidgetBnR", "parseJsonForWidgetDb wId = $widgetId")
            // Backup ids found in the map are swapped for their new ids; ids not in the map are
            // kept as they are.
            if (mappingWidgetIds.containsKey(widgetId)) {
                widgetId = mappingWidgetIds[widgetId]!!
                Log.i("WidgetBnR", "parseJsonForWidgetDb convert wId = $widgetId")
            }
            var widgetType = jsonObject.getInt(WidgetKey.WIDGET_TYPE)
            val pictureType = extractType(jsonObject, widgetType)

            // A type of 4 forces widgetType to -3, overriding the stored value.
            if (pictureType == 4) {
                widgetType = -3
            }

            // Types 1, 2 and 3 are skipped unless the flip-device feature is on, so such rows are
            // neither saved nor returned.
            if (deviceNotSupportType(pictureType)) {
                continue
            }

            // A recent list widget takes the id mapped under -1; the id it replaces is returned with the list
            if (pictureType == 3 && mappingWidgetIds.containsKey(-1)) {
                val recentWidgetId = mappingWidgetIds[-1]
                replacedWidgetId = widgetId
                if (recentWidgetId != null) {
                    widgetId = recentWidgetId
                }
            }

            // Keys other than WIDGET_ID and WIDGET_TYPE are optional. Missing ones default to
            // shape 0, enabled 1, scale 0, color 0, alpha index 2 and item count 0.
            val bgShape = if (jsonObject.has(WidgetKey.BG_SHAPE)) jsonObject.getInt(WidgetKey.BG_SHAPE) else 0
            val bgEnabled = if (jsonObject.has(WidgetKey.BG_ENABLE)) jsonObject.getInt(WidgetKey.BG_ENABLE) else 1
            val scaleType = if (jsonObject.has(WidgetKey.SCALE_TYPE)) jsonObject.getInt(WidgetKey.SCALE_TYPE) else 0
            var bgColor = if (jsonObject.has(WidgetKey.BG_COLOR)) jsonObject.getInt(WidgetKey.BG_COLOR) else 0
            val bgAlpha = if (jsonObject.has(WidgetKey.BG_ALPHA)) getBgAlphaIdx(jsonObject.getInt(WidgetKey.BG_ALPHA)) else 2

            // The stored color is cleared to 0 only when the entry has DARK_MODE 1 and the system
            // is currently in dark mode.
            if (jsonObject.has(WidgetKey.DARK_MODE) && jsonObject.getInt(WidgetKey.DARK_MODE) == 1 && SystemUi.isSystemDarkMode(context)) {
                bgColor = 0
            }
            val itemCount = if (jsonObject.has(WidgetKey.ITEM_COUNT)) jsonObject.getInt(WidgetKey.ITEM_COUNT) else 0
            Log.i("WidgetBnR", "parseJsonForWidgetDb End - Widget($widgetId, $pictureType, $widgetType, $bgShape, $bgEnabled, $scaleType, $bgColor, $bgAlpha, $itemCount)")

            // Restored ids are recorded with BnRWidgetIdMgr only when no id mapping was supplied.
            if (mappingWidgetIds.isEmpty()) {
                BnRWidgetIdMgr.addWidgetIdRestored(widgetId)
            }

            widgetInfoList.add(
                WidgetInfo(
                    widgetId,
                    pictureType,
                    widgetType,
                    bgShape,
                    bgEnabled,
                    scaleType,
                    bgColor,
                    bgAlpha,
                    itemCount
                )
            )
        }
        Log.i("WidgetBnR", "parse JSON for " + widgetInfoList.size + " widgets")
        return Pair(replacedWidgetId, widgetInfoList)
    }

    /**
     * Turns a stored alpha value into an index: up to 5 gives 0, 6 to 9 gives 1, and anything
     * higher gives 2. So the values 5, 8 and 10 written by getBgAlphaValue come back as 0, 1 and
     * 2.
     */
    private fun getBgAlphaIdx(bgAlpha: Int): Int {
        if (bgAlpha <= 5) return 0
        if (bgAlpha <= 9) return 1
        return 2
    }

    /**
     * Reverse of getBgAlphaIdx for backup: index 0 gives 5, 1 gives 8, and every other index,
     * including out-of-range ones, gives 10.
     */
    private fun getBgAlphaValue(bgAlpha: Int): Int {
        when (bgAlpha) {
            0 -> return 5
            1 -> return 8
            else -> return 10
        }
    }

    private fun deviceNotSupportType(type: Int): Boolean {
        return !Features.isEnabled(Features.IS_FLIPABLE_DEVICE) &&
                (type == 1 || type == 2 || type == 3)
    }

    /**
     * An explicit TYPE key wins. Without it, a widgetType of 7 gives type 3 and any other gives 0.
     */
    private fun extractType(jsonObject: JSONObject, wType: Int): Int {
        if (jsonObject.has(WidgetKey.TYPE)) {
            return jsonObject.getInt(WidgetKey.TYPE)
        }

        return when (wType) {
            7 -> 3
            else -> 0
        }
    }

    /**
     * Always returns true. A null list only logs, and an exception from the database insert goes
     * to restoreWidgetDb's catch.
     */
    private fun saveEntries(context: Context, widgetInfoList: List<WidgetInfo>?): Boolean {
        if (widgetInfoList != null) {
            LocalDbUtils.addWidgetData(context, widgetInfoList)
            Log.i("WidgetBnR", "saveEntries widgetInfoList size : " + widgetInfoList.size)
        } else {
            Log.i("WidgetBnR", "saveEntries widgetInfoList is null")
        }
        return true
    }
}
