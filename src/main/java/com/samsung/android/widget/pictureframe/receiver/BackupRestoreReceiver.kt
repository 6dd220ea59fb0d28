/*
 * Handles backup and restore request broadcasts for the picture frame widget data. A backup writes
 * widget, album, image and story data as JSON under a path. A restore empties the local database,
 * reloads the same four kinds of data from files and then refreshes the widgets. Both paths check
 * app permission first and answer a missing permission with a failure response carrying code 4;
 * the real work then runs as an IO task via ThreadUtils.submitIO. When the intent carries document
 * URIs, files are staged in a private smartswitch directory and copied to or from those URIs
 * through fileShareHelper.
 */
package com.samsung.android.widget.pictureframe.receiver

import fileshare.FileShareHelper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.samsung.android.widget.pictureframe.backupRestore.BnRHelper
import com.samsung.android.widget.pictureframe.backupRestore.BnRWidgetIdMgr
import com.samsung.android.widget.pictureframe.backupRestore.data.AlbumBnR
import com.samsung.android.widget.pictureframe.backupRestore.data.ImageBnR
import com.samsung.android.widget.pictureframe.backupRestore.data.StoryBnR
import com.samsung.android.widget.pictureframe.backupRestore.data.WidgetBnR
import com.samsung.android.widget.pictureframe.database.LocalDbHelper
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.helper.WidgetHelper
import com.samsung.android.widget.pictureframe.thread.ThreadUtils
import com.samsung.android.widget.pictureframe.util.FileUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Logger
import com.samsung.android.widget.pictureframe.util.PermissionUtils

import java.io.File
import java.io.IOException

class BackupRestoreReceiver : BroadcastReceiver() {

    private val TAG = "BackupRestoreReceiver"
    private val SUPPORT_BACKUP_DOCUMENT_URI = true
    private val SUPPORT_RESTORE_DOCUMENT_URI = true

    /**
     * BACKUP_DIR and RESTORE_DIR are built from this value once, when the receiver is constructed.
     */
    private val BASE_DIR: String? = FileUtils.getPrivatePath("smartswitch")
    private val BACKUP = "backup"
    private val RESTORE = "restore"
    private val BACKUP_DIR: String = "${BASE_DIR}${File.separator}${BACKUP}"
    private val RESTORE_DIR: String = "${BASE_DIR}${File.separator}${RESTORE}"
    /**
     * Set in onReceive before either handler runs; backup and restore read it later from the IO
     * task, so calling restore without onReceive first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fileShareHelper: FileShareHelper

    override fun onReceive(context: Context, intent: Intent) {
        val action: String? = intent.action
        if (action == null) {
            Log.e(TAG, "onReceive# action = null")
            return
        }

        Log.i(TAG, "onReceive# action = $action")
        fileShareHelper = FileShareHelper(context)
        // Any other action is ignored, after the helper has already been created.
        if (action == "com.samsung.android.intent.action.REQUEST_BACKUP_GALLERY_WIDGET") {
            handleBackup(context, intent)
        } else if (action == "com.samsung.android.intent.action.REQUEST_RESTORE_GALLERY_WIDGET") {
            handleRestore(context, intent)
        }
    }

    private fun handleBackup(context: Context, intent: Intent) {
        val source: String? = intent.getStringExtra("SOURCE")
        val sessionTime: String? = intent.getStringExtra("EXPORT_SESSION_TIME")
        // ACTION defaults to 0 when absent; when it equals 2 the whole method does nothing and
        // sends no response.
        val backupType: Int = intent.getIntExtra("ACTION", 0)
        val backupItems: ArrayList<String>? =
            intent.getStringArrayListExtra("EXTRA_BACKUP_ITEM")

        if (backupType != 2) {
            if (!PermissionUtils.isAppPermissionGranted(context)) {
                Log.i(TAG, "permission backup fail!")
                BnRHelper.sendResponseFail(
                    context,
                    "com.samsung.android.intent.action.RESPONSE_BACKUP_GALLERY_WIDGET",
                    4,
                    source,
                    sessionTime
                )
                return
            }

            // This early return sends no response broadcast, unlike the permission failure above.
            if (backupItems == null) {
                Log.i(TAG, "Extra backup empty backup fail!")
                return
            }

            // Each "Widget" entry submits its own backup task, so two such entries start two
            // backups; other item names are skipped.
            val it = backupItems.iterator()
            while (it.hasNext()) {
                val bnrType: String = it.next()
                if ("Widget".equals(bnrType)) {
                    // start backup thread
                    ThreadUtils.submitIO {
                        val startTime = System.currentTimeMillis()
                        backup(context, source, sessionTime, intent)
                        Log.i(TAG, "Backup completed in time = ${(System.currentTimeMillis() - startTime)}")
                    }
                }
            }
        }
    }

    private fun handleRestore(context: Context, intent: Intent) {
        val source: String? = intent.getStringExtra("SOURCE")
        val sessionTime: String? = intent.getStringExtra("EXPORT_SESSION_TIME")
        if (!PermissionUtils.isAppPermissionGranted(context)) {
            Log.i(TAG, "permission restore fail!")
            BnRHelper.sendResponseFail(
                context,
                "com.samsung.android.intent.action.RESPONSE_RESTORE_GALLERY_WIDGET",
                4,
                source,
                sessionTime
            )
            return
        }

        // start restore thread
        ThreadUtils.submitIO {
            val startTime = System.currentTimeMillis()
            clearDB()
            BnRWidgetIdMgr.clearWidgetIdRestoredList()
            BnRWidgetIdMgr.clearStoryMap()
            restore(context, source, intent)
            // refresh all widgets after restore
            requestBuildAndUpdateWidget(context)
            BnRWidgetIdMgr.clearAllMap()
            Log.i(TAG, "Restore completed in time = ${(System.currentTimeMillis() - startTime)}")
        }
    }

    private fun clearDB() {
        LocalDbUtils.emptyDB()
    }

    /**
     * Suspends, so it runs inside the submitIO block; widgets of type 4, 0 or 5 only get
     * updateWidget, every other type gets buildAndUpdateWidget, and a null list refreshes nothing.
     */
    private suspend fun requestBuildAndUpdateWidget(context: Context) {
        val widgetList: List<Widget>? = LocalDbHelper.getAllWidgetData()
        Log.i(TAG, "requestBuildAndUpdateWidget for ${widgetList?.size} widgets")
        widgetList?.let {
            widgetList.forEach { widget ->
                if (widget.type == 4 ||
                    (widget.type == 0 ||
                            (widget.type == 5))) {
                    WidgetHelper.updateWidget(context, widget)
                } else {
                    WidgetHelper.buildAndUpdateWidget(context, widget)
                }
            }
        }
    }

