package com.samsung.android.widget.pictureframe.database

import android.content.Context
import android.util.Log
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
import com.samsung.android.widget.pictureframe.util.AppResources

object LocalDbHelper {
    /**
     * The database is opened when this object is first accessed, so AppResources.appContext must
     * already be set at that point.
     */
    private val db = LocalDb.getInstance(AppResources.appContext)

    fun getAllWidgetIds(): List<Int> {
        return getWidgetTable().getAllWidgetId()
    }

    fun getAllWidgetId(type: Int): List<Int> {
        return getWidgetTable().getAllWidgetId(type)
    }

    fun getAllWidgetData(): List<Widget> {
        return getWidgetTable().getAllWidget()
    }

    fun getAllStoryData(): List<StoryTuple> {
        return getStoryTable().getAllStoryData()
    }

    fun getAllAlbumData(): List<AlbumTuple> {
        return getAlbumTable().getAllAlbumData()
    }

    fun getAllImageData(): List<ImageTuple> {
        return getImageTable().getAllImageData()
    }

    fun getAllImageLogData(): List<ImageLogTuple> {
        return getImageTable().getAllImageLogData()
    }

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
     * The widget's type is read before its row is deleted, because removeWidgetData needs it. If
     * no widget row exists, the album, image and story rows are left in place, but the size row
     * and widget row are still deleted.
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

    fun removeWidgetData(widgetType: Int, widgetId: Int) {
        // Only types 2 and 7 (albums), 3 (images) and 4 and 6 (stories) own per-widget rows here.
        // Any other type removes nothing.
        when (widgetType) {
            2, 7 -> getAlbumTable().removeAlbums(widgetId)
            3 -> getImageTable().removeImages(widgetId)
            4, 6 -> getStoryTable().removeStories(widgetId)
        }
    }

    fun getNeedUpdateToNoPermissionWidgetId(): List<Int> {
        // Widgets whose type is -2 (the type getNoPermissionWidgetId lists) or -3 are excluded
        // from the result.
        return getWidgetTable().getAllWidgetIdNotInWidgetType(listOf(-3, -2))
    }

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

    fun getCloudId(widgetId: Int, burstGroupId: Int): CloudIdTuple? {
        return getImageTable().getImageCloudId(widgetId, burstGroupId)
    }

    fun getFilePath(widgetId: Int, burstGroupId: Int): FilePathTuple? {
        return getImageTable().getImageFilePath(widgetId, burstGroupId)
    }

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

    fun saveMediaIds(entries: List<Image>) {
        getImageTable().insertAll(entries)
    }

    fun insertAllMediaIds(imageEntries: List<Image>) {
        // This inserts the same way as saveMediaIds.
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
     * The log dump table is not cleared here. Its entries are removed only through
     * removeFromLogDump.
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

    fun updateWidget(widgetId: Int, type: Int, widgetType: Int) {
        // Only the type and widgetType columns of widgetId are changed. The other stored fields
        // are kept.
        getWidgetTable().migrateCoverWidget(widgetId, type, widgetType)
    }

    fun insertNewWidget(widget: Widget) {
        Log.d("LocalDbHelper", "insertNewWidget with id : ${widget.widgetId}")
        getWidgetTable().addWidget(widget)
    }

    suspend fun insertWidgetPrefs(context: Context, newWidget: Widget) {
        // A new WidgetRepository is created for every call.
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
     * Log dumps are removed by removeLogsByDate using the beforeTime cutoff.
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
        getWidget(oldWid)?.let {
            // Only the fields listed here are carried over. Every other Widget field takes its
            // constructor default.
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

        // An empty copy skips the insert entirely.
        if (newImages.isNotEmpty()) {
            saveMediaIds(newImages)
        }
    }

    private fun duplicateAlbumTable(
        oldWid: Int,
        newWid: Int,
    ) {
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

    suspend fun mapWidgetId(
        context: Context,
        oldWid: Int,
        newWid: Int,
    ) {
        // An existing newWid is cleared first so that moving oldWid's rows onto that id cannot
        // collide with or mix into its old data. Unlike mapWidgetIdLockHost, there is no check
        // that oldWid exists, so newWid's data is cleared even then. Widget size rows are not
        // touched here.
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
        // This returns early when oldWid has no row, so the data already stored under newWid is
        // never wiped for a widget that cannot replace it.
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
        // The size row for oldWid is deleted, not moved. Any size row for newWid was already
        // removed by removeWidget, so newWid has no stored size after this.
        getWidgetSize(oldWid)?.let { getWidgetSizeTable().removeWidgetSize(oldWid) }
    }

    private suspend fun removeWidgetPrefs(
        context: Context,
        newWid: Int,
    ) {
        val repository = WidgetRepository(context)
        repository.deleteWidgetPrefs(newWid)
    }

    suspend fun duplicateWidget(
        context: Context,
        oldWid: Int,
        newWid: Int,
    ) {
        // newWid is cleared before the copies are inserted so that the copied rows are not mixed
        // with its previous rows. oldWid's rows are kept, and widget size is not copied. If oldWid
        // has no widget row, any album, image and story rows are still copied.
        if (getWidget(newWid) != null) {
            // replace old widget infos with new widget id
            removeWidget(newWid)
            removeWidgetPrefs(context, newWid)
        }
        duplicateWidgetTable(oldWid, newWid)
        duplicateAlbumTable(oldWid, newWid)
        duplicateImageTable(oldWid, newWid)
        duplicateStoryTable(oldWid, newWid)
    }
}
