/*
 * Gives callers one object for reading and writing widget, album, story, image and log-dump
 * records. Most methods forward to LocalDbHelper in one of four threading styles: a direct call on
 * the caller's thread, runBlocking around async(Dispatchers.IO) that blocks until the IO work
 * returns, plain runBlocking that starts on the calling thread, or ThreadUtils.submitIO with no
 * waiting. Methods that take a SupportSQLiteDatabase run raw SQL on the widgets and images tables,
 * and they log any exception instead of throwing. The save methods call removeWidgetData for
 * oldWidgetType and then insert the new rows. The only state kept between calls is the last
 * log-dump removal time, stored in Pref.
 */
package com.samsung.android.widget.pictureframe.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import androidx.sqlite.db.SupportSQLiteDatabase

import com.samsung.android.widget.pictureframe.dal.QueryApi
import com.samsung.android.widget.pictureframe.database.data.ImageData
import com.samsung.android.widget.pictureframe.database.entity.Album
import com.samsung.android.widget.pictureframe.database.entity.Image
import com.samsung.android.widget.pictureframe.database.entity.ImageLogTuple
import com.samsung.android.widget.pictureframe.database.entity.ImageTuple
import com.samsung.android.widget.pictureframe.database.entity.LogDump
import com.samsung.android.widget.pictureframe.database.entity.Story
import com.samsung.android.widget.pictureframe.database.entity.StoryTuple
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.database.entity.WidgetSize
import com.samsung.android.widget.pictureframe.model.AlbumInfo
import com.samsung.android.widget.pictureframe.model.ImageInfo
import com.samsung.android.widget.pictureframe.model.StoryInfo
import com.samsung.android.widget.pictureframe.thread.ThreadUtils
import com.samsung.android.widget.pictureframe.util.AppResources
import com.samsung.android.widget.pictureframe.util.FileUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Pref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

import java.util.concurrent.TimeUnit

/**
 * Range lint is suppressed for the whole object because saveImageIds passes getColumnIndex
 * results, which are -1 for a missing column, straight into the cursor getters.
 */
@SuppressLint("Range")
object LocalDbUtils {
    /**
     * Seven days in milliseconds (604,800,000). It is used both as the minimum gap between
     * log-dump removals and as the age cutoff passed to removeFromLogDump.
     */
    private val REMOVE_LOG_DUMP_BEFORE_DAYS = TimeUnit.DAYS.toMillis(7)

    /**
     * Table and column names used only by the raw SQL methods that take a SupportSQLiteDatabase;
     * the other methods go through LocalDbHelper.
     */
    private const val WIDGET_TABLE = "widgets"
    private const val IMAGE_TABLE = "images"
    private const val COL_WIDGET_TYPE = "widget_type"
    private const val COL_WIDGET_ID = "widget_id"
    private const val COL_MEDIA_ID = "media_id"
    private const val COL_CLOUD_ID = "cloud_id"
    private const val TAG = "LocalDbUtils"

    // Reads the widget from the db, or from the widget prefs when the db lookup times out.
    suspend fun getWidget(context: Context, widgetId: Int): Widget {
        // If the db lookup takes longer than 500 ms, the result comes from
        // WidgetRepository.getWidgetPrefs. A db without a row for this id gives a placeholder with
        // widgetType -1.
        var widget: Widget? = null
        // Set only in the catch below; after runBlocking returns, it picks the prefs fallback over
        // the placeholder.
        var isTimeOut = false

        runBlocking {
            // If the 500 ms timeout fires, isTimeOut becomes true, and any other exception
            // propagates.
            try {
                withTimeout(500) {
                    // The async job lives in its own CoroutineScope rather than under runBlocking.
                    // When withTimeout expires, it cancels only the wait on await(); the job is
                    // not a child and is not cancelled with it.
                    widget = CoroutineScope(Dispatchers.IO).async { LocalDbHelper.getWidget(widgetId) }.await()
                }
            } catch (e: TimeoutCancellationException) {
                isTimeOut = true
                Log.e(TAG, "getFaceData time out")
            }
        }
        if (isTimeOut) {
            val repository = WidgetRepository(context)
            widget = repository.getWidgetPrefs(widgetId)
        } else {
            if (widget == null) {
                widget = Widget(widgetId, widgetType = -1)
            }
        }
        return widget!!
    }

