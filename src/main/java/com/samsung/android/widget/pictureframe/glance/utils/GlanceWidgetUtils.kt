/*
 * Builds Glance click Actions that start the app's activities for one widget, decides layout,
 * scale and background from Widget fields, and supplies bitmaps and slide positions. Several reads
 * use the one-shot flags in GlanceWidgetStateUtils. isWidgetUpdated and isAnimationEnabled clear
 * their flag when they return true, so a second call returns false. getPosition reads the
 * animation flag without clearing it, so it has to run before isAnimationEnabled in the same pass
 * or the position will not advance. Every launch intent gets the widget id as its identifier, so
 * intents for different widgets stay distinct under Intent.filterEquals.
 */
package com.samsung.android.widget.pictureframe.glance.utils

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap

import androidx.glance.action.Action
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.oneui.common.AppWidgetSize

import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.activity.BriefActionConfigActivity
import com.samsung.android.widget.pictureframe.activity.ClickHandlerActivity
import com.samsung.android.widget.pictureframe.activity.ConfigurationActivity
import com.samsung.android.widget.pictureframe.activity.InformativeConfigActivity
import com.samsung.android.widget.pictureframe.activity.MultipleLargeActivity
import com.samsung.android.widget.pictureframe.activity.MultipleSmallActivity
import com.samsung.android.widget.pictureframe.data.dataset.MediaData
import com.samsung.android.widget.pictureframe.data.dataset.MediaDataStory
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.params.ActionViewParams
import com.samsung.android.widget.pictureframe.graphics.BitmapUtils
import com.samsung.android.widget.pictureframe.graphics.bitmap.BitmapMgr
import com.samsung.android.widget.pictureframe.graphics.bitmap.loader.BitmapLoader
import com.samsung.android.widget.pictureframe.graphics.utils.LoadBitmapParams
import com.samsung.android.widget.pictureframe.util.AppResources
import com.samsung.android.widget.pictureframe.util.Pref
import com.samsung.android.widget.pictureframe.util.SystemUi
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

object GlanceWidgetUtils {

    fun showAsStretchView(widgetSize: AppWidgetSize, bgShape: Int): Boolean {
        // Example: a medium widget with bgShape 3 that is not a leaf shape gives true. Shape 0, a
        // leaf shape, or any other size gives false.
        return widgetSize == AppWidgetSize.medium && bgShape > 0 && !WidgetUtils.isLeafShape(bgShape)
    }

    /**
     * Whether the widget shows the story layout
     */
    fun showStoryLayout(context: Context, widget: Widget): Boolean {
        // Only widgetType 2, 4 or 5 qualifies, and never when type is 4. After that the size must
        // support story content, and a shaped widget must not be medium.
        if (!(widget.widgetType == 4 || widget.widgetType == 5
            || widget.widgetType == 2) || widget.type == 4) {
            return false
        }
        return WidgetUtils.sizeSupportStoryContent(context, widget.widgetId) &&
            (widget.bgShape == 0 || WidgetUtils.getWidgetSize(context, widget.widgetId) != AppWidgetSize.medium)
    }

    fun getWelcomeWidgetDescription(context: Context): String {
        // The app name comes from the given context, while the hint text comes from the
        // application context.
        return context.getString(R.string.app_name) + ". " +
                AppResources.getAppContext().resources.getString(R.string.tap_to_view)
    }

    fun getNoPermissionWidgetDescription(context: Context): String {
        return context.getString(R.string.app_name) + ". " +
                AppResources.getAppContext().resources.getString(R.string.tap_to_allow_permission)
    }

    fun getEmptyWidgetDescription(context: Context): String {
        return context.getString(R.string.app_name) + ". " +
                AppResources.getAppContext().resources.getString(R.string.tap_to_add_images)
    }