    /**
     * With SUPPORT_RESTORE_DOCUMENT_URI set, restore needs more than one URI. For example, a size
     * of 1 sends a failure response and returns from inside the try, which skips the final
     * response call.
     */
    fun restore(context: Context, source: String?, intent: Intent) {
        var isSuccess = false
        try {
            // Set true up front; it is then replaced by the loadRestoreData result or set false by
            // a catch.
            isSuccess = true
            var filePath: String? = intent.getStringExtra("SAVE_PATH")
            val uriList: List<Uri> = fileShareHelper.getDocumentUris(intent)
            var useBnrDocumentUri: Boolean = SUPPORT_RESTORE_DOCUMENT_URI

            Log.d(TAG, "restore start")

            if (useBnrDocumentUri && uriList.size <= 1) {
                Log.e(TAG, "no uri to restore")
                BnRHelper.sendResponseRestoreIntent(context, false, source)
                return
            } else if (!useBnrDocumentUri) {
                // If SAVE_PATH gives no usable path but more than one URI exists, the URI copy
                // route is used instead.
                filePath = findRestorePath(filePath)
                if (filePath == null) {
                    if (uriList.size > 1) {
                        useBnrDocumentUri = true
                    } else {
                        Log.e(TAG, "temp file path not exist, no uri to restore")
                        BnRHelper.sendResponseRestoreIntent(context, false, source)
                        return
                    }
                }
            }

            if (useBnrDocumentUri) {
                // The staging directory is deleted and recreated so files from an earlier restore
                // cannot mix with the newly copied ones.
                val targetPathStr: String = RESTORE_DIR
                val targetPath = File(targetPathStr)
                FileUtils.deleteDirectory(targetPath)
                FileUtils.createDirectory(targetPathStr)
                val cpCount: Int = fileShareHelper.copyFromUris(uriList, File(targetPathStr))
                // Picks RESTORE_DIR/backup when it reports a non-zero length, otherwise
                // RESTORE_DIR itself.
                filePath = findRestorePath(targetPathStr)
                if (filePath == null) {
                    Log.e(TAG, "target file path is null")
                    BnRHelper.sendResponseRestoreIntent(context, false, source)
                    return
                } else {
                    Log.i(TAG, "doRestore cpCount[$cpCount] targetPath = ${Logger.getEncodedString(filePath)}")
                }
            }

            Log.i(TAG, "restore filePath = ${Logger.getEncodedString(filePath)}")
            isSuccess = loadRestoreData(context, filePath)

            // Only the chosen path is deleted, which may be the backup subdirectory rather than
            // RESTORE_DIR.
            if (useBnrDocumentUri && filePath != null) {
                FileUtils.deleteDirectory(File(filePath))
            }
        } catch (e1: IOException) {
            // Caught failures fall through to the single response below with isSuccess false.
            isSuccess = false
            BnRHelper.printErrorLog(intent, e1, RESTORE)
        } catch (e2: IllegalArgumentException) {
            isSuccess = false
            BnRHelper.printErrorLog(intent, e2, RESTORE)
        }
        BnRHelper.sendResponseRestoreIntent(context, isSuccess, source)
    }