    /**
     * Forwards to LocalDbHelper.insertWidgetPrefs with no check on the widget id.
     */
    suspend fun insertWidgetPrefs(context: Context, widget: Widget) {
        LocalDbHelper.insertWidgetPrefs(context, widget)
    }

    suspend fun migrateWidgetPrefs(context: Context, srcWidgetId: Int, destWidgetId: Int) {
        // Copies the source widget's settings onto destWidgetId by building a new Widget with the
        // same fields and inserting it with insertWidgetPrefs. If the source row is missing,
        // nothing is written.
        val widget = LocalDbHelper.getWidget(srcWidgetId)
        widget?.let {
            LocalDbHelper.insertWidgetPrefs(
                context,
                Widget(
                    destWidgetId,
                    it.type,
                    it.widgetType,
                    it.bgShape,
                    it.bgEnable,
                    it.scaleType,
                    it.bgColor,
                    it.bgAlpha,
                    it.albumCount
                )
            )
        }
    }

    /**
     * Returns (widgetId, cloudId) pairs for image rows that have a cloud id, sorted by widget id.
     * Any exception is logged and gives an empty list.
     */
    fun getCloudIdList(database: SupportSQLiteDatabase): List<Pair<Int, String>> {
        return try {
            database.query("SELECT $COL_WIDGET_ID, $COL_CLOUD_ID FROM $IMAGE_TABLE WHERE $COL_CLOUD_ID IS NOT NULL " +
                    "ORDER BY $COL_WIDGET_ID ASC").use { cursor ->
                val idList = ArrayList<Pair<Int, String>>()
                // The moveToFirst check wraps the do-while, so an empty result leaves idList empty
                // instead of reading a row that does not exist.
                if (cursor.moveToFirst()) {
                    do {
                        idList.add(
                            Pair(cursor.getInt(0), cursor.getString(1))
                        )
                    } while (cursor.moveToNext())
                }
                idList
            }
        } catch (ex: Exception) {
            Log.e(TAG, "getCloudMediaIdList: error" + ex.message)
            emptyList()
        }
    }

    /**
     * Same shape as getCloudIdList but for media ids; use closes the cursor after getMediaIds has
     * read every row.
     */
    fun getMediaIdList(database: SupportSQLiteDatabase): List<Pair<Int, Int>> {
        return try {
            database.query("SELECT $COL_WIDGET_ID, $COL_MEDIA_ID FROM $IMAGE_TABLE WHERE $COL_MEDIA_ID IS NOT NULL " +
                    "ORDER BY $COL_WIDGET_ID ASC").use(::getMediaIds)
        } catch (ex: Exception) {
            Log.e(TAG, "getLocalMediaIdList: error" + ex.message)
            emptyList()
        }
    }

    private fun getMediaIds(cursor: Cursor): List<Pair<Int, Int>> {
        val idList = ArrayList<Pair<Int, Int>>()
        if (cursor.moveToFirst()) {
            do {
                val tmpId = cursor.getInt(0)
                val tmpInt = cursor.getInt(1)
                idList.add(Pair(tmpId, tmpInt))
            } while (cursor.moveToNext())
        }
        return idList
    }

    /**
     * Each entry sets burst_group_id on the rows that match both its widget id and its cloud id,
     * which are bound as arguments. Conflict algorithm 0 is SQLiteDatabase.CONFLICT_NONE. The
     * first failure ends the loop and is only logged, so entries before it stay updated.
     */
    fun updateCloudBurstGroupId(
        database: SupportSQLiteDatabase,
        imageInfoMap: List<ImageData.CloudImageInfo>
    ) {
        try {
            for (cloudImageInfo in imageInfoMap) {
                val values = ContentValues()
                values.put("burst_group_id", cloudImageInfo.burstGroupId)
                val whereClause = "$COL_WIDGET_ID = ? AND $COL_CLOUD_ID = ?"
                database.update(
                    IMAGE_TABLE, 0, values, whereClause,
                    arrayOf<Any?>(cloudImageInfo.wId, cloudImageInfo.cloudId)
                )
            }
        } catch (ex: Exception) {
            Log.e(TAG, "updateCloudBurstGroupId: error : " + ex.message)
        }
    }

