package com.samsung.android.widget.pictureframe.command

import android.content.Intent
import com.samsung.android.widget.pictureframe.data.DbUtils
import com.samsung.android.widget.pictureframe.util.Log

class OpenGalleryStoryCmd : BaseCommand() {
    override fun onExecute(): Boolean {
        val currentUri = mInputIntent.data
        // Fails when there is no context or the story image behind the URI no longer exists. The
        // base class then shows the not-found toast.
        if (context == null || !DbUtils.mediaExists(DbUtils.getMediaIdFromUri(currentUri))) {
            Log.e(mTAG, "null context or file does not exists, currentUri : $currentUri")
            return false
        }

        // Story click intents carry no MIME type; an explicit non-image type opens as video.
        val mimeType = mInputIntent.getStringExtra("key_mime_type")
        val dataType = if (mimeType == null || mimeType.contains("image")) "image/*" else "video/*"
        mViewIntent.setDataAndType(currentUri, dataType)
        mViewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        return true
    }
}
