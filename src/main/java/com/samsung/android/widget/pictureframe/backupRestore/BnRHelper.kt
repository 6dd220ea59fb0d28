/*
 * Supports backup and restore of picture frame widgets. It remaps or copies stored widget data
 * when the home or lock screen host assigns new widget ids, broadcasts backup and restore results,
 * and writes received byte arrays to files. Id handling goes through BnRWidgetIdMgr lookups and
 * the local database helpers that hold the widget rows. Result broadcasts share the extras RESULT,
 * ERR_CODE, REQ_SIZE and SOURCE, with RESULT 0 for success and 1 for failure.
 */
package com.samsung.android.widget.pictureframe.backupRestore

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import com.samsung.android.widget.pictureframe.database.LocalDbHelper
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

object BnRHelper {
    /**
     * Returns at once; the mapping runs in a coroutine on Dispatchers.IO. An id recorded in BnRWidgetIdMgr
     * has its widget data and story map copied to newWid. Otherwise an existing DB widget under
     * oldWid is remapped, and if neither exists nothing happens.
     */
    fun mapWidgetIdHomeHost(context: Context, oldWid: Int, newWid : Int) {
        CoroutineScope(Dispatchers.IO).launch {
            // Keyed by oldWid, but the copied data comes from the id this returns, which need not
            // equal oldWid.
            val widgetId = BnRWidgetIdMgr.getWidgetId(oldWid)
            /** mapWidgetID old -> new */
            widgetId?.let {
                val targetWid = newWid
                val sourceWid = widgetId.toInt()
                Log.i("BnRHelper", "duplicateWidget oldId = $sourceWid, newId = $targetWid")
                LocalDbHelper.duplicateWidget(context, sourceWid, targetWid)
                duplicateStoryMap(sourceWid, targetWid)
            } ?: run {
                if (LocalDbHelper.getWidget(oldWid) != null) {
                    Log.d("BnRHelper", "mapWidgetId oldId = $oldWid, newId = $newWid")
                    LocalDbHelper.mapWidgetId(context, oldWid, newWid)
                }
            }
        }
    }

    /**
     * Suspends in the caller's coroutine and, unlike the home host path, skips the BnRWidgetIdMgr
     * lookup.
     */
    suspend fun mapWidgetIdLockHost(context: Context, oldWid: Int, newWid: Int) {
        LocalDbHelper.mapWidgetIdLockHost(context, oldWid, newWid)
    }

    fun printErrorLog(intent: Intent, e: Exception, from: String) {
        // Locale.ENGLISH keeps the log format independent of the device locale; the intent is
        // printed through its toString.
        Log.e("BnRHelper", String.format(Locale.ENGLISH, from + " copy mIntent[%s]", intent), e)
    }

    private fun duplicateStoryMap(oldWid: Int, newWid: Int) {
        BnRWidgetIdMgr.duplicateStoryMap(oldWid, newWid)
    }

    /**
     * Always clears the old cover widget data and registers newWidgetId first. Returns false when
     * there was no old id, after adding a fresh widget row, and true otherwise. For old 12 and new
     * 12 nothing is remapped, but true is still returned.
     */
    fun mapCoverWidgetId(context: Context, oldWidgetId: Int, newWidgetId: Int): Boolean {
        /** delete old cover widget_db */
        LocalDbUtils.deleteOldCoverWidgetDB()

        /** set newWidgetId in WidgetIdMgr */
        BnRWidgetIdMgr.addWidgetId(-1, newWidgetId)

        return if (oldWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            LocalDbUtils.addNewWidgetAsync(
                Widget(newWidgetId, 3, 7)
            )
            false
        } else {
            Log.i("BnRHelper", "mapDBNewWidget# oldWidgetID = $oldWidgetId to newWidgetId = $newWidgetId")
            /** mapWidgetID oldWidgetId -> newWidgetId */
            if (oldWidgetId != newWidgetId) {
                LocalDbUtils.mapWidgetId(context, oldWidgetId, newWidgetId)
            }
            true
        }
    }

    fun sendResponseFail(context: Context, action : String, errCode : Int, source: String?, sessionTime: String?) {
        Intent(action).apply {
            putExtra("RESULT", 1)
            putExtra("ERR_CODE", errCode)
            putExtra("REQ_SIZE", 0)
            putExtra("SOURCE", source)
            putExtra("EXPORT_SESSION_TIME", sessionTime)
        }.also {
            // Only receivers holding this permission get the broadcast.
            context.sendBroadcast(it, "com.wssnps.permission.COM_WSSNPS")
        }
    }

    /**
     * Failure always reports ERR_CODE 3. REQ_SIZE is always 0, and SOURCE and the session time are
     * echoed back as given.
     */
    fun sendResponseBackupIntent(context: Context, isSuccess: Boolean, source: String?, sessionTime: String?) {
        val intent = Intent("com.samsung.android.intent.action.RESPONSE_BACKUP_GALLERY_WIDGET")
        if (isSuccess) {
            intent.putExtra("RESULT", 0)
            intent.putExtra("ERR_CODE", 0)
        } else {
            intent.putExtra("RESULT", 1)
            intent.putExtra("ERR_CODE", 3)
        }

        intent.putExtra("REQ_SIZE", 0)
        intent.putExtra("SOURCE", source)
        intent.putExtra("EXPORT_SESSION_TIME", sessionTime)

        Log.i("BnRHelper", "sendResponseBackupIntent isSuccess = $isSuccess")
        context.sendBroadcast(intent, "com.wssnps.permission.COM_WSSNPS")
    }

    /**
     * Same result scheme as the backup response, but without a session time.
     */
    fun sendResponseRestoreIntent(context: Context, isSuccess: Boolean, source: String?) {
        val intent = Intent("com.samsung.android.intent.action.RESPONSE_RESTORE_GALLERY_WIDGET")
        if (isSuccess) {
            intent.putExtra("RESULT", 0)
            intent.putExtra("ERR_CODE", 0)
        } else {
            intent.putExtra("RESULT", 1)
            intent.putExtra("ERR_CODE", 3)
        }

        intent.putExtra("REQ_SIZE", 0)
        intent.putExtra("SOURCE", source)

        context.sendBroadcast(intent, "com.wssnps.permission.COM_WSSNPS")
    }

    fun saveStreamToFile(stream: ByteArray, fileName: String): Boolean {
        // Any existing file is overwritten. Copies 1024 bytes at a time, so 2500 bytes are written
        // as 1024, 1024 and 452 before read returns -1. An empty array makes an empty file and
        // returns true.
        try {
            ByteArrayInputStream(stream).use { inputStream ->
                FileOutputStream(File(fileName)).use { outputStream ->
                    val buffer = ByteArray(1024)
                    var len: Int
                    while (inputStream.read(buffer, 0, buffer.size).also { len = it } != -1) {
                        outputStream.write(buffer, 0, len)
                    }
                }
            }
            return true
        } catch (ie: IOException) {
            // FileNotFoundException is also an IOException, so a bad path returns false; a failure
            // mid-copy can leave a partial file.
            Log.e("BnRHelper", "saveStream failed e=" + ie.message)
        }
        return false
    }

}