    /**
     * Same as updateCloudBurstGroupId, but the widget id and media id go into the WHERE text. For
     * example, wId 12 and mediaId 345 give "widget_id = 12 AND media_id = 345", so whereArgs is
     * null.
     */
    fun updateLocalBurstGroupId(
        database: SupportSQLiteDatabase,
        imageInfoMap: List<ImageData.LocalImageInfo>
    ) {
        try {
            for (localImageInfo in imageInfoMap) {
                val values = ContentValues()
                values.put("burst_group_id", localImageInfo.burstGroupId)
                val whereClause = StringBuilder()
                whereClause.append("$COL_WIDGET_ID = ").append(localImageInfo.wId)
                    .append(" AND $COL_MEDIA_ID = ").append(localImageInfo.mediaId)
                database.update(IMAGE_TABLE, 0, values, whereClause.toString(), null)
            }
        } catch (ex: Exception) {
            Log.e(TAG, "updateBurstGroupIdLocal: error : " + ex.message)
        }
    }

    fun getImageTupleList(): List<ImageTuple> {
        val widgetImageTupleList = LocalDbHelper.getAllImageData()
        return widgetImageTupleList
    }

    /**
     * Makes one updateFilePathFromMediaId call per entry, on the caller's thread, with no
     * batching.
     */
    fun updateImageDB(imageInfoList: List<ImageData.ImageInfo>) {
        for (imageInfo in imageInfoList) {
            LocalDbHelper.updateFilePathFromMediaId(imageInfo.wId, imageInfo.filePath, imageInfo.mediaId)
        }
    }

    fun getGroupId(wId: Int, filePath: String): Int? {
        return LocalDbHelper.getGroupId(wId, filePath)
    }

    /**
     * Blocks the caller until getFileCloudId finishes on Dispatchers.IO, then returns its cloud
     * id, which may be null.
     */
    fun getCloudId(appWidgetId: Int, burstGroupId: Int) = runBlocking {
        val result = async(context = Dispatchers.IO) {
            return@async getFileCloudId(appWidgetId, burstGroupId)
        }
        result.await()
    }

    /**
     * Null when LocalDbHelper finds no row for this widget and group, or when that row's cloudId
     * is null.
     */
    fun getFileCloudId(wId: Int, groupId: Int): String? {
        return LocalDbHelper.getCloudId(wId, groupId)?.cloudId
    }

    /**
     * updateFilePath, updateGroupId and updateCloudId each run one LocalDbHelper update on
     * Dispatchers.IO and return only after it completes.
     */
    fun updateFilePath(widgetId: Int, filePath: String, groupId: Int) {
        runBlocking {
            val result = async(Dispatchers.IO) {
                return@async LocalDbHelper.updateFilePath(widgetId, filePath, groupId)
            }
            result.await()
        }
    }

    fun getFilePath(wId: Int, groupId: Int): String? {
        return LocalDbHelper.getFilePath(wId, groupId)?.filePath
    }

    /**
     * A null tuple list gives an empty result, and tuples whose filePath is null are dropped, so
     * the list can be shorter than the row count.
     */
    fun getFilePathList(wId: Int): List<String> {
        val filePathList = arrayListOf<String>()
        LocalDbHelper.getFilePathList(wId)?.forEach { tuple ->
            tuple.filePath?.let { filePathList.add(it) }
        }
        return filePathList
    }

    fun updateGroupId(widgetId: Int, filePath: String, groupId: Int) {
        runBlocking {
            val result = async(Dispatchers.IO) {
                return@async LocalDbHelper.updateGroupIdFromFilePath(widgetId, filePath, groupId)
            }
            result.await()
        }
    }

    fun updateCloudId(widgetId: Int, cloudId: String, mGroupId: Int) {
        runBlocking {
            val result = async(Dispatchers.IO) {
                return@async LocalDbHelper.updateCloudId(widgetId, cloudId, mGroupId)
            }
            result.await()
        }
    }

    /**
     * Flattens the helper's tuples to ids, and a null tuple list gives an empty list. saveAlbumId
     * stores these virtual ids with flag 1 and regular ones with flag 0.
     */
    fun getVirtualAlbumIds(wId: Int): List<Int> {
        val virtualAlbumTupleList = LocalDbHelper.getVirtualAlbumIds(wId)
        val albumIdList = arrayListOf<Int>()
        virtualAlbumTupleList?.forEach { albumIdList.add(it.albumId) }
        return albumIdList
    }

    fun getAlbumIds(wId: Int): List<Int> {
        val albumTupleList = LocalDbHelper.getAlbumIds(wId)
        val albumIdList = arrayListOf<Int>()
        albumTupleList?.forEach { albumIdList.add(it.albumId) }
        return albumIdList
    }