    /**
     * The widget step runs first because its old ids and restored widget id list feed the album,
     * image and story steps. All four steps run even if an earlier one fails, and the result is
     * true only when each returns true.
     */
    private fun loadRestoreData(context: Context, filePath: String?): Boolean {
        /** To get old WidgetId list which updated**/
        val widgetIdOnUpdatedList: HashMap<Int, Int> = BnRWidgetIdMgr.getWidgetIdOnUpdatedList()

        for (oldWidgetId in widgetIdOnUpdatedList.keys) {
            Log.i(TAG, "loadRestoreData old widgetId = ${oldWidgetId}, new widgetId = ${widgetIdOnUpdatedList[oldWidgetId]}")
        }

        // 1. Widget
        val result = WidgetBnR.restoreWidgetDb(context, filePath, widgetIdOnUpdatedList)
        val oldWidgetIds = result.first
        val widgetRestoreResult = result.second
        // A null id list becomes empty, so the later steps get no widget ids to match.
        val listWidgetIds = result.third ?: emptyList()
        // 2.Album
        val albumRestoreResult = AlbumBnR.restoreForAlbumData(filePath,
            widgetIdOnUpdatedList, oldWidgetIds, listWidgetIds)

        // 3.Image
        val imageRestoreResult = ImageBnR.restoreForImageData(
            context, filePath, widgetIdOnUpdatedList, listWidgetIds)

        // 4.Story
        val storyRestoreResult = StoryBnR.restoreForStoryData(filePath, widgetIdOnUpdatedList, listWidgetIds)

        Log.i(TAG, "loadRestoreData widget = $widgetRestoreResult, album = $albumRestoreResult, " +
                "image = $imageRestoreResult, Story = $storyRestoreResult, " +
                "oldWidgetIds = $oldWidgetIds, listWidgetIds size = ${listWidgetIds.size}")
        return widgetRestoreResult && albumRestoreResult && imageRestoreResult && storyRestoreResult
    }

    /**
     * Null or empty input gives null. Otherwise "/x" becomes "/x/backup" when that path reports a
     * length above 0, and stays "/x" when it reports 0, for example when it does not exist.
     */
    private fun findRestorePath(filePath: String?): String? {
        if (TextUtils.isEmpty(filePath)) return null
        val mainDir = "${filePath}${File.separator}${BACKUP}"
        return if (File(mainDir).length() <= 0) filePath else mainDir
    }

    /**
     * With any URI present, data is written to a freshly emptied BACKUP_DIR and copied to the
     * first URI only; otherwise it goes straight to SAVE_PATH. Every Exception is caught, so the
     * response below is sent on each run.
     */
    private fun backup(
        context: Context,
        source: String?, sessionTime: String?, intent: Intent
    ) {
        var isSuccess = true
        try {
            var filePath: String? = intent.getStringExtra("SAVE_PATH")
            val uriList: List<Uri> = fileShareHelper.getDocumentUris(intent)
            val useBnrDocumentUri = SUPPORT_BACKUP_DOCUMENT_URI && uriList.isNotEmpty()
            if (useBnrDocumentUri) {
                filePath = BACKUP_DIR
                FileUtils.deleteDirectory(File(filePath))
                FileUtils.createDirectory(filePath)
            }
            Log.i(TAG, "useBnrDocumentUri =  $useBnrDocumentUri, backup path = ${Logger.getEncodedString(filePath)}")
            // The copy count below is only logged and does not change isSuccess.
            isSuccess = saveBackupData(filePath)
            if (useBnrDocumentUri) {
                var cpCount = 0
                if (filePath != null) {
                    cpCount = fileShareHelper.copyToUri(File(filePath), uriList[0])
                }
                Log.i(TAG, "doBackup cpDone toUri[${uriList[0]}] cpCount[$cpCount]");
            }
        } catch (e1: IOException) {
            isSuccess = false
            BnRHelper.printErrorLog(intent, e1, BACKUP)
        } catch (e2: IllegalArgumentException) {
            isSuccess = false
            BnRHelper.printErrorLog(intent, e2, BACKUP)
        } catch (e3: Exception) {
            isSuccess = false
            BnRHelper.printErrorLog(intent, e3, BACKUP)
        }
        BnRHelper.sendResponseBackupIntent(context, isSuccess, source, sessionTime)
    }

    /**
     * All four saves run even if one fails, and the combined result is true only when each returns
     * true; the path is passed through unchanged, including null.
     */
    private fun saveBackupData(filePath: String?): Boolean {
        val startTime = System.currentTimeMillis()
        // 1. Widget
        val widgetSaveData = WidgetBnR.saveJsonForWidgets(filePath)
        // 2.Album
        val albumSaveData = AlbumBnR.saveJsonForAlbums(filePath)
        // 3.Image
        val imageSaveData = ImageBnR.saveJsonForImages(filePath)
        // 4.Story
        val storySaveData = StoryBnR.saveJsonForStories(filePath)
        val completedTime = System.currentTimeMillis() - startTime
        Log.i(TAG, "BackUp completed in time = $completedTime, widget = $widgetSaveData," +
                ", album = $albumSaveData, image = $imageSaveData, story = $storySaveData")

        return widgetSaveData && albumSaveData && imageSaveData && storySaveData
    }
}
