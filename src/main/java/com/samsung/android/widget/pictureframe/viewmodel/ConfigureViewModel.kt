/*
 * Records the user's picture choices for the widget being configured and keeps the other stored
 * widgets in step with it. The save methods first set widgetType and itemCount on the shared
 * mWidgetInfo. They then write ids through LocalDbUtils or the bucket memory cache.
 * updateSaLoggingEvent and mediaData later read that same widgetType, so they should run after a
 * save. Three IO-dispatched sweeps load widget ids from the database and rewrite each widget's
 * prefs and type before redrawing it.
 */
package com.samsung.android.widget.pictureframe.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.samsung.android.widget.pictureframe.data.DbUtils
import com.samsung.android.widget.pictureframe.data.cache.GalleryMemCache
import com.samsung.android.widget.pictureframe.data.dataset.MediaData
import com.samsung.android.widget.pictureframe.data.repos.MediaDataRepository
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.helper.GlanceWidgetHelper
import com.samsung.android.widget.pictureframe.glance.helper.WidgetHelper
import com.samsung.android.widget.pictureframe.logger.AnalyticsId
import com.samsung.android.widget.pictureframe.logger.AnalyticsLogger
import com.samsung.android.widget.pictureframe.utils.WidgetMemCache
import com.samsung.android.widget.pictureframe.utils.WidgetUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConfigureViewModel : BaseViewModel() {

    /**
     * Every event is posted under the PICTURE_FRAME_SINGLE screen; only the event id and the value
     * vary.
     */
    private fun handlePostLog(
        eventId: AnalyticsId.Event,
        value: Int
    ) {
        val sLogger: AnalyticsLogger = AnalyticsLogger.getInstance()
        sLogger.postLog(AnalyticsId.Screen.PICTURE_FRAME_SINGLE.toString(), eventId.toString(), value)
    }

    // Widgets of type -3, empty widgets and widgets of type 3 are not reset to the empty view
    internal fun needUpdateEmptyView(targetWidget: Widget): Boolean {
        // Example: widgetType 2 with type 1 gives true, while widgetType 0 gives false whatever
        // its type is.
        return targetWidget.widgetType != -3 &&
                targetWidget.widgetType != 0 &&
                targetWidget.type != 3
    }

    /**
     * Both save methods call this after summing their ids, so itemCount always reflects the latest
     * selection.
     */
    private fun setAlbumCount(count: Int) {
        mWidgetInfo.itemCount = count
    }

    /**
     * Computed again on every read from the current appWidgetId and widgetType, so it follows
     * whichever save last changed widgetType.
     */
    val mediaData: MediaData
        get() = MediaDataRepository.getMediaData(
            appWidgetId, widgetType, false
        )

    /**
     * Backed by mWidgetInfo rather than a field here, so the save methods' assignments reach every
     * reader of mWidgetInfo.
     */
    var widgetType: Int
        get() {
            return mWidgetInfo.widgetType
        }
        set(widgetType) {
            mWidgetInfo.widgetType = widgetType
        }

    val type: Int
        get() {
            return mWidgetInfo.type
        }

    fun saveSelectedAlbum(
        widgetType: Int,
        localAlbumIds: ArrayList<Int>?,
        virtualAlbumIds: ArrayList<Int>?
    ) {
        this.widgetType = widgetType
        // Example: two local ids plus three virtual ids count 5, and a null list adds nothing.
        var count = 0
        if (localAlbumIds != null) {
            count = localAlbumIds.size
        }
        if (virtualAlbumIds != null) {
            count += virtualAlbumIds.size
        }
        setAlbumCount(count)
        // Only types 2 and 4 persist ids. Type 4 stores just the local ids as stories, although
        // virtual ids were counted. Other types change only the in-memory widgetType and
        // itemCount.
        when (widgetType) {
            2 -> LocalDbUtils.saveAlbumIds(
                appWidgetId, localAlbumIds, virtualAlbumIds, widgetType
            )
            4 -> LocalDbUtils.saveStoryIds(
                appWidgetId, localAlbumIds, widgetType
            )
        }
    }

    fun saveBucketIds(localBucketIds: IntArray?, virtualBucketIds: IntArray?) {
        // The merged ids go to the memory cache keyed by appWidgetId; nothing is written to the
        // database here.
        val bucketIds = WidgetUtils.getListIds(localBucketIds, virtualBucketIds)
        WidgetMemCache.addBucketIds(appWidgetId, bucketIds)
    }

    fun saveSelectedImages(
        widgetType: Int,
        cloudIdList: List<String>,
        localIdList: List<Int>
    ) {
        this.widgetType = widgetType
        // Cloud and local ids both count, so one cloud id plus two local ids counts 3.
        setAlbumCount(cloudIdList.size + localIdList.size)
        LocalDbUtils.saveMediaIds(
            appWidgetId,
            cloudIdList,
            localIdList,
            widgetType
        )
    }

    // Resets every other widget that needs it to the empty state
    fun updateEmptyWidgetForAll(
        context: Context,
        wId: Int = 0
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The work runs on the IO dispatcher, so the caller returns before any database read.
            // A null id list ends the sweep silently.
            val widgetIds = LocalDbUtils.getAllWidgetIds() ?: return@launch
            for (id in widgetIds) {
                // wId is skipped; with the default 0, no real id is excluded unless a widget has
                // id 0.
                if (id == wId) {
                    continue
                }
                val targetWidget = LocalDbUtils.getWidget(id)
                if (needUpdateEmptyView(targetWidget)) {
                    // Prefs get a copy with widgetType 0, while updateWidgetType and
                    // updateGlanceWidget get the original object. The cache entry is destroyed
                    // before the redraw.
                    GlanceWidgetHelper.updateWidgetPrefs(context, targetWidget.copy(widgetType = 0))
                    GlanceWidgetHelper.updateWidgetType(
                        targetWidget,
                        0
                    )
                    GalleryMemCache.destroy(targetWidget.widgetId)
                    GlanceWidgetHelper.updateGlanceWidget(context, targetWidget)
                }
            }
        }
    }

    /**
     * Unlike updateEmptyWidgetForAll, every returned widget is reset to type 0 with no
     * needUpdateEmptyView check, no skipped id and no cache destroy.
     */
    fun updateAllEmptyForNoPermission(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            val widgetIds = LocalDbUtils.getAllNoPermissionWidgetIds() ?: return@launch
            for (wid in widgetIds) {
                val targetWidget = LocalDbUtils.getWidget(wid)
                val widget2 = targetWidget.copy(widgetType = 0)
                GlanceWidgetHelper.updateWidgetPrefs(context, widget2)
                GlanceWidgetHelper.updateWidgetType(targetWidget, 0)
                GlanceWidgetHelper.updateGlanceWidget(context, targetWidget)
            }
        }
    }

    fun updateToNoPermission(
        context: Context
    ) {
        // Follows the same prefs, type and redraw sequence as updateAllEmptyForNoPermission, but
        // moves each widget to type -2.
        viewModelScope.launch(Dispatchers.IO) {
            val widgetIds = LocalDbUtils.getAllNeedUpdateToNoPermissionWidgetIds() ?: return@launch
            for (wid in widgetIds) {
                val targetWidget = LocalDbUtils.getWidget(wid)
                val widget2 = targetWidget.copy(widgetType = -2)
                GlanceWidgetHelper.updateWidgetPrefs(context, widget2)
                GlanceWidgetHelper.updateWidgetType(
                    targetWidget,
                    -2
                )
                GlanceWidgetHelper.updateGlanceWidget(context, targetWidget)
            }
        }
    }

    fun updateSaLoggingEvent(albumCnt: Int) {
        // widgetType is read when the coroutine runs on the Default dispatcher, not when this
        // method is called.
        viewModelScope.launch(Dispatchers.Default) {
            // Types 2 and 100 log albumCnt as albums and type 3 logs it as images. Type 4 ignores
            // albumCnt and logs the stored story count. Any other type posts two events, both
            // taken from DbUtils.
            when (widgetType) {
                2 -> handlePostLog(
                    AnalyticsId.Event.NUMBER_OF_ALBUMS,
                    albumCnt
                )
                4 -> handlePostLog(
                    AnalyticsId.Event.NUMBER_OF_STORIES,
                    DbUtils.getStoryCnt()
                )
                3 -> handlePostLog(
                    AnalyticsId.Event.NUMBER_OF_IMAGES,
                    albumCnt
                )
                100 -> handlePostLog(
                    AnalyticsId.Event.NUMBER_OF_ALBUMS,
                    albumCnt
                )
                else -> {
                    handlePostLog(
                        AnalyticsId.Event.NUMBER_OF_STORIES,
                        DbUtils.getStoryCnt()
                    )
                    // Number of images in stories
                    handlePostLog(
                        AnalyticsId.Event.NUMBER_OF_IMAGES,
                        DbUtils.getStoryImageCount()
                    )
                }
            }
        }
    }

    override suspend fun buildAndUpdateWidget(
        applicationContext: Context,
        widget: Widget
    ) {
        // Widgets of type -3 are left untouched; every other type is refreshed by broadcast.
        when (widget.widgetType) {
            -3 -> {}
            else -> WidgetHelper.updateWidgetByBroadcast(applicationContext, widget)
        }
    }

}