    fun getBurstGroupIds(wId: Int): List<Int> {
        val groupIdList = arrayListOf<Int>()
        // Each id is converted with toInt() to fit the returned List<Int>. A null result from the
        // helper gives an empty list.
        LocalDbHelper.getBurstGroupIds(wId)?.forEach { groupIdList.add(it.toInt()) }
        return groupIdList
    }

    /**
     * Null cloud ids are skipped, so only non-null server ids are returned.
     */
    fun getCloudServerIds(wId: Int): List<String> {
        val cloudIdList = arrayListOf<String>()
        LocalDbHelper.getCloudIds(wId)?.forEach { tuple ->
            tuple.cloudId?.let { cloudIdList.add(it) }
        }
        return cloudIdList
    }

    /**
     * Widget id 0 is rejected here. saveAlbumId itself has no such check, so direct callers of it
     * can write rows for id 0.
     */
    fun saveAlbumIds(wId: Int, albumIds: List<Int>?, virtualAlbumIds: List<Int>?, oldWidgetType: Int) {
        if (wId == 0) {
            Log.e(TAG, "invalid widget id : $wId")
            return
        }
        saveAlbumId(wId, albumIds, virtualAlbumIds, oldWidgetType)
        return
    }

    fun saveAlbumId(wId: Int, albumIds: List<Int>?, virtualAlbumIds: List<Int>?, oldWidgetType: Int) {
        // When both lists are null or empty, it returns before removeWidgetData runs, so the
        // widget's existing data is left as it was.
        if (albumIds.isNullOrEmpty() && virtualAlbumIds.isNullOrEmpty()) {
            Log.i(TAG, "album ids empty or null")
            return
        }

        // Regular albums get 0 in the third Album field and virtual ones get 1. For example,
        // albumIds [4, 7] and virtualAlbumIds [9] give (wId,4,0), (wId,7,0) and (wId,9,1).
        val albumList = ArrayList<Album>()
        albumIds?.forEach {
            albumList.add(Album(wId, it, 0))
        }

        virtualAlbumIds?.forEach {
            albumList.add(Album(wId, it, 1))
        }
        // removeWidgetData for oldWidgetType runs before the insert, so the new album rows are
        // written after it.
        LocalDbHelper.removeWidgetData(oldWidgetType, wId)
        LocalDbHelper.insertIntoAlbum(albumList)
    }

    /**
     * Same checks and steps as saveAlbumIds, but saveAlbumId runs on Dispatchers.IO while the
     * caller blocks until it is done.
     */
    fun updateAlbumIds(wId: Int, albumIds: List<Int>?, virtualAlbumIds: List<Int>?, oldWidgetType: Int) {
        if (wId == 0) {
            Log.e(TAG, "invalid widget id : $wId")
            return
        }
        runBlocking {
            val result = async(Dispatchers.IO) {
                return@async saveAlbumId(wId, albumIds, virtualAlbumIds, oldWidgetType)
            }
            result.await()
        }
    }

    /**
     * Not wrapped in runBlocking: the delete is handed to ThreadUtils.submitIO, and this method
     * waits on no result.
     */
    fun deleteAlbumId(wId: Int, albumId: Int) {
        ThreadUtils.submitIO {
            LocalDbHelper.deleteAlbumId(wId, albumId)
        }
    }

    fun getStoryIds(wId: Int): List<Int> {
        var storyIdList = arrayListOf<Int>()
        // toSet drops duplicate story ids and keeps first-seen order; for example, [5, 3, 5]
        // becomes [5, 3].
        storyIdList.addAll(LocalDbHelper.getStoryIds(wId).map { it.storyId }.toSet())
        return storyIdList
    }

    fun saveStoryIds(wId: Int, storyIds: List<Int>?, oldWidgetType: Int) {
        // A null or empty storyIds list is rejected along with id 0 and logged with the same
        // message, so old story data is kept in every one of these cases.
        if (wId == 0 || storyIds.isNullOrEmpty()) {
            Log.e(TAG, "invalid widget id : $wId")
            return
        }
        saveStoryId(wId, storyIds, oldWidgetType)
    }

