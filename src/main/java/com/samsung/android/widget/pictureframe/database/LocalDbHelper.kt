/*
 * A singleton layer over the app's local database that turns app-level widget, album, image and
 * story models into table rows and back, and that moves or copies a widget's rows when its id
 * changes. It takes each DAO from one database handle, set when the object is first accessed, and
 * most public calls forward to a single DAO method. Suspend variants wrap the same work in an
 * IO-dispatcher coroutine and await it. Story restore resolves cloud sync ids to local story ids
 * through BnRQueryApi and keeps unresolved entries in BnRWidgetIdMgr's story map. Widget removal
 * and id remapping touch the widget, size and per-type content tables in a fixed order.
 */
package com.samsung.android.widget.pictureframe.database

import android.content.Context
import com.samsung.android.widget.pictureframe.backupRestore.BnRWidgetIdMgr
import com.samsung.android.widget.pictureframe.dal.BnRQueryApi
import com.samsung.android.widget.pictureframe.database.dao.AlbumDao
import com.samsung.android.widget.pictureframe.database.dao.ImageDao
import com.samsung.android.widget.pictureframe.database.dao.LogDumpDao
import com.samsung.android.widget.pictureframe.database.dao.StoryDao
import com.samsung.android.widget.pictureframe.database.dao.WidgetDao
import com.samsung.android.widget.pictureframe.database.dao.WidgetSizeDao
import com.samsung.android.widget.pictureframe.database.entity.Album
import com.samsung.android.widget.pictureframe.database.entity.AlbumIdTuple
import com.samsung.android.widget.pictureframe.database.entity.AlbumTuple
import com.samsung.android.widget.pictureframe.database.entity.CloudIdTuple
import com.samsung.android.widget.pictureframe.database.entity.FilePathTuple
import com.samsung.android.widget.pictureframe.database.entity.Image
import com.samsung.android.widget.pictureframe.database.entity.ImageLogTuple
import com.samsung.android.widget.pictureframe.database.entity.ImageTuple
import com.samsung.android.widget.pictureframe.database.entity.LogDump
import com.samsung.android.widget.pictureframe.database.entity.Story
import com.samsung.android.widget.pictureframe.database.entity.StoryIdTuple
import com.samsung.android.widget.pictureframe.database.entity.StoryTuple
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.database.entity.WidgetIdTuple
import com.samsung.android.widget.pictureframe.database.entity.WidgetSize
import com.samsung.android.widget.pictureframe.database.entity.WidgetTypeTuple
import com.samsung.android.widget.pictureframe.model.AlbumInfo
import com.samsung.android.widget.pictureframe.model.ImageInfo
import com.samsung.android.widget.pictureframe.model.StoryInfo
import com.samsung.android.widget.pictureframe.util.AppResources
import com.samsung.android.widget.pictureframe.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

object LocalDbHelper {
    /**
     * Assigned once, when LocalDbHelper is first accessed. Every private DAO getter below reads
     * from this handle, so all helpers share it.
     */
    private val db = LocalDb.getInstance(AppResources.appContext)

    fun getAllWidgetIds(): List<Int> {
        return getWidgetTable().getAllWidgetId()
    }

    /**
     * Filters widget ids by the given type value; deleteOldCoverWidgetDB calls this with 3.
     */
    fun getAllWidgetId(type: Int): List<Int> {
        return getWidgetTable().getAllWidgetId(type)
    }

    fun getAllWidgetData(): List<Widget> {
        return getWidgetTable().getAllWidget()
    }

    fun getAllStoryData(): List<StoryTuple> {
        return getStoryTable().getAllStoryData()
    }

    /**
     * Both the DAO read and the per-row conversion run on the IO dispatcher. Because async is
     * awaited at once, the caller just suspends until the mapped list is ready, and a failure in
     * the read is rethrown to the caller by coroutineScope.
     */
    suspend fun getAllAlbumData(): List<AlbumInfo> = coroutineScope {
        async(Dispatchers.IO) {
            getAlbumTable().getAllAlbumData().map { albumDataEntity: AlbumTuple ->
                TypeConverter.convertToAlbumInfo(albumDataEntity)
            }
        }.await()
    }

