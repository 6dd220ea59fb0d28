/*
 * Builds the RemoteViews for a picture-frame widget on the cover screen and pushes them through
 * AppWidgetManager. updateWidgetView renders the cached cover media data at once. When reCreate is
 * set, it also queries fresh data on the IO dispatcher and renders again on the main thread.
 * updateWidgetContent picks one of three views: a blank layout for null data, an empty layout with
 * tap-to-add intents for zero albums, or a layout showing up to four album images. The non-blank
 * layouts show margin views chosen by two things: whether the widget options report a bottom
 * cutout rect, and whether the sub display is full screen.
 */
package com.samsung.android.widget.pictureframe.helper.legacy

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.activity.ClickHandlerActivity
import com.samsung.android.widget.pictureframe.activity.CoverWidgetActivity
import com.samsung.android.widget.pictureframe.data.dataset.MediaData
import com.samsung.android.widget.pictureframe.data.helper.AlbumTitleHelper
import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.data.repos.MediaDataRepository
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.graphics.BitmapUtils
import com.samsung.android.widget.pictureframe.graphics.bitmap.BitmapMgr
import com.samsung.android.widget.pictureframe.graphics.bitmap.loader.BitmapLoader
import com.samsung.android.widget.pictureframe.graphics.utils.LoadBitmapParams
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.SystemUi
import com.samsung.android.widget.pictureframe.utils.WidgetLayoutUtils
import com.samsung.android.widget.pictureframe.utils.WidgetUtils
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CoverWidgetHelper {
    private val TAG = CoverWidgetHelper::class.java.simpleName

    private fun buildBlankView(context: Context): RemoteViews {
        Log.i(TAG, "buildBlankView")
        return RemoteViews(context.packageName, R.layout.appwidget_main)
    }

    private fun buildCoverWidget(
        context: Context,
        widget: Widget,
        mediaData: MediaData
    ): RemoteViews {
        Log.i(TAG, "buildCoverWidget#")
        val albumCount = mediaData.getAlbumCount()
        // The cutout flag chooses both the layout resource and which margin view is made visible
        // below.
        val hasDisplayCutout = hasDisplayCutout(context, widget.widgetId)
        val views = RemoteViews(context.packageName, getLayoutId(albumCount, hasDisplayCutout))
        // A full-screen sub display uses cover_margin_top without a cutout and cover_margin_bottom
        // with one, while other displays use the _B6 pair in the same way.
        if (SystemUi.isFullScreenSubDisplay(context)) {
            if (!hasDisplayCutout) {
                views.setViewVisibility(R.id.cover_margin_top, View.VISIBLE)
            } else {
                views.setViewVisibility(R.id.cover_margin_bottom, View.VISIBLE)
            }
        } else {
            if (!hasDisplayCutout) {
                views.setViewVisibility(R.id.cover_margin_top_B6, View.VISIBLE)
            } else {
                views.setViewVisibility(R.id.cover_margin_bottom_B6, View.VISIBLE)
            }
        }

        // At most four albums are drawn, so 6 albums give count 4 and 2 albums give 2. Slots are
        // addressed as photo_frame_flipper_item_0 + i and album_title_0 + i, so those ids must be
        // consecutive.
        val count = min(4, albumCount)
        for (i in 0 until count) {
            val mediaItem = mediaData.getMediaItem(i)
            // A missing item stops the whole build and returns the single-item layout with nothing
            // bound, discarding any slots already filled.
            if (mediaItem == null) {
                Log.e(TAG, "mediaItem null. mediaData size : ${mediaData.size()}")
                return RemoteViews(context.packageName, R.layout.photo_frame_flipper_item_single)
            }
            // Position stays 0 for every slot, and the slot index i is passed separately to
            // loadCoverBitmap and addCoverBitmap.
            val loadBitmapParams = LoadBitmapParams.Builder()
                .setWidgetId(widget.widgetId)
                .setPosition(0)
                .setMediaItem(mediaItem)
                .supportSmartCrop(true)
                .build()
            var bitmap = BitmapLoader.loadCoverBitmap(context, loadBitmapParams, i)
            // Falling back to the default bitmap ensures every slot that is reached gets an image.
            if (bitmap == null) {
                bitmap = BitmapUtils.getDefaultBitmap(context)
            }
            // The cache key combines file path, modification date and widget id, and BitmapMgr
            // stores the bitmap under slot i.
            val key = WidgetUtils.createKey(loadBitmapParams.mediaItem.mFilePath,
                loadBitmapParams.mediaItem.mDateModified, loadBitmapParams.widgetId)
            BitmapMgr.addCoverBitmap(i, key, bitmap)
            views.setImageViewBitmap(R.id.photo_frame_flipper_item_0 + i, bitmap)
            views.setContentDescription(
                R.id.photo_frame_flipper_item_0 + i,
                AlbumTitleHelper().getAlbumTitle(mediaItem.mAlbumName) ?: mediaItem.mAlbumName
            )
            views.setTextViewText(
                R.id.album_title_0 + i,
                AlbumTitleHelper().getAlbumTitle(mediaItem.mAlbumName) ?: mediaItem.mAlbumName
            )
            // The slot's view id doubles as the request code, so each slot's PendingIntent stays
            // distinct from the others.
            views.setOnClickPendingIntent(
                R.id.photo_frame_flipper_item_0 + i, createOnClickFillIntent(
                    context,
                    mediaItem.mUri,
                    widget.widgetId,
                    mediaItem,
                    R.id.photo_frame_flipper_item_0 + i
                )
            )
        }
        return views
    }

    private fun buildEmptyView(context: Context, widget: Widget): RemoteViews {
        Log.i(TAG, "buildEmptyView")
        val hasDisplayCutout = hasDisplayCutout(context, widget.widgetId)
        // Without a cutout the rotate layout is used; with a cutout the plain empty layout is
        // used.
        val emptyLayoutId = if (!hasDisplayCutout) {
            R.layout.cover_screen_widget_empty_rotate
        } else {
            R.layout.cover_screen_widget_empty
        }

        val views = RemoteViews(context.packageName, emptyLayoutId)
        if (SystemUi.isFullScreenSubDisplay(context)) {
            if (!hasDisplayCutout) {
                views.setViewVisibility(R.id.cover_empty_view_margin_top, View.VISIBLE)
            } else {
                views.setViewVisibility(R.id.cover_margin_top, View.VISIBLE)
            }
        } else {
            // On a sub display that is not full screen, a margin is shown only when there is a
            // cutout.
            if (hasDisplayCutout) {
                views.setViewVisibility(R.id.cover_margin_top_B6, View.VISIBLE)
            }
        }

        //OPEN ON CLICK ACTIVITY
        views.setOnClickPendingIntent(
            R.id.cover_screen_widget_empty,
            createTabToAddPIntent(context, widget.widgetId)
        )
        // The frame and its description area both open CoverWidgetActivity, built with the same
        // request code and intent.
        views.setOnClickPendingIntent(
            R.id.cover_screen_empty_description_layout,
            createTabToAddPIntent(context, widget.widgetId)
        )
        return views
    }

    /**
     * The data URI and the identifier set to the widget id both take part in Intent equality, so
     * different media or widgets get separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the
     * extras of a matching one, and bucketId falls back to -1 when the album id is null.
     */
    private fun createOnClickFillIntent(
        context: Context,
        uri: Uri,
        appWidgetId: Int,
        mediaItem: MediaItem,
        reqCode: Int
    ): PendingIntent {
        val intent = Intent(context, ClickHandlerActivity::class.java).apply {
            data = uri
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra("key_widget_type", 3)
            putExtra("bucketId", mediaItem.mAlbumId?.toInt() ?: -1)
            putExtra("bucketIds", mediaItem.mBucketIds)
            putExtra("is_merged_album", mediaItem.mIsMergedAlbum)
            addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            setIdentifier(appWidgetId.toString())
        }
        return PendingIntent.getActivity(
            context,
            reqCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * The widget id is the request code, so each widget gets its own tap-to-add intent. Without an
     * update flag, an existing matching PendingIntent is returned unchanged.
     */
    private fun createTabToAddPIntent(context: Context, appWidgetId: Int): PendingIntent {
        val intent = Intent(context, CoverWidgetActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        return PendingIntent.getActivity(
            context,
            appWidgetId,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun getLayoutId(subFrameCount: Int, hasDisplayCutout: Boolean): Int {
        return WidgetLayoutUtils.getCoverScreenLayoutResId(subFrameCount, hasDisplayCutout)
    }

    /**
     * The cutout counts only if cutOutBottomRect exists and both its left and right are nonzero:
     * Rect(0,0,100,20) gives false, Rect(10,0,100,20) gives true.
     */
    private fun hasDisplayCutout(context: Context, widgetId: Int): Boolean {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val options = appWidgetManager.getAppWidgetOptions(widgetId)
        return options.getParcelable("cutOutBottomRect", Rect::class.java).let {
            it != null && it.left != 0 && it.right != 0
        }
    }

    //Update Widget for cover screen
    internal fun updateWidgetContent(context: Context, widget: Widget, mediaData: MediaData?) {
        // Null data yields the bare main layout, zero albums the empty view, and anything else the
        // album cover layout.
        val views = if (mediaData == null) {
            buildBlankView(context)
        } else {
            val albumCount = mediaData.getAlbumCount()
            if (albumCount == 0) {
                buildEmptyView(context, widget)
            } else {
                buildCoverWidget(context, widget, mediaData)
            }
        }
        updateWidget(context, widget.widgetId, views)
    }

    fun updateEmptyWidget(context: Context, widget: Widget) {
        val views = buildEmptyView(context, widget)
        updateWidget(context, widget.widgetId, views)
    }

    fun updateWidget(context: Context, widgetId: Int, remoteViews: RemoteViews) {
        Log.i(TAG, "updateWidget widgetId = $widgetId")
        // Any exception from AppWidgetManager is logged and swallowed, so callers never see an
        // update failure.
        try {
            val allWidgetManager = AppWidgetManager.getInstance(context)
            allWidgetManager.updateAppWidget(widgetId, remoteViews)
        } catch (e: Exception) {
            Log.e(TAG, "UpdateAppWidget fail : ${e.message}")
        }
    }

    /**
     * The cached data is rendered synchronously at the end whatever reCreate is, so with reCreate
     * the widget receives two updates: first the cached one, then the queried one.
     */
    fun updateWidgetView(context: Context, widget: Widget, reCreate: Boolean) {
        var mediaData: MediaData? =
            MediaDataRepository.getCoverMediaDataFromCache(widget.widgetId)
        if (reCreate) {
            Log.d(TAG, "query in BG")
            val coroutine = CoroutineScope(Dispatchers.IO)
            coroutine.launch {
                // The query runs on the IO dispatcher and writes the captured local mediaData
                // before rendering.
                mediaData = MediaDataRepository.getCoverMediaData(widget.widgetId)
                Log.d(TAG, "query successful")
                // The views are rebuilt and pushed on the main dispatcher once the IO query
                // returns.
                withContext(Dispatchers.Main) {
                    updateWidgetContent(context, widget, mediaData)
                }
            }
        }
        Log.i(TAG, "updateWidget# album count = ${mediaData?.getAlbumCount()}")
        updateWidgetContent(context, widget, mediaData)
    }
}
