/*
 * Prepares the gallery view intent to show one media item inside its album. It returns false when
 * the context is null or DbUtils reports the item missing, which makes the base class show a
 * toast.
 */
package com.samsung.android.widget.pictureframe.command

import android.appwidget.AppWidgetManager
import android.content.Intent
import com.samsung.android.widget.pictureframe.data.DbUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.utils.WidgetMemCache

class OpenGalleryAlbumCmd : BaseCommand() {
    override fun onExecute(): Boolean {
        // This id comes from the input intent's extra, not the id passed to execute, and is used
        // only for the bucket id lookup.
        val widgetId = mInputIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        val currentUri = mInputIntent.data
        if (context == null || !DbUtils.mediaExists(DbUtils.getMediaIdFromUri(currentUri))) {
            Log.e(mTAG, "null context or file does not exists, currentUri : $currentUri")
            return false
        }

        val bucketIds = getBucketIds(widgetId, mInputIntent)
        val mimeType = mInputIntent.getStringExtra("key_mime_type")
        val dataType = if (mimeType?.contains("image") == true) "image/*" else "video/*"
        mViewIntent.setDataAndType(currentUri, dataType)
        mViewIntent.putExtra("bucketIds", bucketIds)
        mViewIntent.putExtra("cloud_included", true)
        mViewIntent.putExtra("only_image", false)
        mViewIntent.putExtra("gallery_theme", "widget_cover_theme")
        mViewIntent.putExtra("photo-pick", true)
        mViewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        return true
    }

    /**
     * The in-memory cache wins over the intent's key_bucket_ids extra; both missing gives null.
     */
    private fun getBucketIds(widgetId: Int, intent: Intent): String? {
        val bucketIds = WidgetMemCache.getBucketIds(widgetId)
        if (bucketIds != null) {
            return bucketIds
        }

        return intent.getStringExtra("key_bucket_ids")
    }
}
