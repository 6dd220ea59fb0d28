/*
 * Builds explicit MULTIPLE_PICK intents aimed at one external gallery activity, one for each
 * selection mode: mixed albums and items, cover albums, images only, and stories. Each adds the
 * preselected-ids extra only when SUPPORT_PICKER_PRESELECTED is enabled and listIds is non-null,
 * so passing null starts with nothing preselected. Every method returns the intent for the caller
 * to start.
 */
package com.samsung.android.widget.pictureframe.util

import android.content.ComponentName
import android.content.Intent

object IntentUtils {
    fun getAlbumIntent(listIds: String?): Intent {
        val intent = Intent()

        intent.component = ComponentName(
            "com.sec.android.gallery3d",
            "com.samsung.android.gallery.app.activity.external.GalleryExternalActivity"
        )
        intent.action = "com.samsung.intent.action.MULTIPLE_PICK"
        intent.putExtra("album_multi_pick", true)
        // A single comma-separated type string carries both the image and video wildcards.
        intent.type = "image/*,video/*"
        if (Features.isEnabled(Features.SUPPORT_PICKER_PRESELECTED) && listIds != null) {
            intent.putExtra("picker_preselected_sem_id", listIds)
        }
        intent.putExtra("album-pick", true)
        intent.putExtra("photo-pick", true)
        intent.putExtra("pick-no-max-limit", true)
        intent.putExtra("cloud_included", true)
        intent.putExtra("include_virtual_album", true)
        return intent
    }

    /**
     * Unlike getAlbumIntent, this variant sets no MIME type and no no-limit flag. It caps the pick
     * at four items, names the calling package and requests a widget cover theme.
     */
    fun getCoverAlbumsIntent(listIds: String?): Intent {
        val intent = Intent()
        intent.component = ComponentName(
            "com.sec.android.gallery3d",
            "com.samsung.android.gallery.app.activity.external.GalleryExternalActivity"
        )
        intent.action = "com.samsung.intent.action.MULTIPLE_PICK"
        if (Features.isEnabled(Features.SUPPORT_PICKER_PRESELECTED) && listIds != null) {
            intent.putExtra("picker_preselected_sem_id", listIds)
        }
        intent.putExtra("album_multi_pick", true)
        intent.putExtra("album-pick", true)
        intent.putExtra("cloud_included", true)
        intent.putExtra("include_virtual_album", true)
        intent.putExtra("photo-pick", true)
        intent.putExtra("caller-package", "com.samsung.android.widget.pictureframe")
        intent.putExtra("pick-max-item", 4)
        intent.putExtra("gallery_theme", "widget_cover_theme")
        return intent
    }

    fun getImageIntent(listIds: String?): Intent {
        val intent = Intent()
        intent.component = ComponentName(
            "com.sec.android.gallery3d",
            "com.samsung.android.gallery.app.activity.external.GalleryExternalActivity"
        )
        intent.action = "com.samsung.intent.action.MULTIPLE_PICK"
        intent.type = "image/*"
        if (Features.isEnabled(Features.SUPPORT_PICKER_PRESELECTED) && listIds != null) {
            intent.putExtra("picker_preselected_sem_id", listIds)
        }
        intent.putExtra("photo-pick", true)
        // Both a cap of 1000 and the no-limit flag are sent together.
        intent.putExtra("pick-max-item", 1000)
        intent.putExtra("pick-no-max-limit", true)
        intent.putExtra("cloud_included", true)
        return intent
    }

    /**
     * Picks stories of image type and sets none of the album or photo pick flags the other
     * builders use.
     */
    fun getStoriesIntent(listIds: String?): Intent {
        val intent = Intent()
        intent.component = ComponentName(
            "com.sec.android.gallery3d",
            "com.samsung.android.gallery.app.activity.external.GalleryExternalActivity"
        )
        if (Features.isEnabled(Features.SUPPORT_PICKER_PRESELECTED) && listIds != null) {
            intent.putExtra("picker_preselected_sem_id", listIds)
        }
        intent.action = "com.samsung.intent.action.MULTIPLE_PICK"
        intent.putExtra("story_multi_pick", true)
        intent.type = "image/*"
        return intent
    }
}
