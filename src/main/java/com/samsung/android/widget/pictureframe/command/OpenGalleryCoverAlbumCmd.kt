/*
 * Prepares the gallery view intent to open an album by bucket id. The album type and bucket id
 * list are added only for merged albums, and the command fails only when the context is null.
 */
package com.samsung.android.widget.pictureframe.command

import android.content.Intent
import com.samsung.android.widget.pictureframe.util.Log

class OpenGalleryCoverAlbumCmd : BaseCommand() {
    override fun onExecute(): Boolean {
        if (context == null) {
            Log.e(mTAG, "null context")
            return false
        }

        // A missing bucketId extra gives 0.
        val bucketId = mInputIntent.getIntExtra("bucketId", 0)
        val isMergedAlbum = mInputIntent.getBooleanExtra("is_merged_album", false)
        mViewIntent.putExtra("ALBUM_ID", bucketId)
        if (isMergedAlbum) {
            mViewIntent.putExtra("key-album-type", 2)
            mViewIntent.putExtra("bucketIds", mInputIntent.getStringExtra("bucketIds"))
        }

        mViewIntent.apply {
            putExtra("photo-pick", true)
            putExtra("caller-package", "com.samsung.android.widget.pictureframe")
            putExtra("gallery_theme", "widget_cover_theme")
            // Replaces the ACTION_VIEW set when the view intent was created.
            action = "com.android.gallery.action.SHORTCUT_ALBUM_VIEW"
            addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        return true
    }
}
