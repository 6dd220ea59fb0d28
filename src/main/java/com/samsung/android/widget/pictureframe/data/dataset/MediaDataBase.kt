/*
 * Holds one widget's list of media items and keeps it in step with the media source. At creation
 * it registers a change listener with ChangeNotifier under its type number. Each notification
 * reloads cursors on an IO thread under dataChangeMutex and passes them to loadData. If swapData
 * has meanwhile flagged a difference, the listener saves the new count and rebuilds the widget.
 * The type number chooses both the CursorLoader and the selection data that getData reads from the
 * local database, while the loaded state is kept under a lock and reported to an optional
 * DataLoadListener on the main thread.
 */
package com.samsung.android.widget.pictureframe.data.dataset

import android.content.Context
import android.os.Bundle
import com.samsung.android.widget.pictureframe.backupRestore.BnRWidgetIdMgr
import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.data.loader.CursorLoader
import com.samsung.android.widget.pictureframe.data.utils.ChangeNotifier
import com.samsung.android.widget.pictureframe.data.utils.DataChangeListener
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.data.CursorData
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.helper.WidgetHelper
import com.samsung.android.widget.pictureframe.helper.legacy.CoverWidgetHelper
import com.samsung.android.widget.pictureframe.thread.ThreadUtils
import com.samsung.android.widget.pictureframe.util.AppResources
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Pref
import com.samsung.android.widget.pictureframe.data.helper.FaceDataHelper
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

/**
 * Media Data class
 */
abstract class MediaDataBase(val mWidgetId: Int, private val mType : Int, mNeedToInit: Boolean  = true): MediaData {
    /**
     * Taken from the runtime class, so log lines name the concrete subclass.
     */
    val TAG: String = javaClass.simpleName
    /**
     * Replaced as a whole by swapData and cleared by destroy; getMediaItem and size read it while
     * synchronized on this.
     */
    var mMediaItems: MutableList<MediaItem>
        private set
    /**
     * Read and written only inside dataChangeLock.
     */
    private var mDataLoaded = false
    private val dataChangeLock = Object()
    private var mDataLoadListener: DataLoadListener? = null
    private var mListIds: String? = null
    /**
     * Set to true only by swapData or setDataChange; the listener reads it after a reload and
     * resets it.
     */
    private var mIsDataChange = false
    /**
     * When true and a listener is set, getData returns the listener's tempData instead of reading
     * the database.
     */
    private var mIsTempData = false
    /**
     * Serializes each full reload-and-update pass, so overlapping notifications for this instance
     * run one after another.
     */
    private val dataChangeMutex = Mutex()

    // For ChangeNotifier
    private val dataChangeListener: DataChangeListener = object : DataChangeListener {
        override fun onDataChange() {
            ThreadUtils.submitIO {
                // Type 7 waits 500 ms before reloading; delay suspends the coroutine rather than
                // blocking the IO thread.
                if (mType == 7) {
                    delay(500);
                }
                // Type 4 first copies story ids from the backup/restore map into the database, so
                // the following getData sees them.
                if(mType == 4) {
                    updateBnRStory()
                }
                dataChangeMutex.withLock {
                    handleDataChanged()
                    // The flag is cleared after the widget update, so the next notification starts
                    // clean.
                    if (mIsDataChange) {
                        Pref.saveState(Pref.keyDataCount(mWidgetId), size())
                        Log.gi(TAG, "notifyWidgetChanged widgetId = $mWidgetId")
                        updateWidget()
                        mIsDataChange = false
                    }
                }
            }
        }
    }

    init {
        mMediaItems = mutableListOf()
        // With mNeedToInit false, nothing is registered until a caller runs onCreate, and no
        // change notifications arrive before that.
        if (mNeedToInit) {
            onCreate()
        }
    }

    /**
     * all_story is true only for type 5 and is_recommended only for type 6. Types 7 and 100 also
     * carry the widget id; for example, type 7 gives false, false and key_widget_id = mWidgetId.
     */
    private fun getArgs(): Bundle {
        return Bundle().apply {
            putBoolean("all_story", mType == 5)
            putBoolean("is_recommended", mType == 6)
            when(mType) {
                7, 100 -> putInt("key_widget_id", mWidgetId)
            }
        }
    }

    /**
     * Builds the same bundle as getArgs; it is used for change-driven reloads, which pass no
     * limit.
     */
    private fun getArgsDataChanged(): Bundle {
        return Bundle().apply {
            putBoolean("all_story", mType == 5)
            putBoolean("is_recommended", mType == 6)
            when(mType) {
                7, 100 -> putInt("key_widget_id", mWidgetId)
            }
        }
    }

    private fun getCursorDataChanged(): List<CursorData> {
        val args = getArgsDataChanged()
        val data = getData()
        return CursorLoader.getLoader(mType).getCursor(args, data)
    }