    /**
     * Same remove-then-insert order as saveAlbumId, with one Story per id and no de-duplication.
     */
    private fun saveStoryId(wId: Int, storyIds: List<Int>, oldWidgetType: Int) {
        val stories = arrayListOf<Story>()
        storyIds.forEach {
            stories.add(Story(wId, it))
        }
        LocalDbHelper.removeWidgetData(oldWidgetType, wId)
        LocalDbHelper.insertIntoStory(stories)
    }

    /**
     * Reads on the IO dispatcher and blocks until the IDs are returned.
     */
    fun readAlbumIds(appWidgetId: Int): List<Int> = runBlocking {
        async(Dispatchers.IO) {
            getAlbumIds(appWidgetId)
        }.await()
    }

    fun readStoryIds(appWidgetId: Int): List<Int> = runBlocking {
        async(Dispatchers.IO) {
            getStoryIds(appWidgetId)
        }.await()
    }

    fun readVirtualAlbumIds(appWidgetId: Int): List<Int> = runBlocking {
        val result = async(Dispatchers.IO) {
            return@async getVirtualAlbumIds(appWidgetId)
        }
        result.await()
    }

    /**
     * Plain runBlocking with no dispatcher, so the helper call starts on the calling thread. The
     * getAll readers below that use only runBlocking behave the same way.
     */
    fun deleteOldCoverWidgetDB() {
        runBlocking {
            LocalDbHelper.deleteOldCoverWidgetDB()
        }
    }

    fun emptyDB() {
        LocalDbHelper.emptyDB()
    }

    fun getAllWidget(): List<Widget> = runBlocking {
        LocalDbHelper.getAllWidget()
    }

    /**
     * Passes the old id, new id and widget type to LocalDbHelper.updateWidget on the caller's
     * thread.
     */
    fun migrateCoverWidget(widgetId: Int, newWid: Int, widgetType: Int) {
        LocalDbHelper.updateWidget(widgetId, newWid, widgetType)
    }

    fun getAllAlbumData(): List<AlbumInfo> = runBlocking {
        LocalDbHelper.getAllAlbumData()
    }

    /**
     * The insertAll methods for albums, images and stories hand their work to ThreadUtils.submitIO
     * and return nothing, while the matching getAll readers block.
     */
    fun insertAllAlbumData(albumInfoList: List<AlbumInfo>) {
        ThreadUtils.submitIO {
            LocalDbHelper.insertAllAlbumData(albumInfoList)
        }
    }

    fun getAllImageData(): List<ImageInfo> = runBlocking {
        LocalDbHelper.getAllImageInfo()
    }

    fun insertAllImageData(imageInfoList: List<ImageInfo>) {
        ThreadUtils.submitIO {
            LocalDbHelper.insertAllImageData(imageInfoList)
        }
    }

    fun getAllStoryData(): List<StoryInfo> = runBlocking {
        LocalDbHelper.getAllStoryInfo()
    }

    fun getAllStoryIdData(): List<StoryTuple> = runBlocking {
        LocalDbHelper.getAllStories()
    }

    fun insertAllStoryData(storyInfoList: List<StoryInfo>) {
        ThreadUtils.submitIO {
            LocalDbHelper.insertAllStoryData(storyInfoList)
        }
    }

    fun getAllImageLogData(): List<ImageLogTuple> = runBlocking {
        // Moves the DB read to the IO dispatcher; the caller waits until it returns.
        async(Dispatchers.IO) {
            LocalDbHelper.getAllImageLogData()
        }.await()
    }

    fun getAllWidgetData(): List<WidgetInfo> = runBlocking {
        LocalDbHelper.getAllWidgetInfo()
    }

    /**
     * Passes the context through to insertWidget and blocks until that call finishes.
     */
    fun addWidgetData(context: Context, widgetInfoList: List<WidgetInfo>) {
        runBlocking {
            LocalDbHelper.insertWidget(context, widgetInfoList)
        }
    }

    /**
     * Returns 0 when no widget of type wt is found. saveAlbumIds, saveStoryIds and saveMediaIds
     * reject 0 as an invalid id.
     */
    fun getWidgetId(wt: Int): Int = runBlocking {
        LocalDbHelper.getWidgetIdFromType(wt)?.widgetId ?:0
    }

    fun addWidgetSizeType(wId: Int, widgetSizeType: Int) {
        // The WidgetSize value is built on the caller's thread, and only the insert goes to
        // ThreadUtils.submitIO.
        val widgetSize = WidgetSize(wId, widgetSizeType)
        ThreadUtils.submitIO { LocalDbHelper.insertWidgetSize(widgetSize) }
    }

