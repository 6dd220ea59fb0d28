/*
 * Backs the settings screen of one picture-frame widget and holds the state of one editing
 * session. initData reads the stored widget row into an original WidgetInfo and a mutable temp
 * copy; the property setters change only the copy, and isDataChanged compares the two. New
 * selections replace the temp media data, and preview bitmaps come from two small slot maps
 * (current and next) or from a fresh decode. saveData writes the temp ids and the widget row, and
 * updateGlanceWidget then refreshes the home-screen widget. initContext must run before initData,
 * because initData and the media-data setter both use mContext.
 */
package com.samsung.android.widget.pictureframe.viewmodel

import android.content.Context
import android.graphics.Bitmap
import androidx.glance.oneui.common.AppWidgetSize
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.samsung.android.widget.pictureframe.data.DbUtils
import com.samsung.android.widget.pictureframe.data.cache.GalleryMemCache
import com.samsung.android.widget.pictureframe.data.dataset.MediaData
import com.samsung.android.widget.pictureframe.data.dataset.MediaDataAlbum
import com.samsung.android.widget.pictureframe.data.dataset.MediaDataStory
import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.data.repos.MediaDataRepository
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.WidgetInfo
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.helper.GlanceWidgetHelper
import com.samsung.android.widget.pictureframe.glance.helper.WidgetHelper
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetStateUtils
import com.samsung.android.widget.pictureframe.graphics.BitmapUtils
import com.samsung.android.widget.pictureframe.graphics.bitmap.BitmapMgr
import com.samsung.android.widget.pictureframe.graphics.utils.LoadBitmapParams
import com.samsung.android.widget.pictureframe.helper.ConfigureHelper
import com.samsung.android.widget.pictureframe.logger.AnalyticsId
import com.samsung.android.widget.pictureframe.logger.AnalyticsLogger
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Pref
import com.samsung.android.widget.pictureframe.util.SeekbarLevel
import com.samsung.android.widget.pictureframe.utils.WidgetUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingViewModel : ViewModel() {

    private val TAG = "SettingViewModel"
    /**
     * Edited copy that every setter below writes to; reading it before initData throws
     * UninitializedPropertyAccessException, which isWidgetInfoInitialized lets callers check for.
     */
    private lateinit var mTempWidgetInfo: WidgetInfo
    /**
     * Snapshot of the saved row, kept unchanged so isDataChanged and saveData can compare against
     * it and pass the old widget type on.
     */
    private lateinit var mOriginalWidgetInfo: WidgetInfo
    /**
     * Written from the IO coroutine in initTempOriginalCurBitmap, once without smart crop and once
     * (the next field) with it.
     */
    private var mOriginalBitmapTmp: Bitmap? = null
    private var mCroppedBitmapTmp: Bitmap? = null
    /**
     * Every assignment, including the one in initData, starts a background decode of the stored
     * current item, so widgetId and mContext must already be usable.
     */
    private var mOriginalMediaData: MediaData? = null
        set(value) {
            field = value
            initTempOriginalCurBitmap()
        }
    // "original_bitmap" / "cropped_bitmap" -> (position, (key, bitmap))
    private var mTempNextBitmap: HashMap<String, Pair<Int, Pair<String, Bitmap?>>> = HashMap()
    /**
     * Each map has at most one entry per bitmap kind; a lookup hits only when both the position
     * and the key match the request.
     */
    private var mCurrBitmap: HashMap<String, Pair<Int, Pair<String, Bitmap?>>> = HashMap()
    /**
     * Stays null until the user picks new content; a non-null value is what makes saveData store
     * new ids.
     */
    private var mTempMediaData: MediaData? = null
    private var mTempServerId: List<String>? = null
    private var mTempMediaId: List<Int>? = null
    private var mTempVirtualIds: List<Int>? = null
    /**
     * Preview position; getBitmapCache compares against it to choose the current or the next slot
     * map.
     */
    private var mPosition = 0
    /**
     * Set only through needUpdateWidget and read only by updatePermissionChanged.
     */
    private var mNeedUpdateWidget = false
    lateinit var mContext: Context

    /**
     * albumCount from the row becomes the WidgetInfo item count. When any permission is missing,
     * no media data is loaded, so previewType reports -2 and getActualDataSize returns null.
     */
    fun initData(appWidgetId: Int) {
        val widget = LocalDbUtils.getWidgetAsync(appWidgetId)
        mOriginalWidgetInfo = WidgetInfo(
            widget.widgetId, widget.type, widget.widgetType, widget.bgShape, widget.bgEnable,
            widget.scaleType, widget.bgColor, widget.bgAlpha, widget.albumCount
        )
        // The copy is a separate object with Int fields, so edits through the setters never reach
        // mOriginalWidgetInfo.
        mTempWidgetInfo = mOriginalWidgetInfo.copy()
        if (!noPermission(mContext)) {
            mOriginalMediaData = MediaDataRepository.getMediaData(appWidgetId, mOriginalWidgetInfo.widgetType, false)
        }
    }

    /**
     * Get actual data size.
     *
     * @param isSaved true current (temp or original) data / false original data
     */
    fun getActualDataSize(isSaved: Boolean): Int? = if (isSaved) mediaData?.size() else originalMediaData?.size()

    var position: Int
        get() = mPosition
        set(position) {
            mPosition = position
        }

    val type: Int get() = mTempWidgetInfo.type

    val widgetType: Int get() = mTempWidgetInfo.widgetType

    var bgShape: Int
        get() = mTempWidgetInfo.bgShape
        set(value) {
            mTempWidgetInfo.bgShape = value
        }

    var bgEnable: Int
        get() = mTempWidgetInfo.bgEnable
        set(value) {
            mTempWidgetInfo.bgEnable = value
        }

    var bgAlpha: Int
        get() = mTempWidgetInfo.bgAlpha
        set(value) {
            mTempWidgetInfo.bgAlpha = value
        }

    var bgColor: Int
        get() = mTempWidgetInfo.bgColor
        set(value) {
            mTempWidgetInfo.bgColor = value
        }

    var scaleType: Int
        get() = mTempWidgetInfo.scaleType
        set(value) {
            mTempWidgetInfo.scaleType = value
        }

    var tempItemCount: Int
        get() = mTempWidgetInfo.itemCount
        set(index) {
            mTempWidgetInfo.itemCount = index
        }

    var tempWidgetType: Int
        get() = mTempWidgetInfo.widgetType
        set(widgetType) {
            mTempWidgetInfo.widgetType = widgetType
        }

    val widgetId: Int get() = mTempWidgetInfo.widgetId

    /**
     * Queries the local database on every read and is not cached.
     */
    val widgetSize: Int get() = LocalDbUtils.getWidgetSizeType(widgetId)

    /**
     * Types that support the playful shape ask for the live size through the context; every other
     * type maps the stored size type.
     */
    fun getWidgetSize(context: Context): AppWidgetSize = if (WidgetUtils.typeSupportPlayfulShape(type)) {
        WidgetUtils.getWidgetSize(context, widgetId)
    } else WidgetUtils.getWidgetSize(widgetSize)

    /**
     * Temp media data counts as a change unless both the original and the temp widget type are 5.
     * For example, original 3 and temp 3 with new data gives true, while original 5 and temp 5
     * with new data gives false unless another field differs.
     */
    fun isDataChanged(): Boolean {
        return (mTempMediaData != null
                && (mOriginalWidgetInfo.widgetType != mTempWidgetInfo.widgetType || mOriginalWidgetInfo.widgetType != 5))
                || mOriginalWidgetInfo.type != mTempWidgetInfo.type
                || mOriginalWidgetInfo.widgetType != mTempWidgetInfo.widgetType
                || mOriginalWidgetInfo.bgShape != mTempWidgetInfo.bgShape
                || mOriginalWidgetInfo.bgEnable != mTempWidgetInfo.bgEnable
                || mOriginalWidgetInfo.bgAlpha != mTempWidgetInfo.bgAlpha
                || mOriginalWidgetInfo.bgColor != mTempWidgetInfo.bgColor
                || mOriginalWidgetInfo.scaleType != mTempWidgetInfo.scaleType
                || mOriginalWidgetInfo.itemCount != mTempWidgetInfo.itemCount
    }

    fun isWidgetInfoInitialized() = ::mTempWidgetInfo.isInitialized && ::mOriginalWidgetInfo.isInitialized

    /**
     * Reads the position from Pref rather than mPosition, decodes the file once and post-processes
     * it twice, then stores both results under the same position and key.
     */
    private fun initTempOriginalCurBitmap() {
        viewModelScope.launch(Dispatchers.IO) {
            val pos = Pref.loadInt(Pref.keyCurrentPosition(widgetId), 0)
            val mediaItem = getMediaItem(pos)
            if (mediaItem != null) {
                val loadBuild = LoadBitmapParams.Builder().setWidgetId(widgetId).setMediaItem(mediaItem).supportSmartCrop(
                    false
                )
                val bmp = BitmapUtils.decodeFile(mContext, loadBuild.build())
                mOriginalBitmapTmp = BitmapUtils.postProcessBitmap(mContext, loadBuild.build(), bmp)
                loadBuild.supportSmartCrop(true)
                mCroppedBitmapTmp = BitmapUtils.postProcessBitmap(mContext, loadBuild.build(), bmp)
                val key = WidgetUtils.createKey(mediaItem.mFilePath, mediaItem.mDateModified, widgetId)
                val original = mOriginalBitmapTmp
                val cropped = mCroppedBitmapTmp
                // The map writes are switched to the main thread, the same as in preLoadNextItem.
                withContext(Dispatchers.Main) {
                    mCurrBitmap["original_bitmap"] = Pair(pos, Pair(key, original))
                    mCurrBitmap["cropped_bitmap"] = Pair(pos, Pair(key, cropped))
                }
            }
        }
    }

    /**
     * Uses the temp data when present, else the original; returns null when neither is loaded.
     */
    fun getMediaItem(position: Int) = mediaData?.getMediaItem(position)

    /**
     * The casts throw when the data is not of the expected subclass or when both sources are null.
     * For type 3 with 12 temp items, the result is 12.
     */
    val albumCount: Int get() = when (tempWidgetType) {
        2 -> ((mTempMediaData ?: mOriginalMediaData) as MediaDataAlbum).getAlbumCount()
        3 -> mTempMediaData?.size() ?: mOriginalMediaData?.size() ?: 0
        4, 5 -> ((mTempMediaData ?: mOriginalMediaData) as MediaDataStory).getTotalStoryCount()
        100 -> 1
        else -> 0
    }

    /**
     * Tries the slot maps and the global cache through getBitmapCache first, then decodes a
     * thumbnail synchronously on the caller's thread, with cropping chosen by the current scale
     * type.
     */
    fun getBitmap(position: Int): Bitmap? {
        val mediaItem = getMediaItem(position)
        if (mediaItem != null) {
            val key = WidgetUtils.createKey(mediaItem.mFilePath, mediaItem.mDateModified, widgetId)
            var bitmap = getBitmapCache(position, key)
            if (bitmap != null) return bitmap
            Log.i(TAG, "getBitmap, not preload at pos = $position")
            // Fills in face data only when it is absent, in the same way preLoadNextItem does.
            if (mediaItem.mFacePosRatio == null) {
                getFaceData(mediaItem)
            }
            val loadBuild = LoadBitmapParams.Builder().setWidgetId(widgetId).setMediaItem(mediaItem).supportSmartCrop(WidgetUtils.scaleTypeSupportCrop(scaleType))
            bitmap = BitmapUtils.getThumbnail(mContext, loadBuild.build())
            return bitmap
        }
        Log.e(TAG, "getBitmap, mediaItem is null!")
        return null
    }

    val mediaData: MediaData? get() = mTempMediaData ?: mOriginalMediaData

    val originalMediaData: MediaData? get() = mOriginalMediaData

    fun noPermission(context: Context) = ConfigureHelper.getDisabledPermissionList(context).isNotEmpty()

    /**
     * Each call overwrites the single next entry of both kinds, so only the most recently
     * preloaded position can be served from mTempNextBitmap.
     */
    fun preLoadNextItem(position: Int) {
        val mediaItem = mediaData?.getMediaItem(position)
        if (mediaItem != null) {
            viewModelScope.launch(Dispatchers.IO) {
                if (mediaItem.mFacePosRatio == null) {
                    getFaceData(mediaItem)
                }

                val loadBuild = LoadBitmapParams.Builder().setWidgetId(widgetId).setMediaItem(mediaItem).supportSmartCrop(false)
                val bmp = BitmapUtils.decodeFile(mContext, loadBuild.build())
                val bitmap = BitmapUtils.postProcessBitmap(mContext, loadBuild.build(), bmp)

                loadBuild.supportSmartCrop(true)
                val croppedBitmap = BitmapUtils.postProcessBitmap(mContext, loadBuild.build(), bmp)
                val key = WidgetUtils.createKey(mediaItem.mFilePath, mediaItem.mDateModified, widgetId)

                withContext(Dispatchers.Main) {
                    mTempNextBitmap["original_bitmap"] = Pair(position, Pair(key, bitmap))
                    mTempNextBitmap["cropped_bitmap"] = Pair(position, Pair(key, croppedBitmap))
                }
            }
        } else {
            Log.e(TAG, "preLoadNextItem item is null!")
        }
    }

    private fun isWelcomePage() = tempWidgetType == -3

    /**
     * Counts as empty only when both the original and the temp data are missing or have size 0.
     */
    private fun isEmptyView() = (mOriginalMediaData?.size() ?: 0) == 0 && (mTempMediaData?.size() ?: 0) == 0

    /**
     * @return -3 for the welcome page, -2 when a permission is missing,
     * 0 when there is no content, otherwise 2
     */
    fun previewType(context: Context) = when {
        // The welcome check comes first, so a welcome widget reports -3 even when a permission is
        // missing.
        isWelcomePage() -> -3
        noPermission(context) -> -2
        isEmptyView() -> 0
        else -> 2
    }

    /**
     * The result's shape depends on the temp widget type: type 2 gives a map with keys 0 and 1,
     * type 3 gives a map with keys 0 to 3, and any other type gives a bare IntArray. A null list
     * becomes an empty array.
     */
    fun getTempData(): Any {
        return when (widgetType) {
            2 -> mapOf(
                0 to (mTempMediaId?.toIntArray() ?: intArrayOf()),
                1 to (mTempVirtualIds?.toIntArray() ?: intArrayOf())
            )
            3 -> mapOf(
                0 to (mTempMediaId?.toIntArray() ?: intArrayOf()),
                3 to arrayOf<String>(),
                1 to (mTempServerId?.toTypedArray() ?: arrayOf()),
                2 to intArrayOf()
            )
            else -> mTempMediaId?.toIntArray() ?: intArrayOf()
        }
    }

    // returns the preloaded bitmap of the type not used by the current scale type
    fun getRemainingBitmap(position: Int, key: String): Bitmap? {
        // The kind is chosen the opposite way from getNextBitmap, so a crop-capable scale type
        // returns the uncropped bitmap.
        val type = if (!WidgetUtils.scaleTypeSupportCrop(scaleType)) "cropped_bitmap" else "original_bitmap"
        val bitmap = mTempNextBitmap[type]
        if (bitmap != null && position == bitmap.first && key == bitmap.second.first) {
            return bitmap.second.second
        }
        return null
    }

    /**
     * When the slot misses, the global BitmapMgr cache is used only while nothing differs from the
     * saved settings.
     */
    private fun getCurrentBitmap(pos: Int, key: String): Bitmap? {
        val type = if (WidgetUtils.scaleTypeSupportCrop(scaleType)) "cropped_bitmap" else "original_bitmap"
        val bitmap = mCurrBitmap[type]
        if (bitmap != null && pos == bitmap.first && key == bitmap.second.first) {
            return bitmap.second.second
        }
        if (!isDataChanged()) {
            return getFromGlobalCache(key)
        }
        return null
    }

    private fun getFromGlobalCache(key: String) = BitmapMgr.getBitmapCached(widgetId, key)

    /**
     * Mirrors getCurrentBitmap but reads the preloaded slot that preLoadNextItem fills.
     */
    private fun getNextBitmap(pos: Int, key: String): Bitmap? {
        val type = if (WidgetUtils.scaleTypeSupportCrop(scaleType)) "cropped_bitmap" else "original_bitmap"
        val bitmap = mTempNextBitmap[type]
        if (bitmap != null && pos == bitmap.first && key == bitmap.second.first) {
            return bitmap.second.second
        }
        if (!isDataChanged()) {
            return getFromGlobalCache(key)
        }
        return null
    }

    fun initContext(context: Context) {
        mContext = context
    }

    /**
     * The settings finish right after this call, which ends viewModelScope, so the save runs in a
     * scope of its own to complete.
     */
    fun saveDataAndUpdateWidget() {
        CoroutineScope(Dispatchers.IO).launch {
            val widget = saveData()
            GlanceWidgetStateUtils.addWidgetAdded(widget.widgetId, System.currentTimeMillis())
            updateGlanceWidget(widget)
        }
    }

    /**
     * Ids are stored only when temp data exists: album ids for type 2, server and media ids for
     * type 3, story ids for type 4. Types 3 and 4 require non-null id lists. Other types store no
     * ids, but their temp data is still handed to the repository.
     */
    suspend fun saveData() : Widget {
        if (mTempMediaData != null) {
            when (widgetType) {
                2 -> {
                    LocalDbUtils.saveAlbumIds(widgetId, mTempMediaId, mTempVirtualIds, mOriginalWidgetInfo.widgetType)
                }
                3 -> {
                    LocalDbUtils.saveMediaIds(widgetId, mTempServerId!!, mTempMediaId!!, mOriginalWidgetInfo.widgetType)
                }
                4 -> LocalDbUtils.saveStoryIds(widgetId, mTempMediaId!!, mOriginalWidgetInfo.widgetType)
            }
            // Clears the temp flag before the object is registered as the widget's regular media
            // data.
            mediaData?.setIsTempData(false)
            MediaDataRepository.addMediaDataToRepo(widgetId, mediaData!!)
        }

        // The row is built from the temp values, so setting changes are saved even when no new
        // media was picked.
        val updateWidget = buildWidget()

        LocalDbUtils.insertWidgetPrefs(mContext, updateWidget)
        LocalDbUtils.addNewWidget(updateWidget)
        LocalDbUtils.addLogDump(1, getSaveLog())
        return updateWidget
    }

    /**
     * The log records both info snapshots and all temp id lists, which lets a dump show what the
     * save compared.
     */
    private fun getSaveLog() = "[Cause] onSave,  TempMediaData is null ? = ${mTempMediaData == null}, mTempMediaData Size = ${mTempMediaData?.size()}, mOriginalMediaData Size = ${mOriginalMediaData?.size()}, OriginalWidgetInfo = $mOriginalWidgetInfo, TempWidgetInfo = $mTempWidgetInfo, mTempServerId = $mTempServerId, mTempMediaId = $mTempMediaId, mTempVirtualIds = $mTempVirtualIds"

    private fun buildWidget() = Widget(widgetId, type, widgetType, bgShape, bgEnable, scaleType, bgColor, bgAlpha, mTempWidgetInfo.itemCount)

    fun needUpdateWidget() {
        mNeedUpdateWidget = true
    }

    /**
     * Refreshes the widget only when needUpdateWidget was called earlier in the session.
     */
    suspend fun updatePermissionChanged(widget: Widget) {
        if (mNeedUpdateWidget) {
            WidgetHelper.updateWidget(mContext, widget)
        }
    }

    /**
     * Example: the stored position is 0 and position is 3, so animation is enabled, 2 is stored
     * and a broadcast update follows. With equal positions and no changes, only the permission
     * path runs.
     */
    suspend fun updateGlanceWidget(widget: Widget) {
        val currentPosition = Pref.loadInt(Pref.keyCurrentPosition(widget.widgetId), 0)
        if (isDataChanged() || currentPosition != position) {
            GlanceWidgetStateUtils.enableAnimation(widget.widgetId)
            Pref.saveState(Pref.keyCurrentPosition(widget.widgetId), position - 1)
            WidgetHelper.updateWidgetByBroadcast(mContext, widget)
        } else {
            updatePermissionChanged(widget)
        }
    }

    /**
     * Pushes the current-position bitmap of the kind that fits the scale type into BitmapMgr; it
     * does nothing when there is no item or that slot is empty.
     */
    fun updateGlobalCache() {
        getMediaItem(mPosition)?.apply {
            val key = WidgetUtils.createKey(mFilePath, mDateModified, widgetId)
            val bitmap = if (WidgetUtils.scaleTypeSupportCrop(scaleType)) {
                mCurrBitmap["cropped_bitmap"]?.second?.second
            } else {
                mCurrBitmap["original_bitmap"]?.second?.second
            }
            if (bitmap != null) {
                BitmapMgr.addNextBitmap(widgetId, key, bitmap)
            }
        }
    }

    /**
     * Replaces the slot of one kind only; the other kind's entry is kept.
     */
    fun saveCurrentBitmap(position: Int, key: String, bitmap: Bitmap, supportCrop: Boolean) {
        val type = if (supportCrop) "cropped_bitmap" else "original_bitmap"
        mCurrBitmap[type] = Pair(position, Pair(key, bitmap))
    }

    /**
     * Empties both slot maps; the global BitmapMgr cache is left as it is.
     */
    fun clearBitmapCached() {
        mTempNextBitmap.clear()
        mCurrBitmap.clear()
    }

    /**
     * The listener is detached before destroy. The mTempMediaData reference stays set, which is
     * why the update methods reassign it right after calling this.
     */
    fun deleteTempData() {
        mTempNextBitmap.clear()
        mTempMediaData?.apply {
            setDataLoadListener(null)
            destroy()
        }
    }

    /**
     * Runs a synchronous database query on whatever thread calls it: IO from preLoadNextItem, the
     * caller's thread from getBitmap.
     */
    fun getFaceData(mediaItem: MediaItem) {
        val startTime = System.currentTimeMillis()
        mediaItem.setFaceData(DbUtils.getFaceData(mediaItem.mFileId))
        Log.d(TAG, "get faceData time : ${System.currentTimeMillis() - startTime}")
    }

    /**
     * Status values are saved before events are posted, both on the Default dispatcher.
     */
    fun updateSaLogging() {
        viewModelScope.launch(Dispatchers.Default) {
            updateStatusSaLogging()
            updateSaLoggingEvent()
        }
    }

    /**
     * Throws unless the current media data is a MediaDataStory.
     */
    private fun getStoryItemCount() = ((mTempMediaData ?: mOriginalMediaData) as MediaDataStory).getTotalStoryCount()

    /**
     * Type 5 posts two events: the story count, then the total story count reported as an image
     * count.
     */
    private fun updateSaLoggingEvent() {
        when (widgetType) {
            2 -> handlePostLog(AnalyticsId.Event.NUMBER_OF_ALBUMS)
            3 -> handlePostLog(AnalyticsId.Event.NUMBER_OF_IMAGES)
            4 -> handlePostLog(AnalyticsId.Event.NUMBER_OF_STORIES)
            5 -> {
                handlePostLog(AnalyticsId.Event.NUMBER_OF_STORIES)
                handlePostLog(AnalyticsId.Event.NUMBER_OF_IMAGES, true)
            }
            100 -> handlePostLog(AnalyticsId.Event.NUMBER_OF_ALBUMS)
        }
    }

    /**
     * The count is the total story count when totalItem is true, and albumCount otherwise.
     */
    private fun handlePostLog(event: AnalyticsId.Event, totalItem: Boolean = false) {
        AnalyticsLogger.getInstance().postLog(AnalyticsId.Screen.PICTURE_FRAME_SINGLE.toString(), event.toString(), if (totalItem) getStoryItemCount() else albumCount)
    }

    private fun updateStatusSaLogging() {
        val imageToShowValue = "Image to show\n${AnalyticsId.Detail.getWidgetType(widgetType)}"
        Pref.saveStatusState(AnalyticsId.Status.STATUS_IMAGE_TO_SHOW.toString(), imageToShowValue)

        val displayMethodValue = "[Detail] Layout\n${AnalyticsId.Detail.getScaleType(scaleType)}"
        Pref.saveStatusState(AnalyticsId.Status.STATUS_DISPLAY_METHOD.toString(), displayMethodValue)

        val backgroundColorValue = AnalyticsId.Detail.getBGColorValue(bgColor, bgAlpha)
        Pref.saveStatusState(AnalyticsId.Status.STATUS_BACKGROUND_COLOR.toString(), backgroundColorValue)

        // bgAlpha serves directly as the index into SEEKBAR_VALUE, so it must lie within that
        // array's range.
        val transparencyValue = "${SeekbarLevel.SEEKBAR_VALUE[bgAlpha]}%"
        Pref.saveStatusState(AnalyticsId.Status.STATUS_TRANSPARENCY.toString(), transparencyValue)
    }

    /**
     * A medium widget with a non-zero bgShape never supports a scale type; any other widget
     * supports one unless it shows the welcome page or the empty view.
     */
    fun supportScaleType(): Boolean {
        val widgetSize = WidgetUtils.getWidgetSize(mContext, widgetId)
        if (widgetSize != AppWidgetSize.medium || bgShape == 0) {
            return !isWelcomePage() && !isEmptyView()
        }
        return false
    }

    /**
     * The ids are set first because getTempData reads them. The old temp data is then destroyed
     * before the new one replaces it.
     */
    fun updateTempAlbumData(virtualAlbumIds: List<Int>?, albumIds: List<Int>?) {
        mTempVirtualIds = virtualAlbumIds
        mTempMediaId = albumIds
        deleteTempData()
        mTempMediaData = MediaDataRepository.getMediaDataTemp(widgetId, widgetType, getTempData())
    }

    /**
     * Follows the same order as updateTempAlbumData, but with server and media ids.
     */
    fun updateTempData(serverIds: List<String>?, mediaIds: List<Int>?) {
        mTempMediaId = mediaIds
        mTempServerId = serverIds
        deleteTempData()
        mTempMediaData = MediaDataRepository.getMediaDataTemp(widgetId, widgetType, getTempData())
    }

    /**
     * Stops at once when no widget id list comes back. Each widget that needs the empty view gets
     * its prefs and type set to 0, its memory cache destroyed, and a redraw from the row as it was
     * read.
     */
    fun updateEmptyWidgetForAll(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            val widgetIdList = LocalDbUtils.getAllWidgetIds() ?: return@launch
            for (widgetId in widgetIdList) {
                val updateWidget = LocalDbUtils.getWidget(widgetId)
                if (needUpdateEmptyView(updateWidget)) {
                    GlanceWidgetHelper.updateWidgetPrefs(context, updateWidget.copy(widgetType = 0))
                    GlanceWidgetHelper.updateWidgetType(updateWidget, 0)
                    GalleryMemCache.destroy(updateWidget.widgetId)
                    GlanceWidgetHelper.updateGlanceWidget(context, updateWidget)
                }
            }
        }
    }

    /**
     * Examples: type 3 never qualifies, and neither do widget types -3 and 0. A type 1 row with
     * widget type 2 qualifies.
     */
    private fun needUpdateEmptyView(widget: Widget) = widget.widgetType != -3 && widget.widgetType != 0 && widget.type != 3

    /**
     * A request for mPosition goes to the current slot; any other position goes to the preloaded
     * slot.
     */
    private fun getBitmapCache(position: Int, key: String): Bitmap? = if (position == mPosition) getCurrentBitmap(position, key) else getNextBitmap(position, key)
}