    fun getAllImageData(): List<ImageTuple> {
        return getImageTable().getAllImageData()
    }

    fun getAllImageLogData(): List<ImageLogTuple> {
        return getImageTable().getAllImageLogData()
    }

    /**
     * Get All Widget Data from database
     */
    suspend fun getAllWidget() = getAllWidgetData()

    /**
     * Get all widget data from database
     *
     * - Runs on background thread
     */
    suspend fun getAllWidgetInfo() = coroutineScope {
        // Awaiting the async block straight away means nothing else runs alongside it; the effect
        // is to move the read onto the IO dispatcher while the caller suspends.
        async(Dispatchers.IO) {
            getAllWidgetDataResult()
        }.await()
    }

    /**
     * Get widget data from database
     *
     * - Runs on caller thread / IO thread (dependent on the caller)
     */
    private fun getAllWidgetDataResult(): List<WidgetInfo> {
        // Rows are wrapped one to one, in the order the DAO returned them; an empty table gives an
        // empty list.
        val widgetInfoList = ArrayList<WidgetInfo>()
        val dbWidgetList = getAllWidgetData()
        for (dbWidget in dbWidgetList) {
            val widgetInfo = WidgetInfo(
                dbWidget
            )
            widgetInfoList.add(widgetInfo)
        }
        return widgetInfoList
    }

    /**
     * Get Image Data from database              <br></br>
     * - Runs on background thread                <br></br>
     * - Parse DB image data into app image data
     */
    suspend fun getAllImageInfo(): List<ImageInfo> = coroutineScope {
        async(Dispatchers.IO) {
            getAllImageDataResult()
        }.await()
    }

    /**
     * Get All Image data from database
     *
     * - Runs on caller thread / IO thread (dependent on the caller)
     */
    private fun getAllImageDataResult(): List<ImageInfo> {
        val imageInfos = ArrayList<ImageInfo>()
        val dbWidgetList = getAllImageData()
        for (dbWidget in dbWidgetList) {
            // The comma-joined columns are split back into lists: a filePathList of "a,b" becomes
            // ["a", "b"]. A null column stays null rather than becoming an empty list, and an
            // empty string splits into one empty entry.
            val imageInfo = ImageInfo(
                dbWidget.widgetId,
                dbWidget.filePathList?.split(","),
                dbWidget.serverIds?.split(","),
            )
            imageInfos.add(imageInfo)
        }
        return imageInfos
    }

    /**
     * Get all Story data from database
     *
     * - Runs on background thread
     */
    suspend fun getAllStoryInfo() = coroutineScope {
        async(Dispatchers.IO) {
            getAllStoryDataResult()
        }.await()
    }