    fun getWidgetSizeType(wId: Int): Int = runBlocking {
        LocalDbHelper.getWidgetSizeType(wId)
    }

    /**
     * Direct call on the caller's thread; getAllWidgetIdsAsync runs the same helper call on
     * Dispatchers.IO.
     */
    fun getAllWidgetIds(): List<Int> {
        return LocalDbHelper.getAllWidgetIds()
    }

    /**
     * Each blocking wrapper here blocks the calling thread until its lookup finishes on Dispatchers.IO,
     * then returns the plain value. Calling one from the main thread still stalls that thread for
     * the whole lookup.
     */
    fun getAllWidgetIdsAsync() = runBlocking {
        val result = async(context = Dispatchers.IO) {
            return@async LocalDbHelper.getAllWidgetIds()
        }
        result.await()
    }

    fun getAllNeedUpdateToNoPermissionWidgetIds(): List<Int> {
        return LocalDbHelper.getNeedUpdateToNoPermissionWidgetId()
    }

    fun getAllNoPermissionWidgetIds(): List<Int> {
        return LocalDbHelper.getNoPermissionWidgetId()
    }

    fun getWidgetAsync(wId: Int): Widget {
        // A missing row becomes a placeholder Widget with widgetType -1, never null. The lookup
        // runs on the IO dispatcher while the caller waits.
        return runBlocking {
            async(Dispatchers.IO) { LocalDbHelper.getWidget(wId) }.await()
        } ?: Widget(wId, widgetType = -1)
    }

    /**
     * Same placeholder rule as getWidgetAsync, but the lookup runs on the caller's thread.
     */
    fun getWidget(wId: Int): Widget {
        return LocalDbHelper.getWidget(wId) ?:Widget(wId, widgetType = -1)
    }

    /**
     * The getters from here to getServerIds each wrap one of the synchronous helpers above
     * (getFilePath, getGroupId, getBurstGroupIds, getFilePathList, getCloudServerIds) in async on
     * Dispatchers.IO and block until the value is ready.
     */
    fun getFilePathFromGroupId(appWidgetId: Int, burstGroupId: Int) = runBlocking {
        val result = async(context = Dispatchers.IO) {
            return@async getFilePath(appWidgetId, burstGroupId)
        }
        result.await()
    }

    fun getGroupIdFromFilePath(appWidgetId: Int, filePath: String) = runBlocking {
        val result = async(context = Dispatchers.IO) {
            return@async getGroupId(appWidgetId, filePath)
        }
        result.await()
    }

    fun getGroupIds(appWidgetId: Int) = runBlocking {
        val result = async(context = Dispatchers.IO) {
            return@async getBurstGroupIds(appWidgetId)
        }
        result.await()
    }

    fun getFilePaths(appWidgetId: Int) = runBlocking {
        val result = async(context = Dispatchers.IO) {
            return@async getFilePathList(appWidgetId)
        }
        result.await()
    }

    fun getServerIds(appWidgetId: Int) = runBlocking {
        val result = async(context = Dispatchers.IO) {
            return@async getCloudServerIds(appWidgetId)
        }
        result.await()
    }

    /**
     * Inserts a widget in one of three ways: addNewWidget on the caller's thread,
     * addNewWidgetAsync blocking on Dispatchers.IO, and addNewWidgetOnBg through
     * ThreadUtils.submitIO with no wait.
     */
    fun addNewWidget(widget: Widget) {
        LocalDbHelper.insertNewWidget(widget)
    }

    fun addNewWidgetAsync(widget: Widget) {
        runBlocking {
            // The insert runs on the IO dispatcher, and the caller waits until it finishes.
            async(Dispatchers.IO) {
                LocalDbHelper.insertNewWidget(widget)
            }.await()
        }
    }

    fun addNewWidgetOnBg(widget: Widget) {
        ThreadUtils.submitIO {
            LocalDbHelper.insertNewWidget(widget)
        }
    }

    /**
     * runBlocking with no dispatcher: mapWidget starts on the calling thread, and this returns
     * once it finishes.
     */
    fun mapWidgetId(context: Context, oldWId: Int, newWid: Int) {
        runBlocking {
            LocalDbHelper.mapWidget(context, oldWId, newWid)
        }
    }

    /**
     * The log entry is handed to ThreadUtils.submitIO, so the caller is not held up by the insert.
     */
    fun addLogDump(type: Int, log: String) {
        ThreadUtils.submitIO {
            LocalDbHelper.addLogDump(type, log)
        }
    }