    /**
     * The shape of the result depends on the type: a map of arrays, a plain IntArray, or null.
     */
    private fun getData(): Any? {
        Log.i(TAG, "[$mWidgetId] - getData Type : $mType, isTmp = $mIsTempData, L : ${mDataLoadListener != null}")
        // Temporary data takes priority over the database for every type.
        if (mIsTempData && mDataLoadListener != null) {
            return mDataLoadListener?.tempData
        }

        // Key 0 holds album ids and key 1 holds virtual album ids; an empty read gives an empty
        // array, not a missing key.
        if (mType == 2 || mType == 7) {
            val data = mutableMapOf<Int, IntArray>()
            LocalDbUtils.readAlbumIds(mWidgetId).let {
                data[0] = it.toIntArray()
            }

            LocalDbUtils.readVirtualAlbumIds(mWidgetId).let {
                data[1] = it.toIntArray()
            }
            return data
        } else if(mType == 3) {
            // The Int keys map to arrays of differing types; key 0 is always an empty IntArray.
            val filePaths = LocalDbUtils.getFilePaths(mWidgetId).toTypedArray()
            val serverIds = LocalDbUtils.getServerIds(mWidgetId).toTypedArray()
            val groupIds = LocalDbUtils.getGroupIds(mWidgetId).toIntArray()
            val folderFileIds = IntArray(0)
            return mutableMapOf(
                0 to folderFileIds,
                3 to filePaths,
                1 to serverIds,
                2 to groupIds,
            )
        } else if(mType == 4) {
            val ids = LocalDbUtils.readStoryIds(mWidgetId)
            return ids.toIntArray()
        }  else if (mType == 6) {
            val ids = LocalDbUtils.readStoryIds(mWidgetId)
            return ids.toIntArray()
        } else {
            // Other types give the loader no selection data.
            return null
        }
    }

    /**
     * Builds args and data afresh on each call, so the query reflects the current database rows.
     */
    override fun getCursor(limit: Int): List<CursorData> {
        val args = getArgs()
        val data = getData()
        return CursorLoader.getLoader(mType).getCursor(args, data, limit)
    }

    /**
     * Passes the caller's args and data straight to the loader, skipping getArgs and getData.
     */
    override fun getCursor(args: Bundle?, data:Any?): List<CursorData> {
        return CursorLoader.getLoader(mType).getCursor(args, data)
    }

    override fun getMediaItem(index: Int): MediaItem? {
        var data : MediaItem?
        synchronized(this) {
            // An out-of-range index, including any index on an empty list, yields null. The nested
            // size() call re-enters the same monitor.
            if (index in 0 until size()) {
                data =  mMediaItems[index]
            } else {
                data = null
            }
        }
        return data
    }

    override fun getUriList(): java.util.ArrayList<String>? {
        return null
    }

    override fun loadData(cursorDataList: List<CursorData>) {
        // Nothing for this class
    }

    override fun getAlbumCount(): Int {
        return 0
    }

    val isDataLoaded: Boolean get() {
        synchronized(dataChangeLock) {
            return mDataLoaded
        }
    }

    /**
     * Registers under mType; destroyListener must unregister with the same type.
     */
    fun onCreate() {
        Log.d(TAG, "[$mWidgetId] - onCreate: ")
        ChangeNotifier.registerListener(dataChangeListener, mType)
    }

    private suspend fun updateBnRStory(){
        // This lock is released before handleDataChanged takes SharedLock.mutex again, so the two
        // uses run one after the other.
        SharedLock.mutex.withLock {
            val map = BnRWidgetIdMgr.getStoryMap()
            if (!map.isEmpty()) {
                LocalDbUtils.insertStoryIdBnR(map)
            }
        }
    }

    private suspend fun updateWidget() {
        val context: Context = AppResources.appContext
        val widget: Widget  = LocalDbUtils.getWidgetAsync(mWidgetId)
        // Widget type 3 is redrawn through CoverWidgetHelper; every other type is rebuilt through
        // WidgetHelper.
        when (widget.type) {
            3 -> CoverWidgetHelper.updateWidgetView(context, widget, false)
            else -> WidgetHelper.buildAndUpdateWidget(context, widget)
        }
    }

    fun getFaceDataWithTimeOut(mediaData: MediaItem) {
        // Blocks the calling thread for up to 500 ms; on timeout it only logs and returns
        // normally.
        runBlocking {
            try {
                withTimeout(500) {
                    FaceDataHelper.getFaceData(mediaData)
                }
            } catch (e: TimeoutCancellationException) {
                Log.d(TAG, "getFaceData time out")
            }
        }

    }

    override val listIds: String? get() {
        return mListIds
    }

    fun setMListIds(mListIds: String?) {
        this.mListIds = mListIds
    }

    /**
     * Synchronized on this, like swapData, so the list is not cleared during a swap; it also stops
     * further notifications.
     */
    @Synchronized
    override fun destroy() {
        Log.i(TAG, "destroy: ")
        mMediaItems.clear()
        destroyListener()
    }

    override fun setDataLoadListener(dataLoadListener: DataLoadListener?) {
        mDataLoadListener = dataLoadListener
    }

    override fun setIsTempData(value: Boolean) {
        mIsTempData = value;
    }

    fun destroyListener() {
        ChangeNotifier.unRegisterListener(dataChangeListener, mType)
    }