    /**
     * Get story data details
     *
     * - Runs on caller thread / IO thread (dependent on the caller)
     */
    private fun getAllStoryDataResult(): List<StoryInfo> {
        val storyInfos = ArrayList<StoryInfo>()
        // get story data
        val storyList = getAllStoryData()
        for (storyData in storyList) {
            // storyIds holds the row's story ids as one string, which BnRQueryApi maps to cloud
            // sync ids. A row is left out of the result when storyIds is null or the lookup yields
            // null, so the result can be shorter than the table.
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

    /**
     * Get All Story ID Data from database
     *
     * - Runs on background thread
     */
    suspend fun getAllStories() = coroutineScope {
        // Returns the raw DB story rows, unlike getAllStoryInfo, read on the IO dispatcher.
        async(Dispatchers.IO) {
            getAllStoryData()
        }.await()
    }

    /**
     * Flattens each AlbumInfo into one Album row per id; the rows share the widgetId and albumType
     * of their AlbumInfo.
     */
    fun insertAllAlbumData(albumInfoList: List<AlbumInfo>) {
        val forInsert = mutableListOf<Album>()
        for (albumInfo in albumInfoList) {
            // For example, an info whose parsed ids are [5, 8, 9] yields three Album rows for that
            // widget. All rows from all infos go into one batch insert at the end.
            val tAlbumIds = TypeConverter.parseIntList(albumInfo.albumIds)
            for (id in tAlbumIds)  {
                val ch = Album(
                    widgetId = albumInfo.widgetId,
                    albumId = id,
                    albumType = albumInfo.albumType
                )
                forInsert.add(ch)
            }
        }
        insertIntoAlbum(forInsert)
    }

    fun insertAllImageData(imageInfoList: List<ImageInfo>) {
        // Read only to log how long the build and insert took.
        val time = System.currentTimeMillis()

        val forInsert = mutableListOf<Image>()
        for (imageInfo in imageInfoList) {
            // Each file path and each server id becomes its own Image row with the other column
            // null and burstGroupId 0. For example, 2 paths and 1 server id give 3 rows for that
            // widget. A null list adds nothing.
            imageInfo.filePaths?.forEach {
                val ch = Image(
                    imageInfo.widgetId,
                    it,
                    null,
                    0
                )
                forInsert.add(ch)
            }
            imageInfo.serverIds?.forEach {
                val ch = Image(
                    imageInfo.widgetId,
                    null,
                    it,
                    0
                )
                forInsert.add(ch)
            }
        }
        // All rows from all infos are written in one insertAll call.
        insertAllMediaIds(forInsert)
        Log.i("LocalDbUtils", "insertAllImageData done : ${System.currentTimeMillis() - time}")
    }

    suspend fun insertAllStoryData(storyInfoList: List<StoryInfo>) {
        val storyList = mutableListOf<Story>()
        storyInfoList.forEach { storyInfo ->
            Log.i("LocalDbUtils", "restore: get story_id from cloudSyncIds: wid = ${storyInfo.widgetId}, cloudSyncId = ${storyInfo.cloudSyncIds?.size}")
            // Cloud sync ids are turned into a quoted SQL IN list, for example ["a", "b'c"]
            // becomes ('a','b''c'). When cloudSyncIds is null the lookup is skipped and
            // storyIdList stays null.
            val storyIdList = storyInfo.cloudSyncIds?.joinToString(separator = ",", prefix = "(", postfix = ")", transform = ::quoteValue)?.let {
                BnRQueryApi.getStoryIds(it)
            }
            Log.i("LocalDbUtils", "restore: get story_id from cloudSyncIds: wid = ${storyInfo.widgetId}, storyIdList size = ${storyIdList?.size}")
            // Each resolved story id becomes one Story row under the StoryInfo's widgetId.
            if (!storyIdList.isNullOrEmpty()) {
                storyIdList.forEach { storyId ->
                    Log.i("LocalDbUtils", "restore: result: wid = ${storyInfo.widgetId}, new story_id = $storyId")
                    storyList.add(Story(storyInfo.widgetId, storyId))
                }
            } else {
                // When no id resolves, or the lookup was skipped, the whole StoryInfo is kept in
                // BnRWidgetIdMgr's story map instead of being written.
                BnRWidgetIdMgr.addStoryMap(storyInfo)
            }
        }
        // Skips the insert when nothing resolved, so a restore where every entry was unresolved
        // writes no story rows.
        if (storyList.isNotEmpty()) {
            insertIntoStory(storyList)
        }
    }

    // Quotes a value for an SQL IN list, doubling any embedded single quotes.
    private fun quoteValue(value: String): CharSequence = "\'${value.replace("\'", "\'\'")}\'"

    /**
     * Rows are written under the map key, not under storyInfo.widgetId. Entries that still resolve
     * to nothing are dropped here without being re-added anywhere.
     */
    suspend fun insertStoryIdBnR(storyMap: HashMap<Int, StoryInfo>) = coroutineScope {
        val result = async(Dispatchers.IO) {
            val storyList = mutableListOf<Story>()
            storyMap.keys.forEach { appWidgetId ->
                storyMap[appWidgetId]?.let { storyInfo ->
                    val storyIdList = storyInfo.cloudSyncIds?.joinToString(separator = ",", prefix = "(", postfix = ")", transform = ::quoteValue)?.let {
                        BnRQueryApi.getStoryIds(it)
                    }
                    Log.i("LocalDbUtils", "CMH Changed: get story_id from cloudSyncIds: wid = $appWidgetId, storyIdList size = ${storyIdList?.size}")
                    if (!storyIdList.isNullOrEmpty()) {
                        storyIdList.forEach { storyId ->
                            Log.i("LocalDbUtils", "CMH Changed: result: wid = $appWidgetId, new story_id = $storyId")
                            storyList.add(Story(appWidgetId, storyId))
                        }
                    }
                }
            }
            // clearStoryMap runs before the insert and only when at least one entry resolved. If
            // nothing resolved, BnRWidgetIdMgr's map is left untouched.
            if (storyList.isNotEmpty()) {
                BnRWidgetIdMgr.clearStoryMap()
                insertIntoStory(storyList)
            }
        }
        result.await()
    }

    /**
     * Every Widget row is inserted in one batch before any preferences are written.
     * insertWidgetPrefs then runs once per entity, one after another, inside the same IO
     * coroutine.
     */
    suspend fun insertWidget(context: Context, widgetInfoList: List<WidgetInfo>) = coroutineScope {
        async(Dispatchers.IO) {
            val entities = arrayListOf<Widget>()
            for (entry in widgetInfoList) {
                Log.i("LocalDbUtils", "saveEntries wId = ${entry.widgetId}")
                val entity = TypeConverter.convertToWidget(entry)
                entities.add(entity)
            }
            insertAllWidgets(entities)
            for (entity in entities) {
                insertWidgetPrefs(context, entity)
            }
        }.await()
    }

    /**
     * Yields the WidgetIdTuple from the DAO for this type, or null when the DAO returns null.
     */
    suspend fun getWidgetIdFromType(widgetType : Int) = coroutineScope { async(Dispatchers.IO){ getWidgetId(widgetType) }.await() }

    fun insertWidgetSize(widgetSize: WidgetSize) {
        addWidgetSize(widgetSize)
    }

    suspend fun getWidgetSizeType(widgetId: Int) = coroutineScope {
        async(Dispatchers.IO) {
            // A widget with no size row reports 0.
            getWidgetSize(widgetId)?.sizeType?:0
        }.await()
    }

    /**
     * Runs mapWidgetId on the IO dispatcher and suspends until it finishes.
     */
    suspend fun mapWidget(
        context: Context,
        oldWid: Int,
        newWid: Int,
    ) = coroutineScope {
        val result = async(Dispatchers.IO) {
            mapWidgetId(context, oldWid, newWid)
        }
        result.await()
    }

    /**
     * Each insert is followed by LocalDbUtils.removeLogDump(), so whatever pruning it does runs
     * after every single log write.
     */
    fun addLogDump(type: Int, log: String) {
        val dump =
            LogDump(type = type, log = log)
        insertLogDump(dump)
        LocalDbUtils.removeLogDump()
    }

    suspend fun deleteOldCoverWidgetDB() = coroutineScope {
        async(Dispatchers.IO) {
            // Which id counts as the last one depends on the order in which the DAO returns them.
            val coverWidgetIdList = getAllWidgetId(3)
            Log.i("LocalDbUtils", "deleteOldCoverWidgetDB# coverWidgetIdList size = ${coverWidgetIdList.size}")
            // keep only the last cover widget
            if (coverWidgetIdList.size > 1) {
                // Every id except the last is removed; e.g. ids [4, 7, 9] leave only 9. An empty
                // or one-id list removes nothing.
                for (i in 0 until coverWidgetIdList.size - 1) {
                    removeWidget(coverWidgetIdList[i])
                }
            }
        }.await()
    }

    /**
     * These getters ask db for the DAO on every call; none of them keeps a DAO in a field.
     */
    private fun getImageTable(): ImageDao {
        return db.imageDao()
    }

    private fun getAlbumTable(): AlbumDao {
        return db.albumDao()
    }

    private fun getStoryTable() : StoryDao {
        return db.storyDao()
    }

    private fun getWidgetTable(): WidgetDao {
        return db.widgetDao()
    }

    private fun getWidgetSizeTable(): WidgetSizeDao {
        return db.widgetSizeDao()
    }

    private fun getLogDumpTable() : LogDumpDao {
        return db.logDumpDao()
    }

    fun addWidgetSize(widgetSize: WidgetSize) {
        getWidgetSizeTable().addWidgetSize(widgetSize)
    }

    /**
     * The widget row is read first so its type can pick the content table to clear. Then the size
     * row goes, and the widget row is deleted last. If no widget row exists, no content rows are
     * removed, but the size and widget deletes still run.
     */
    fun removeWidget(widgetId: Int) {
        val widgetType: WidgetTypeTuple? = getWidgetTable().getWidgetType(widgetId)
        widgetType?.let {
            removeWidgetData(it.widgetType , widgetId)
        }
        getWidgetSizeTable().removeWidgetSize(widgetId)
        Log.i("LocalDbHelper", "remove widget $widgetId from DB")
        getWidgetTable().removeWidget(widgetId)
    }

    /**
     * Types 2 and 7 clear album rows, 3 clears image rows, and 4 and 6 clear story rows. Any other
     * type leaves the content tables untouched.
     */
    fun removeWidgetData(widgetType: Int, widgetId: Int) {
        when (widgetType) {
            2, 7 -> getAlbumTable().removeAlbums(widgetId)
            3 -> getImageTable().removeImages(widgetId)
            4, 6 -> getStoryTable().removeStories(widgetId)
        }
    }

    /**
     * Returns ids of widgets whose type is neither -3 nor -2.
     */
    fun getNeedUpdateToNoPermissionWidgetId(): List<Int> {
        return getWidgetTable().getAllWidgetIdNotInWidgetType(listOf(-3, -2))
    }

    /**
     * Returns whatever the DAO returns for this type, which may be null.
     */
    fun getWidgetId(widgetType: Int): WidgetIdTuple? {
        return getWidgetTable().getWidgetId(widgetType)
    }

    fun getWidget(widgetId: Int): Widget? {
        return getWidgetTable().getWidget(widgetId)
    }

    fun getVirtualAlbumIds(widgetId: Int): List<AlbumIdTuple> {
        return getAlbumTable().getVirtualAlbumIds(widgetId)
    }

    fun getAlbumIds(widgetId: Int): List<AlbumIdTuple> {
        return getAlbumTable().getAlbumIds(widgetId)
    }

    fun getStoryIds(widgetId: Int): List<StoryIdTuple> {

        return getStoryTable().getStoryIds(widgetId)
    }

    /**
     * Looks up a single image row by widget and burst group; null when the DAO finds none.
     */
    fun getCloudId(widgetId: Int, burstGroupId: Int): CloudIdTuple? {
        return getImageTable().getImageCloudId(widgetId, burstGroupId)
    }

    fun getFilePath(widgetId: Int, burstGroupId: Int): FilePathTuple? {
        return getImageTable().getImageFilePath(widgetId, burstGroupId)
    }

    /**
     * Null when the DAO has no group id for this widget and path.
     */
    fun getGroupId(widgetId: Int, filePath: String): Int? {
        return getImageTable().getGroupId(widgetId, filePath)
    }

    fun updateGroupIdFromFilePath(widgetId: Int, filePath: String, groupId: Int) {
        getImageTable().updateGroupIdFromFilePath(widgetId, filePath, groupId)
    }

    fun getFilePathList(widgetId: Int): List<FilePathTuple> {
        return getImageTable().getImageFilePaths(widgetId)
    }

    fun getCloudIds(widgetId: Int): List<CloudIdTuple> {
        return getImageTable().getImageCloudIds(widgetId)
    }

    /**
     * Same DAO call as insertAllMediaIds; both write the given rows with imageDao's insertAll.
     */
    fun saveMediaIds(entries: List<Image>) {
        getImageTable().insertAll(entries)
    }

    fun insertAllMediaIds(imageEntries: List<Image>) {
        getImageTable().insertAll(imageEntries)
    }

    fun updateFilePath(widgetId: Int, filePath: String, groupId: Int) {
        getImageTable().updateFilePath(widgetId, filePath, groupId)
    }

    fun updateCloudId(widgetId: Int, cloudId: String, groupId: Int) {
        getImageTable().updateCloudId(widgetId, cloudId, groupId)
    }

    fun updateFilePathFromMediaId(widgetId: Int, setFilePath: String, fromMediaId: String) {
        getImageTable().updateFilePathFromMediaId(widgetId, setFilePath, fromMediaId)
    }

    fun getBurstGroupIds(widgetId: Int): List<Int> {
        return getImageTable().getBurstGroupIds(widgetId)
    }

    /**
     * Clears the widget, image, album, story and widget-size tables; the log dump table is not
     * cleared.
     */
    fun emptyDB() {
        getWidgetTable().nukeTable()
        getImageTable().nukeTable()
        getAlbumTable().nukeTable()
        getStoryTable().nukeTable()
        getWidgetSizeTable().nukeTable()
    }

    fun getWidgetSize(widgetId: Int): WidgetSize? {
        return getWidgetSizeTable().getWidgetSize(widgetId)
    }

    fun updateWidget(widget: Widget) {
        getWidgetTable().update(widget)
    }

    /**
     * This overload changes the widget by id through migrateCoverWidget instead of writing a whole
     * Widget entity.
     */
    fun updateWidget(widgetId: Int, type: Int, widgetType: Int) {
        getWidgetTable().migrateCoverWidget(widgetId, type, widgetType)
    }

    fun insertNewWidget(widget: Widget) {
        Log.d("LocalDbHelper", "insertNewWidget with id : ${widget.widgetId}")
        getWidgetTable().addWidget(widget)
    }

    suspend fun insertWidgetPrefs(context: Context, newWidget: Widget) {
        val repository = WidgetRepository(context)
        repository.setWidgetPrefs(newWidget)
    }

    fun getAllLogDump() : List<LogDump> {
        return getLogDumpTable().getAllLog()
    }

    fun insertLogDump(logDump: LogDump) {
        getLogDumpTable().insert(logDump)
    }

    /**
     * Passes the cutoff time straight to removeLogsByDate.
     */
    fun removeFromLogDump(beforeTime: Long){
        getLogDumpTable().removeLogsByDate(beforeTime)
    }

    fun insertIntoAlbum(albumEntries : List<Album>) {
        getAlbumTable().insertAll(albumEntries)
    }

    fun insertIntoStory(storyEntries: List<Story>) {
        getStoryTable().insertAll(storyEntries)
    }

    fun insertAllWidgets(arrayOfWidgets: List<Widget>) {
        getWidgetTable().addAllWidgets(arrayOfWidgets)
    }

    /**
     * Returns ids of widgets whose type is -2; getNeedUpdateToNoPermissionWidgetId leaves out
     * these and -3.
     */
    fun getNoPermissionWidgetId(): List<Int> {
        return getWidgetTable().getAllWidgetIdByType(-2)
    }

    fun deleteAlbumId(widgetId: Int, albumId: Int) {
        getAlbumTable().deleteAlbumId(widgetId, albumId)
    }

    private fun duplicateWidgetTable(
        oldWid: Int,
        newWid: Int,
    ) {
        // Copies only the fields listed below onto a new row for newWid. Nothing is inserted when
        // oldWid has no widget row.
        getWidget(oldWid)?.let {
            val newWidget = Widget(
                widgetId = newWid,
                albumCount = it.albumCount,
                widgetType = it.widgetType,
                type = it.type,
                bgColor = it.bgColor,
                bgAlpha = it.bgAlpha,
                bgEnable = it.bgEnable,
                bgShape = it.bgShape,
                scaleType = it.scaleType
            )
            insertNewWidget(newWidget)
        }
    }

    private fun duplicateImageTable(
        oldWid: Int,
        newWid: Int,
    ) {
        // A null result and an empty list both lead to no insert. Each copy keeps the path, cloud
        // id and burstGroupId and changes only the widget id.
        val oldImages = getImageTable().getImage(oldWid)
        val newImages = mutableListOf<Image>()

        oldImages?.let {
            for (oldImage in it) {
                val newImage = Image(
                    widgetId = newWid,
                    localFilePath = oldImage.localFilePath,
                    cloudId = oldImage.cloudId,
                    burstGroupId = oldImage.burstGroupId
                )
                newImages.add(newImage)
            }
        }

        if (newImages.isNotEmpty()) {
            saveMediaIds(newImages)
        }
    }

    private fun duplicateAlbumTable(
        oldWid: Int,
        newWid: Int,
    ) {
        // Each old album keeps its albumId and albumType under newWid; the batch insert is skipped
        // when nothing was found.
        val oldAlbumIds = getAlbumTable().getAlbum(oldWid)
        val newAlbumIds = mutableListOf<Album>()

        oldAlbumIds?.let {
            for (oldAlbumId in it) {
                val newAlbum = Album(newWid, oldAlbumId.albumId, oldAlbumId.albumType)
                newAlbumIds.add(newAlbum)
            }
        }

        if (newAlbumIds.isNotEmpty()) {
            insertIntoAlbum(newAlbumIds)
        }
    }

    private fun duplicateStoryTable(
        oldWid: Int,
        newWid: Int,
    ) {
        // Copies story ids to newWid one to one; a null or empty result inserts nothing.
        val oldStories = getStoryTable().getStory(oldWid)
        val newStories = mutableListOf<Story>()

        oldStories?.let {
            for (oldStory in it) {
                val newStory = Story(newWid, oldStory.storyId)
                newStories.add(newStory)
            }
        }

        if (newStories.isNotEmpty()) {
            insertIntoStory(newStories)
        }
    }

    /**
     * If newWid already has a widget row, its content, size row, widget row and preferences are
     * removed first, so renaming oldWid's rows does not clash with it. Then the widget, album,
     * image and story tables are rewritten from oldWid to newWid; the widget-size table is not
     * touched. Unlike mapWidgetIdLockHost, this runs even when oldWid has no widget row.
     */
    suspend fun mapWidgetId(
        context: Context,
        oldWid: Int,
        newWid: Int,
    ) {
        if (getWidget(newWid) != null) {
            removeWidget(newWid)
            removeWidgetPrefs(context, newWid)
        }

        getWidgetTable().updateConflictWid(oldWid, newWid)
        getAlbumTable().updateConflictWid(oldWid, newWid)
        getImageTable().updateConflictWid(oldWid, newWid)
        getStoryTable().updateConflictWid(oldWid, newWid)
    }

    /**
     * Maps a widget entry to a new widget ID, only migrates when old widget exists in DB.
     */
    suspend fun mapWidgetIdLockHost(
        context: Context,
        oldWid: Int,
        newWid: Int,
    ) {
        // Returns before anything is changed, so a missing source never deletes newWid's existing
        // data.
        if (getWidget(oldWid) == null) return

        if (getWidget(newWid) != null) {
            // replace old widget infos with new widget id
            removeWidget(newWid)
            removeWidgetPrefs(context, newWid)
        }

        getWidgetTable().updateConflictWid(oldWid, newWid)
        getAlbumTable().updateConflictWid(oldWid, newWid)
        getImageTable().updateConflictWid(oldWid, newWid)
        getStoryTable().updateConflictWid(oldWid, newWid)
        // oldWid's size row is deleted rather than moved, so newWid keeps no size row carried over
        // from oldWid.
        getWidgetSize(oldWid)?.let { getWidgetSizeTable().removeWidgetSize(oldWid) }
    }

    private suspend fun removeWidgetPrefs(
        context: Context,
        newWid: Int,
    ) {
        // Deletes the preferences WidgetRepository keeps for this id; both removal paths call it
        // right after removeWidget.
        val repository = WidgetRepository(context)
        repository.deleteWidgetPrefs(newWid)
    }

    suspend fun duplicateWidget(
        context: Context,
        oldWid: Int,
        newWid: Int,
    ) {
        // Existing data for newWid is cleared first, the same way as in mapWidgetId.
        if (getWidget(newWid) != null) {
            // replace old widget infos with new widget id
            removeWidget(newWid)
            removeWidgetPrefs(context, newWid)
        }
        // Unlike mapping, oldWid's rows stay in place and copies are added for newWid. The album,
        // image and story copies run even when oldWid has no widget row, and no widget-size row is
        // copied.
        duplicateWidgetTable(oldWid, newWid)
        duplicateAlbumTable(oldWid, newWid)
        duplicateImageTable(oldWid, newWid)
        duplicateStoryTable(oldWid, newWid)
    }
}