    fun removeWidget(appWidgetId: Int) {
        LocalDbHelper.removeWidget(appWidgetId)
    }

    /**
     * The return type allows null and passes on whatever LocalDbHelper.getAllLogDump returns.
     */
    fun getAllLogDump(): List<LogDump>? = runBlocking {
        async(Dispatchers.IO) {
            LocalDbHelper.getAllLogDump()
        }.await()
    }

    /**
     * Cleans up at most once per gap of more than seven days, keeping the last run time in Pref
     * under lastLogDumpRemovalTime.
     */
    fun removeLogDump() {
        val lastLogRemoveTime = Pref.loadLong("lastLogDumpRemovalTime", 0)
        val current = System.currentTimeMillis()

        // A stored 0 means no earlier run. The first call only records the current time, so no
        // logs are removed until a later call finds that more than seven days have passed.
        if (lastLogRemoveTime == 0L) {
            Pref.saveState("lastLogDumpRemovalTime", current)
            return
        }

        if (shouldRemoveLogs(current, lastLogRemoveTime)) {
            // Example: if the last removal was 8 days ago and now is T, the cutoff passed to
            // removeFromLogDump is T − 604,800,000 ms, and the stored time becomes T.
            var endTime = current - REMOVE_LOG_DUMP_BEFORE_DAYS
            LocalDbHelper.removeFromLogDump(endTime)
            Pref.saveState("lastLogDumpRemovalTime", current)
        }
    }

    private fun shouldRemoveLogs(currentTime: Long, prevRemovalTime: Long): Boolean {
        // The comparison is strictly greater, so a gap of exactly 604,800,000 ms does not trigger
        // a removal.
        return currentTime - prevRemovalTime > REMOVE_LOG_DUMP_BEFORE_DAYS
    }

    fun saveMediaIds(wId: Int, cloudIdList: List<String>, mediaIdList: List<Int>, oldWidgetType: Int) {
        // Only widget id 0 is rejected. Unlike saveAlbumId, empty id lists are still processed.
        if (wId == 0) {
            Log.e(TAG, "invalid widget id : $wId")
            return
        }
        saveImageIds(wId, cloudIdList, mediaIdList, oldWidgetType)
        return
    }

    /**
     * Builds Image rows from two sources. Media ids are looked up through QueryApi for an absolute
     * path and burst group id, and cloud ids for their server id and burst group id; the widget's
     * old data is then replaced.
     */
    private fun saveImageIds(wId: Int, cloudIdList: List<String>, mediaIdList: List<Int>, oldWidgetType: Int) {
        val ticks = System.currentTimeMillis()

        val imageList = ArrayList<Image>()

        if (mediaIdList.isNotEmpty()) {
            QueryApi().getSelectedImageCursor(mediaIdList.toIntArray())?.use {
                if (it.moveToFirst()) {
                    do {
                        // Column indexes are looked up on every row, inside the loop, from the
                        // cursor's __absPath and __burstGroupId columns.
                        val pathColumn = it.getColumnIndex("__absPath")
                        val bgColumn = it.getColumnIndex("__burstGroupId")
                        // Single quotes in the path are doubled before it is stored; for example,
                        // a/b'c becomes a/b''c.
                        val fPath = it.getString(pathColumn)!!.replace("'", "''")
                        val burstId = it.getInt(bgColumn)
                        imageList.add(Image(wId, fPath, null, burstId))
                    } while (it.moveToNext())
                }
            }
        }

        if (cloudIdList.isNotEmpty()) {
            // Cloud ids become one parenthesised, quoted, comma-separated string with inner quotes
            // doubled; for example, [ab, c'd] gives ('ab','c''d'), which is passed to
            // getGroupIdCursor.
            val cloudIdString = cloudIdList.joinToString(",", "(", ")") { "'" + it.replace("'", "''") + "'" }
            QueryApi().getGroupIdCursor(cloudIdString, true)?.use {
                if (it.moveToFirst()) {
                    do {
                        val cloudIdColumn = it.getColumnIndex("__cloudServerId")
                        val bgColumn = it.getColumnIndex("__burstGroupId")
                        val cloudId = it.getString(cloudIdColumn)
                        val burstId = it.getInt(bgColumn)
                        imageList.add(Image(wId, null, cloudId, burstId))
                    } while (it.moveToNext())
                }
            }
        }
        // Runs even when both lists were empty or no cursor rows matched, so removeWidgetData
        // still runs for oldWidgetType and an empty list is saved.
        LocalDbHelper.removeWidgetData(oldWidgetType, wId)
        LocalDbHelper.saveMediaIds(imageList)
        // Logs the milliseconds elapsed since ticks was taken at the start.
        Log.i(TAG, "saveImageIds done : ${System.currentTimeMillis() - ticks}")
    }

