/*
 * Backs up and restores image entries (widget id, file paths, server ids) between the local
 * database and a JSON text file, and adapts SD card file paths to the device doing the restore.
 * saveJsonForImages turns all image rows into JSON through buildJson. restoreForImageData reads
 * the file back. parseJsonForImageDB then remaps widget ids, keeps only rows whose id is in
 * listWidgetIds and rewrites each path through convertFilePath, and saveEntries inserts the rows.
 * convertFilePath compares the volume segment of the saved path with the removable SD volume that
 * getSdCardPath finds on this device.
 */
package com.samsung.android.widget.pictureframe.backupRestore.data

import android.content.Context
import android.os.UserManager
import android.os.semIsManagedProfile
import android.os.storage.StorageManager
import android.os.storage.semGetPath
import android.os.storage.semGetSubSystem

import com.samsung.android.widget.pictureframe.backupRestore.BnRConst.WidgetKey
import com.samsung.android.widget.pictureframe.backupRestore.BnRHelper
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.model.ImageInfo
import com.samsung.android.widget.pictureframe.util.EncryptDecryptUtil
import com.samsung.android.widget.pictureframe.util.FileUtils
import com.samsung.android.widget.pictureframe.util.Log

import java.io.File
import java.io.FileInputStream

import org.json.JSONArray
import org.json.JSONObject

object ImageBnR {

    private const val SD_CARD_BACKUP_PATH = "/storage/emulated/0/SdCardBackUp"

    /**
     * Takes the last 9 characters of the mounted SD card path. Example: "/storage/ABCD-1234" has
     * length 18, so index 9 gives "ABCD-1234". Returns null when no card is found or the path is 9
     * characters or shorter.
     */
    private fun getSdCardUUID(context: Context): String? {
        val uuid = getSdCardPath(context)
        return uuid?.let {
            val index = it.length - 9
            if (index > 0) it.substring(index) else null
        }
    }

    /**
     * Splitting "/storage/ABCD-1234/a.jpg" on "/" gives ["", "storage", "ABCD-1234", "a.jpg"], so
     * index 2 is the volume segment. Returns null for internal "emulated" paths and for paths with
     * fewer than three parts.
     */
    private fun getOldSdCardUUID(filePath: String): String? {
        val array = filePath.split("/")
        return if (array.size > 2 && array[2] != "emulated") array[2]
        else null
    }

    /**
     * Returns null in a managed profile, when the storage service is unavailable, or when no
     * volume matches. Otherwise it returns the first removable, mounted volume whose subsystem is
     * "sd".
     */
    private fun getSdCardPath(context: Context): String? {
        var ret: String? = null
        if (!isManagedProfile(context)) {
            val mm: StorageManager? =
                context.getSystemService(Context.STORAGE_SERVICE) as StorageManager?
            if (mm != null) {
                val storageVolumes = mm.storageVolumes
                for (i in 0 until storageVolumes.size) {
                    val volume = storageVolumes[i]
                    if ("sd" == volume.semGetSubSystem() && volume.isRemovable && "mounted" == volume.state) {
                        ret = volume.semGetPath()
                        break
                    }
                }
            }
        }
        return ret
    }

    /**
     * Internal paths under SD_CARD_BACKUP_PATH move to the current card when one exists; other
     * internal paths stay unchanged. A card path with no card now present goes under
     * SD_CARD_BACKUP_PATH. Otherwise the old card segment is swapped for the new one. Example:
     * "/storage/AAAA-1111/x.jpg" restored without a card becomes
     * "/storage/emulated/0/SdCardBackUp/x.jpg", and a later restore with card BBBB-2222 gives
     * "/storage/BBBB-2222/x.jpg". replace acts on every occurrence of the segment, not just the
     * prefix.
     */
    private fun convertFilePath(context: Context, filePath: String): String {
        val newSdCardUUID = getSdCardUUID(context)
        val oldSdCardUUID = getOldSdCardUUID(filePath)
        return when {
            oldSdCardUUID == null -> {
                if (filePath.startsWith(SD_CARD_BACKUP_PATH) && newSdCardUUID != null) {
                    filePath.replace(SD_CARD_BACKUP_PATH, "/storage/$newSdCardUUID")
                } else {
                    filePath
                }
            }
            newSdCardUUID == null -> {
                filePath.replace("/storage/${oldSdCardUUID}", SD_CARD_BACKUP_PATH)
            }
            else -> {
                filePath.replace("/storage/${oldSdCardUUID}", "/storage/$newSdCardUUID")
            }
        }
    }

    /**
     * A RuntimeException from the user service counts as not managed and is logged through
     * android.util.Log directly.
     */
    private fun isManagedProfile(context: Context): Boolean {
        var isManaged = false
        try {
            val userMgr = context.getSystemService(Context.USER_SERVICE) as UserManager?
            if (userMgr != null && userMgr.semIsManagedProfile()) {
                isManaged = true
            }
        } catch (e: RuntimeException) {
            android.util.Log.w("ImageBnR", "isManagedProfile failed e=" + e.message)
        }
        return isManaged
    }