    /**
     * Marks the data not loaded and resets the change flag before loadData, so only a swap made
     * during this reload counts. The loaded flag stays false until setDataLoaded(true) is called.
     */
    override suspend fun handleDataChanged() {
        SharedLock.mutex.withLock {
            getCursorDataChanged().let {
                setDataLoaded(false)
                mIsDataChange = false
                loadData(it)
            }
        }
    }
    /**
     * Only a true value notifies the listener, and it does so on the main thread outside the lock;
     * albumsCount defaults to -1.
     */
    fun setDataLoaded(isLoaded: Boolean, albumsCount:Int = -1) {
        synchronized(dataChangeLock) {
            mDataLoaded = isLoaded
        }
        Log.i(TAG,"setDataLoaded outside lock = $isLoaded")
        if (isLoaded) {
            ThreadUtils.submitMain {
                mDataLoadListener?.onDataLoaded(albumsCount)
            }
        }
    }

    open fun isStoryNameChange(newData: List<MediaItem>, oldData: List<MediaItem>): Boolean {
        return false
    }

    /**
     * Compares items by position and indexes oldData with newData's indices, so both lists must be
     * the same size.
     */
    private fun isItemChange(newData: List<MediaItem>, oldData: List<MediaItem>): Boolean {
        for(i in newData.indices) {
            if(newData[i].mFileId != oldData[i].mFileId) {
                return true
            }
        }
        return false
    }

    @Synchronized
    open fun swapData(newData: MutableList<MediaItem>) {
        // Because || short-circuits and isSizeChange comes first, the positional checks run only
        // when both lists are non-empty and equal in size. For example, with 3 old items and 4 new
        // ones, the size check returns true and the rest are skipped. The flag is never set to
        // false here, so an earlier true survives until the listener clears it.
        if (isSizeChange(newData) || isMaxDateModifiedChange(newData) || isStoryNameChange(newData,  mMediaItems)
            || isItemChange(newData, mMediaItems) || isItemSizeChanged(newData, mMediaItems) || isItemWidthHeightChanged(newData, mMediaItems)
            || isItemOrientationChanged(newData, mMediaItems)) {
            mIsDataChange = true
        }

        Log.i(TAG, "widgetId : $mWidgetId - is data changed? $mIsDataChange")
        mMediaItems = newData
    }

    fun setDataChange(isDataChange: Boolean) {
        mIsDataChange = isDataChange
    }

    /**
     * Both maxima start at 0, so an empty list counts as 0. For example, old dates [5, 9] and new
     * dates [9, 7] give 9 and 9, which is no change.
     */
    private fun isMaxDateModifiedChange(newData: List<MediaItem>): Boolean {
        var oldMax = 0L
        var newMax = 0L
        for(item in mMediaItems) {
            if(oldMax < item.mDateModified) {
                oldMax = item.mDateModified
            }
        }

        for(item in newData) {
            if(newMax < item.mDateModified) {
                newMax = item.mDateModified
            }
        }

        return oldMax != newMax
    }

    private fun isSizeChange(newData: List<MediaItem>): Boolean {
        // An empty old list always counts as changed, even when the new list is empty too.
        return mMediaItems.size != newData.size || mMediaItems.isEmpty()
    }

    private fun isItemSizeChanged(newData: List<MediaItem>, oldData: List<MediaItem>): Boolean {
        for(i in newData.indices) {
            if(newData[i].mItemSize != oldData[i].mItemSize) {
                return true
            }
        }
        return false
    }

    private fun isItemWidthHeightChanged(newData: List<MediaItem>, oldData: List<MediaItem>): Boolean {
        for(i in newData.indices) {
            if(newData[i].mWidth != oldData[i].mWidth || newData[i].mHeight != oldData[i].mHeight) {
                return true
            }
        }
        return false
    }

    private fun isItemOrientationChanged(newData: List<MediaItem>, oldData: List<MediaItem>): Boolean {
        for(i in newData.indices) {
            if(newData[i].mOrientation != oldData[i].mOrientation) {
                return true
            }
        }
        return false
    }

    /**
     * Casts every entry to CoverCursorData, so any other subtype throws. Two cursors with counts 3
     * and null give "2[3,null]".
     */
    fun coverCursorData(cursors : List<CursorData>): String {
        val size: Int = cursors.size
        val cursorSizes = cursors.map { data ->
            (data as CursorData.CoverCursorData).cursor?.count
        }
        return "$size${cursorSizes.toList().joinToString(",", "[", "]")}"
    }

    /**
     * Same format as coverCursorData, but each entry must be DefaultCursorData.
     */
    fun cursorData(cursors : List<CursorData>): String {
        val size: Int = cursors.size
        val cursorSizes = cursors.map { data ->
            (data as CursorData.DefaultCursorData).cursor?.count
        }
        return "$size${cursorSizes.toList().joinToString(",", "[", "]")}"
    }

    @Synchronized
    override fun size(): Int {
        return mMediaItems.size
    }

    /**
     * Open for subclasses; the base version only stores the value, like setMListIds.
     */
    open fun updateListIds(listIds : String?) {
        mListIds = listIds
    }
}