    /**
     * returns clickable action view for a glance widget
     */
    fun getActionView(context: Context, params: ActionViewParams): Action {
        val intent = Intent(context, ClickHandlerActivity::class.java).apply {
            // The media URI goes in the intent data, and position, MIME type, bucket ids and
            // widget id go in as extras for ClickHandlerActivity.
            data = params.mediaItem.mUri
            putExtra(
                "KEY_ITEM_POSITION",
                params.position
            )
            putExtra("key_mime_type", params.mediaItem.mMimeType)
            putExtra(
                "key_bucket_ids",
                params.bucketIds
            )
            putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                params.widgetId
            )
            // NEW_TASK is needed to start an activity from a non-activity context such as a widget
            // host. CLEAR_TASK clears any task already there.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            setIdentifier(params.widgetId.toString())
        }
        return actionStartActivity(intent)
    }


    fun getHomeWelcomeWidgetBackgroundRes(widgetSize: AppWidgetSize): Int {
        // Medium and any other size besides small and large use the 4x3 drawable.
        return when(widgetSize) {
            AppWidgetSize.small -> R.drawable.oobe_2x1_start_rec_mirror
            AppWidgetSize.large -> R.drawable.oobe_4x2_start_rec_mirror
            else -> R.drawable.oobe_4x3_start_rec_mirror
        }
    }

    fun getHomeActionLaunchPickerDialog(context: Context, widgetId: Int): Action {
        val activityIntent = Intent(context, ConfigurationActivity::class.java)
        // Unlike the informative picker, this reuses an existing instance through CLEAR_TOP and
        // starts without a transition animation.
        activityIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
        activityIntent.putExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            widgetId
        )
        activityIntent.putExtra("key_first_added_oobe", false)
        activityIntent.putExtra("key_skip_setting_activity", true)
        activityIntent.setIdentifier(widgetId.toString())
        return actionStartActivity(activityIntent)
    }

    fun getInformativeActionLaunchPickerDialog(context: Context, widgetId: Int): Action {
        val activityIntent = Intent(context, InformativeConfigActivity::class.java)
        // MULTIPLE_TASK together with NEW_TASK lets each launch open its own task instead of
        // bringing an existing one forward.
        activityIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        activityIntent.putExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            widgetId
        )
        activityIntent.putExtra("key_first_added_oobe", false)
        activityIntent.putExtra("key_skip_setting_activity", true)
        activityIntent.setIdentifier(widgetId.toString())
        return actionStartActivity(activityIntent)
    }

    fun getMultipleActionPickerDialog(context: Context, widgetId: Int, widgetType: Int): Action {
        // widgetType 1 selects the small activity, and every other value selects the large one.
        val activityIntent = if (widgetType == 1) {
            Intent(context, MultipleSmallActivity::class.java)
        } else {
            Intent(context, MultipleLargeActivity::class.java)
        }

        activityIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )

        activityIntent.putExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            widgetId
        )

        activityIntent.putExtra("key_skip_setting_activity", true)
        activityIntent.setIdentifier(widgetId.toString())
        return actionStartActivity(activityIntent)
    }

    fun getBriefActionLaunchPickerDialog(context: Context, widgetId: Int): Action {
        val activityIntent = Intent(context, BriefActionConfigActivity::class.java)
        // This launch sends no key_first_added_oobe extra, unlike the home and informative
        // pickers.
        activityIntent.putExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            widgetId
        )
        activityIntent.putExtra("key_skip_setting_activity", true)
        activityIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activityIntent.setIdentifier(widgetId.toString())
        return actionStartActivity(activityIntent)
    }

    fun isWidgetUpdated(widgetId: Int): Boolean {
        // Reading the flag consumes it.
        return if(GlanceWidgetStateUtils.isWidgetUpdated(widgetId)) {
            GlanceWidgetStateUtils.clearWidgetUpdated(widgetId)
            true
        } else {
            false
        }
    }

    fun isEnableAnimation(widget: Widget): Boolean {
        return isAnimationEnabled(widget.widgetId)
    }

    fun isAnimationEnabled(widgetId: Int): Boolean {
        // Reading the flag consumes it. Use GlanceWidgetStateUtils directly when the flag must
        // stay set.
        return if(GlanceWidgetStateUtils.isAnimationEnabled(widgetId)) {
            GlanceWidgetStateUtils.clearWidgetAnimation(widgetId)
            true
        } else {
            false
        }
    }

    fun getScaleType(context: Context, widgetSize: AppWidgetSize, widget: Widget): Int {
        // Unsupported playful shapes keep their own scale type
        when(widget.scaleType) {
            1 -> {
                if(!WidgetUtils.supportPlayfulShape(context, widget.widgetId, widget.bgShape)) {
                    return 1
                }
            }
            2 -> {
                if(!WidgetUtils.supportPlayfulShape(context, widget.widgetId, widget.bgShape)) {
                    return 2
                }
            }
        }

        // Example: scaleType 1 with a supported shape, a medium size and a non-leaf shape 3 gives
        // 2. With shape 0 it gives 0.
        if (showAsStretchView(widgetSize, widget.bgShape)) {
            return 2
        }
        return 0
    }

    fun isBlackBackground(context: Context, widget: Widget): Boolean {
        // Only scale type 1 looks at the colour. bgColor 0 follows system dark mode, 2 means
        // black, and any other value gives false. Every other scale type gives true.
        return if(widget.scaleType == 1) {
            if (widget.bgColor == 0) {
                SystemUi.isSystemDarkMode(context)
            } else {
                2 == widget.bgColor
            }
        } else {
            true
        }
    }


    fun getOobeMaskingBmp(context: Context, widget: Widget): Bitmap {
        // Only shape 1 tries the cached mask. Any other shape, or a null cache result, builds the
        // mask by cropping the medium welcome bitmap.
        var maskingBitmap = when (widget.bgShape) {
            1 -> BitmapMgr.getOobeMaskingBmp()
            else -> null
        }
        if (maskingBitmap == null) {
            val mediumWelcomeBitmap = BitmapUtils.getMediumWelcomeBitmap(context)
            maskingBitmap = BitmapUtils.cropPlayfulBitmap(
                context,
                0,
                mediumWelcomeBitmap,
                widget.bgShape,
                true)
            // The source welcome bitmap is recycled once the crop has been made from it.
            mediumWelcomeBitmap.recycle()
        }
        return maskingBitmap
    }

    fun getPrevBitmap(widgetId: Int, enableAnimation: Boolean): Bitmap? {
        // The current bitmap is offered as the previous frame only while animating.
        return if (enableAnimation) BitmapMgr.getCurBitmap(widgetId) else null
    }

    fun getBitmap(context: Context, widgetId: Int, loadBitmapBuilder: LoadBitmapParams.Builder, enableAnimation: Boolean): Bitmap? {
        // While animating, the next image is always loaded fresh. Otherwise the cached current
        // bitmap is reused, and a load happens only when there is none.
        return if (enableAnimation) {
            BitmapLoader.loadBitmap(context, loadBitmapBuilder.build())
        } else {
            BitmapMgr.getCurBitmap(widgetId) ?: run {
                BitmapLoader.loadBitmap(context, loadBitmapBuilder.build())
            }
        }
    }

    fun getPosition(widget: Widget, dataSize: Int): Int {
        val currentPositionKey = Pref.keyCurrentPosition(widget.widgetId);
        // A missing value defaults to 0.
        var position = Pref.loadInt(currentPositionKey, 0)
        // Example with dataSize 5: a stored 4 while animating becomes 0, a stored 7 without
        // animation becomes 2, and a stored -1 becomes 0. dataSize must be positive, because
        // integer % by 0 throws ArithmeticException.
        if (GlanceWidgetStateUtils.isAnimationEnabled(widget.widgetId)) {
            position = (++position) % dataSize
        } else if (position != -1) {
            position %= dataSize
        } else {
            position = 0
        }
        // The result is written back, so the next call advances from it.
        updatePosition(widget.widgetId, position)

        return position
    }

    fun updatePosition(widgetId: Int, position: Int) {
        val currentPositionKey = Pref.keyCurrentPosition(widgetId);
        Pref.saveState(currentPositionKey, position)
    }

    fun startInteractiveWidgetAction(context: Context, params: ActionViewParams): Action {
        // There is no data URI or MIME type here. The key_start_interactive_widget extra marks
        // this launch apart from getActionView's.
        val intent = Intent(context, ClickHandlerActivity::class.java).apply {
            putExtra(
                "KEY_ITEM_POSITION",
                params.position
            )
            putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                params.widgetId
            )
            putExtra("key_start_interactive_widget", true)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            setIdentifier(params.widgetId.toString())
        }
        return actionStartActivity(intent)
    }

    fun updateStoryData(widgetId: Int, mediaData: MediaData) {
        // The cast throws ClassCastException for any MediaData that is not a MediaDataStory.
        mediaData as MediaDataStory
        val oldData = mediaData.locationEnable
        val newData = SystemUi.isGalleryLocationEnabled()
        // Data is rebuilt only when the gallery location setting differs from the one the data was
        // built with, and the new count is saved for the widget.
        if(oldData != newData) {
            mediaData.updateData(newData)
            Pref.saveState(Pref.keyDataCount(widgetId), mediaData.size())
            // With 0 or 1 items the stored flag keeps its old value, so later calls still see a
            // change and rebuild again.
            if ( mediaData.size() > 1) { mediaData.locationEnable = newData }
        }
    }
}
