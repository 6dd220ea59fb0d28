package com.samsung.android.widget.pictureframe.viewfactory

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Binder
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.activity.ClickHandlerActivity
import com.samsung.android.widget.pictureframe.data.dataset.MediaData
import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.data.repos.MediaDataRepository
import com.samsung.android.widget.pictureframe.donation.WidgetContributionHelper
import com.samsung.android.widget.pictureframe.graphics.BitmapUtils
import com.samsung.android.widget.pictureframe.graphics.bitmap.BitmapMgr
import com.samsung.android.widget.pictureframe.graphics.bitmap.loader.BitmapLoader
import com.samsung.android.widget.pictureframe.graphics.utils.LoadBitmapParams
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.PermissionUtils

/**
 * Supplies the flipper item views for one widget id. getCount reads mMediaData directly, so it
 * must run after loadData has set it.
 */
class SmartStoryViewFactory(private val mContext: Context,
                            private val mAppWidgetId: Int) :
        RemoteViewsService.RemoteViewsFactory {
    private val TAG = "SmartStoryViewFactory"
    private val VIEW_TYPE_COUNT = 1
    private val HAS_STABLE_ID = true
    private lateinit var mMediaData: MediaData

    private fun addStoryData(remoteViews: RemoteViews, item: MediaItem?) {
        remoteViews.setTextViewText(R.id.story_title, item?.mAlbumName)
    }

    private fun createOnClickFillIntent(uri: Uri, pos: Int): Intent {
        return Intent(mContext, ClickHandlerActivity::class.java)
                .setData(uri)
                .putExtra("KEY_ITEM_POSITION", pos)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId)
                .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    private fun getFrameDescription(): String {
        return mContext.resources.getString(R.string.app_name) + ". " +
                mContext.resources.getString(R.string.tap_to_view)
    }

    private fun getLayoutId(): Int {
        return R.layout.smart_story_frame_flipper_item
    }

    private fun getViewId(): Int {
        return R.id.photo_frame_flipper_item_0
    }

    /**
     * True both before the first load and when the load produced zero items.
     */
    private fun isDataEmpty(): Boolean {
        if (mediaDataInitialized()) {
            if (mMediaData.size() != 0)
                return false
        }
        return true
    }

    private fun loadData() {
        // Repository queries run under this process's identity rather than the binder caller's;
        // the caller's identity is restored right after.
        val callingId = Binder.clearCallingIdentity()
        // Each onDataSetChanged loads the media data again, so the items follow the story.
        mMediaData = MediaDataRepository.getMediaData(mAppWidgetId, 6, true)
        Binder.restoreCallingIdentity(callingId)
    }

    private fun mediaDataInitialized(): Boolean {
        return ::mMediaData.isInitialized
    }

    private fun populateContent(remoteViews: RemoteViews, position: Int) {
        val mediaItem = mMediaData.getMediaItem(position)
        // A missing item or bitmap gets the default image only, with no title and no click intent.
        if (mediaItem == null) {
            Log.e(TAG, "mediaItem null for pos : $position")
            setDefaultView(remoteViews);
            return
        }

        val loadBitmapParams = LoadBitmapParams.Builder()
                .setWidgetId(mAppWidgetId)
                .setPosition(position)
                .setMediaItem(mediaItem)
                .supportSmartCrop(true)
                .build()

        var bitmap: Bitmap? = null
        bitmap = BitmapLoader.loadBitmap(mContext, loadBitmapParams)
        if (bitmap == null) {
            setDefaultView(remoteViews)
            return
        }
        remoteViews.setImageViewBitmap(getViewId(), bitmap)
        remoteViews.setContentDescription(getViewId(), getFrameDescription())
        addStoryData(remoteViews, mediaItem)

        // Filled into the host's pending intent template, so a tap carries this item's uri, its
        // position and the widget id.
        remoteViews.setOnClickFillInIntent(getViewId(), createOnClickFillIntent(mediaItem.mUri, position))
    }

    private fun preLoadNextItem(currentIndex: Int) {
        if (mMediaData.size() == 0) {
            return
        }
        // Wraps around to the first item, e.g. size 6 and current 5 gives 0. The size check above
        // prevents a modulo by zero.
        val idx = (currentIndex + 1) % mMediaData.size()
        val mediaItem = mMediaData.getMediaItem(idx)
        if (mediaItem != null) {
            val loadBitmapParams = LoadBitmapParams.Builder()
                    .setWidgetId(mAppWidgetId)
                    .setPosition(idx)
                    .setMediaItem(mediaItem)
                    .supportSmartCrop(true)
                    .build()
            BitmapLoader.loadNextBitmapAsync(mContext, loadBitmapParams)
        } else {
            Log.e(TAG, "preLoadNextItem mediaItem is null!")
        }
    }

    private fun setDefaultView(remoteViews: RemoteViews) {
        val bitmap = BitmapUtils.getDefaultBitmap(mContext)
        remoteViews.setImageViewBitmap(getViewId(), bitmap)
    }

    /**
     * @return the number of items in the list
     */
    override fun getCount(): Int {
        val count = mMediaData.size()
        Log.i(TAG, "WidgetId : $mAppWidgetId size : $count")
        return count
    }

    /**
     * Return the id for the view given the position.
     *
     * @param position the item position
     * @return the id for the item at the given position
     */
    override fun getItemId(position: Int): Long {
        // With stable ids enabled, the host treats each position as the item's identity.
        return position.toLong()
    }

    /**
     * Return a [RemoteViews] to display while an item is loading.
     *
     * @return the [RemoteViews] that represent the loading view.
     */
    override fun getLoadingView(): RemoteViews {
        return RemoteViews(mContext.packageName, R.layout.photo_frame_flipper_item_single)
    }

    /**
     * Return a [RemoteViews] representing the data at the specified
     * position.
     *
     * @return The [RemoteViews] representing the after loading view.
     */
    override fun getViewAt(position: Int): RemoteViews {
        Log.i(TAG, "getViewAt pos = " + position + ", wId = " + mAppWidgetId)
        // Returning here also avoids touching mMediaData while it may still be uninitialized.
        if (isDataEmpty()) {
            Log.i(TAG, "PopulateContent : Source is invalid")
            // Without data, the loading view is shown.
            return getLoadingView()
        }

        // Create a remote views.
        val remoteViews = RemoteViews(mContext.packageName, getLayoutId())

        populateContent(remoteViews, position)

        // Runs after the bitmap is set on remoteViews and before the next item's preload is
        // queued.
        BitmapMgr.removeBitmap(mAppWidgetId)

        preLoadNextItem(position)

        Log.i(TAG, "getViewAt End " + position + ", wId = " + mAppWidgetId)
        // Show the updated remoteViews
        return remoteViews
    }

    /**
     * This defines the number of different views that will
     * be returned by your [RemoteViewsFactory.getViewAt]
     * implementation
     *
     * @return The number of different types of views in your collection.
     */
    override fun getViewTypeCount(): Int {
        return VIEW_TYPE_COUNT
    }

    /**
     * Indicate whether all the items in your data
     * set have a stable identity.
     *
     * @return `true` if the same id always refers to the same object.
     */
    override fun hasStableIds(): Boolean {
        return HAS_STABLE_ID
    }

    /**
     * Called when your factory is first constructed.
     */
    override fun onCreate() {
        Log.i(TAG, "onCreate wId : " + mAppWidgetId)
    }

    /** Called when notifyDataSetChanged() is triggered on the remote adapter. This allows a
     * RemoteViewsFactory to respond to data changes by updating any internal references.
     */
    override fun onDataSetChanged() {
        Log.i(TAG, "onDataSetChanged START: " + mAppWidgetId)

        //When there is shortage of permission by user, remove the widget.
        if (PermissionUtils.isMediaLocationPermissionMissing(mContext)
                || !PermissionUtils.isStoragePermissionGranted(mContext)) {
            // Removal does not end this call; the data is still loaded below.
            WidgetContributionHelper.removeSmartWidget(mContext);
        }

        loadData()
        // Also removes the widget when the load left no items.
        if (isDataEmpty()) {
            WidgetContributionHelper.removeSmartWidget(mContext)
        }


        Log.i(TAG, "onDataSetChanged End : " + mAppWidgetId)
    }

    /**
     * Called when the last [RemoteViewsFactory] is unbound from the
     * `AppWidgetManager`.
     */
    override fun onDestroy() {
        Log.i(TAG, "onDestroy : " + mAppWidgetId)
        // Reading an unset lateinit property would throw, so destroy is called only after a load.
        if (mediaDataInitialized()) {
            mMediaData.destroy()
        }
    }
}
