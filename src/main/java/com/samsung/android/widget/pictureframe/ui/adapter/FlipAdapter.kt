/*
 * Supplies the views for a photo flipper from the media data held in SettingViewModel. For each
 * position, getView picks a layout from the scale type and whether the playful shape applies, then
 * takes the bitmap and media item from the view model. It stores the current bitmaps back under a
 * key built from the file path, modification date and widget id. It shows a default bitmap when
 * none is ready, or crops the bitmap to the playful shape, and asks the view model to preload the
 * next position in a cycle. With no media at all, it shows a placeholder chosen by widget size.
 */
package com.samsung.android.widget.pictureframe.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import androidx.glance.oneui.common.AppWidgetSize

import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.graphics.BitmapUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.utils.WidgetUtils
import com.samsung.android.widget.pictureframe.viewmodel.SettingViewModel

class FlipAdapter(mContext: Context, viewModel: SettingViewModel) : BaseAdapter() {
    private val TAG = "FlipAdapter"

    private var mContext : Context
    private val viewModel: SettingViewModel

    private val mInflater: LayoutInflater

    init {
        this.mContext = mContext

        this.viewModel = viewModel

        mInflater = LayoutInflater.from(mContext)
    }

    /**
     * Placeholder chosen by widget size: small, medium and large each map to their own picker
     * image, and any other size falls back to the medium one.
     */
    private val imageDrawableId: Int
        private get() {
            val widgetSize = WidgetUtils.getWidgetSize(mContext, viewModel.widgetId)
            if (widgetSize == AppWidgetSize.small) {
                return R.drawable.oobe_2x1_picker_rec
            } else if (widgetSize == AppWidgetSize.medium) {
                return R.drawable.oobe_2x2_picker_rec
            } else if (widgetSize == AppWidgetSize.large) {
                return R.drawable.oobe_4x2_picker_rec
            }
            return R.drawable.oobe_2x2_picker_rec
        }

    /**
     * The playful shape wins over scale type. Otherwise 0 and 1 select their own layouts and every
     * other value, for example 2, gets the stretched layout.
     */
    private fun getLayoutId(scaleType: Int, supportPlayfulShape: Boolean): Int {
        if (supportPlayfulShape) {
            return R.layout.photo_frame_flipper_item_playful_shape
        }
        return when (scaleType) {
            0 -> R.layout.photo_frame_flipper_item_single_cardview
            1 -> R.layout.photo_frame_flipper_item_single_center_cardview
            else -> R.layout.photo_frame_flipper_item_single_stretched_cardview
        }
    }

    override fun getCount(): Int {
        // Null media data counts as zero items, which sends getView into its placeholder branch.
        val size = viewModel.mediaData?.size() ?: 0
        Log.d(TAG, "getCount : $size")
        return size
    }

    override fun getItem(position: Int): MediaItem? {
        var mediaItem : MediaItem? = null
        // Returns null when there is no media data; otherwise returns whatever getMediaItem gives
        // for the position.
        if (viewModel.mediaData != null ) {
            mediaItem = (viewModel.mediaData)!!.getMediaItem(position)
        }
        return mediaItem
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        Log.d(TAG, "getViewAt pos = $position")
        val size : Int = viewModel.mediaData?.size() ?: 0

        // With no media, the plain single cardview is used whatever the scale type or shape, and
        // it shows the size-dependent placeholder instead of a bitmap.
        if (size <= 0) {
            Log.e(TAG, "size is 0")
            val remoteView = mInflater.inflate(R.layout.photo_frame_flipper_item_single_cardview, null)

            val srcV = remoteView.findViewById<ImageView>(R.id.photo_frame_flipper_item_0)
            srcV.setImageDrawable(mContext.getDrawable(imageDrawableId))
            return remoteView
        }

        val supportPlayfulShape = WidgetUtils.supportPlayfulShape(
            mContext, viewModel.widgetId, viewModel.bgShape
        )
        val remoteView = mInflater.inflate(getLayoutId(viewModel.scaleType, supportPlayfulShape), null)
        val srcV = remoteView.findViewById<ImageView>(R.id.photo_frame_flipper_item_0)

        // cropBitmap may be null here; the default-bitmap fallback below handles that after the
        // save step.
        var cropBitmap = viewModel.getBitmap(position)
        val mediaItem = viewModel.getMediaItem(position)

        mediaItem?.let {
            viewModel.let {
                val key = WidgetUtils.createKey(
                    mediaItem.mFilePath,
                    mediaItem.mDateModified,
                    it.widgetId
                )
                // The fetched bitmap is saved flagged with whether this scale type crops, and the
                // remaining bitmap with the opposite flag, so both variants are recorded under the
                // same key.
                val baseBitmapCropped = WidgetUtils.scaleTypeSupportCrop(viewModel.scaleType)
                val remaining = viewModel.getRemainingBitmap(position, key)

                cropBitmap?.let {
                    viewModel.saveCurrentBitmap(position, key, it, baseBitmapCropped)
                }
                remaining?.let {
                    viewModel.saveCurrentBitmap(position, key, it, !baseBitmapCropped)
                }
            }
        }

        // Only a real bitmap is cropped to the playful shape; the default bitmap is shown as is.
        if (cropBitmap == null) {
            Log.d(TAG, "show Default bitmap wid : ${viewModel.widgetId}")
            cropBitmap = BitmapUtils.getDefaultBitmap(mContext)
        } else if (supportPlayfulShape) {
            cropBitmap = BitmapUtils.cropPlayfulBitmap(
                mContext, viewModel.widgetId, cropBitmap, viewModel.bgShape)
        }

        srcV.setImageBitmap(cropBitmap)

        // Preloading wraps around: with size 5 at position 4, the next position is (4 + 1) % 5 =
        // 0. It is skipped for a single item, whose next position would be itself.
        if (size > 1) {
            var nextRelative  : Int = (position + 1) % size
            viewModel.preLoadNextItem(nextRelative)
        }

        // Records in the view model the last position handed out as a view.
        viewModel.position = position
        Log.d(TAG, "getViewAt End ${position}");

        return remoteView
    }
}