    /**
     * For each widget of the given type, reads its ids with FileUtils.readAlbumIds and inserts one
     * row per id into tableName, setting widget_id and columnName. widgetType is written straight
     * into the SQL text.
     */
    fun insertDb(database: SupportSQLiteDatabase, widgetType: Int, columnName: String, tableName: String) {
        try {
            val widgetIds = database.query("SELECT $COL_WIDGET_ID FROM $WIDGET_TABLE WHERE $COL_WIDGET_TYPE = $widgetType " +
                    "ORDER BY $COL_WIDGET_ID ASC").use { cursor ->
                getWidgetIds(cursor)
            }
            for (widgetId in widgetIds) {
                val fileList = FileUtils.readAlbumIds(AppResources.getAppContext(), widgetId)
                for (id in fileList) {
                    // Conflict algorithm 0 is CONFLICT_NONE. Any exception stops all remaining
                    // inserts and is logged, and rows already inserted stay.
                    ContentValues().run {
                        put(COL_WIDGET_ID, widgetId)
                        put(columnName, id)
                        database.insert(tableName, 0, this)
                    }
                }
            }
            return
        } catch (ex: Exception) {
            Log.e(TAG, "widgetType: $widgetType insertDb: error" + ex.message)
            return
        }
    }

    /**
     * Inserts one images row per (widget id, media id) pair from the map, and a null list for a
     * key is skipped. The first failure ends every remaining insert after it is logged.
     */
    fun insertImageDb(database: SupportSQLiteDatabase, mediaIdsMap: HashMap<Int, List<Int>>) {
        try {
            val keyIterator = mediaIdsMap.keys
            for (wId in keyIterator) {
                val images = mediaIdsMap[wId]
                images?.let {
                    for (image in it) {
                        ContentValues().run {
                            put(COL_WIDGET_ID, wId)
                            put(COL_MEDIA_ID, image)
                            database.insert(IMAGE_TABLE, 0, this)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            Log.e(TAG, "insertImageDb: error" + ex.message)
        }
    }

    fun getWidgetIds(database: SupportSQLiteDatabase): List<Int> {
        return try {
            // Returns only widgets whose widget_type is 3. ::getWidgetIds resolves to the private
            // Cursor overload because use passes a Cursor.
            database.query("SELECT $COL_WIDGET_ID FROM $WIDGET_TABLE WHERE $COL_WIDGET_TYPE = 3 ORDER BY $COL_WIDGET_ID ASC").use(::getWidgetIds)
        } catch (ex: Exception) {
            Log.e(TAG, "getWidgetIds: error" + ex.message)
            emptyList()
        }
    }

    private fun getWidgetIds(cursor: Cursor): List<Int> {
        val widgetIds = ArrayList<Int>()
        if (cursor.moveToFirst()) {
            do {
                widgetIds.add(cursor.getInt(0))
            } while (cursor.moveToNext())
        }
        return widgetIds
    }

    fun updateAndRemoveOldData(widget: Widget, widgetType: Int) {
        // Inserts the widget when LocalDbHelper has no row for its id and updates it otherwise,
        // then calls removeWidgetData with widgetType for that id, all on the caller's thread.
        if (LocalDbHelper.getWidget(widget.widgetId) == null) {
            LocalDbHelper.insertAllWidgets(listOf(widget))
        } else {
            LocalDbHelper.updateWidget(widget)
        }
        LocalDbHelper.removeWidgetData(widgetType, widget.widgetId)
    }

    fun insertStoryIdBnR(storyMap: HashMap<Int, StoryInfo>) {
        // Blocks the calling thread while inserting. An exception from insertStoryIdBnR is logged
        // and not rethrown.
        runBlocking {
            try {
                LocalDbHelper.insertStoryIdBnR(storyMap)
            } catch (ex: Exception) {
                Log.e(TAG, "insertStoryIdBnR: error" + ex.message)
            }
        }
    }
}