    private fun parseJsonForImageDB(
        context: Context,
        restoreJSONString: String?,
        widgetIdsMap: HashMap<Int, Int>,
        listWidgetIds: List<Int>
    ): List<ImageInfo>? {
        Log.i("ImageBnR", "parseJsonForImageDB")
        if (restoreJSONString == null) {
            Log.i("ImageBnR", "parseJsonForImageDB for album is null!")
            return null
        }
        val result = mutableListOf<ImageInfo>()
        val jsonArray = JSONArray(restoreJSONString)
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            var widgetId = jsonObject.getInt(WidgetKey.WIDGET_ID)
            // Unlike the album restore, there is no cover-widget fallback, and a row survives only
            // if its mapped id is in listWidgetIds.
            if (widgetIdsMap.containsKey(widgetId)) {
                widgetId = widgetIdsMap[widgetId] ?: widgetId
            }
            if (listWidgetIds.contains(widgetId)) {
                val filePaths = mutableListOf<String>()
                // A missing "filePaths" or "serverIds" array yields an empty list rather than
                // null.
                if (jsonObject.has("filePaths")) {
                    val jsonObjectPaths = jsonObject.getJSONArray("filePaths")
                    for (j in 0 until jsonObjectPaths.length()) {
                        val value = jsonObjectPaths.getString(j)
                        filePaths.add(convertFilePath(context, value))
                    }
                }
                val serverIds = mutableListOf<String>()
                if (jsonObject.has("serverIds")) {
                    val jsonObjectIds = jsonObject.getJSONArray("serverIds")
                    for (j in 0 until jsonObjectIds.length()) {
                        val value = jsonObjectIds.getString(j)
                        serverIds.add(value)
                    }
                }
                result.add(ImageInfo(widgetId, filePaths, serverIds))
            }
        }
        return result
    }

    /**
     * Returns true even for a null list, in which case nothing is inserted.
     */
    private fun saveEntries(imageInfoList: List<ImageInfo>?): Boolean {
        if (imageInfoList != null) {
            LocalDbUtils.insertAllImageData(imageInfoList)
            Log.i("ImageBnR", "saveEntries imageInfoList size : ${imageInfoList.size}")
        } else {
            Log.i("ImageBnR", "saveEntries imageInfoList is null!")
        }
        return true

    }

    /**
     * Rows with a negative widgetId are skipped. A null path or id list omits its key, which
     * parseJsonForImageDB reads back as an empty list.
     */
    fun buildJson(imageInfoList: List<ImageInfo>): JSONArray {
        val jsonArray = JSONArray()
        for (imageInfo in imageInfoList) {
            if (imageInfo.widgetId >= 0) {
                val jsonObject = JSONObject()
                jsonObject.put(WidgetKey.WIDGET_ID, imageInfo.widgetId)
                if (imageInfo.filePaths != null) {
                    jsonObject.put("filePaths", JSONArray(imageInfo.filePaths))
                }
                if (imageInfo.serverIds != null) {
                    jsonObject.put("serverIds", JSONArray(imageInfo.serverIds))
                }
                jsonArray.put(jsonObject)
            }
        }
        return jsonArray
    }

    fun restoreForImageData(
        context: Context,
        saveDir: String?,
        widgetIdsMap: HashMap<Int, Int>,
        listWidgetIds: List<Int>
    ): Boolean {
        // Uses the same file name that saveJsonForImages writes; an open failure returns false.
        val inputStream: FileInputStream = try {
            FileInputStream(saveDir + File.separator + "BACKUP_IMAGE_DB.txt")
        } catch (e: Exception) {
            Log.e("ImageBnR", "restoreForImageData exception = " + e.message)
            return false
        }
        try {
            // use closes the stream. Parse and insert exceptions fall through to the catch and
            // give false.
            inputStream.use {
                val inputJson = EncryptDecryptUtil.convertInputStreamToString(inputStream)
                return saveEntries(parseJsonForImageDB(context, inputJson, widgetIdsMap, listWidgetIds))
            }
        } catch (e: Exception) {
            Log.e("ImageBnR", "restoreForImageData exception = " + e.message)
        }
        return false
    }

    fun saveJsonForImages(savePath: String?): Boolean {
        Log.i("ImageBnR", "saveJsonForImages savePath =$savePath")
        val mImages = LocalDbUtils.getAllImageData()
        try {
            val jsonString = buildJson(mImages).toString()
            // Creates the target directory before writing. The result of saveStreamToFile is
            // returned unchanged.
            FileUtils.createDirectory(savePath)
            return BnRHelper.saveStreamToFile(
                jsonString.toByteArray(),
                savePath + File.separator + "BACKUP_IMAGE_DB.txt"
            )
        } catch (e: Exception) {
            Log.e("ImageBnR", "saveJsonForImages exception = " + e.message)
            return false
        }
    }
}
