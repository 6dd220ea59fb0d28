package com.samsung.android.widget.pictureframe.data.helper

import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.util.AppResources

/**
 * Gives the localized title of a system album or a virtual album; other albums keep their own name.
 */
class AlbumTitleHelper {
    companion object {
        const val RECENT = "Recent"
        const val FAVORITES = "Favorites"

        private val TITLES = hashMapOf(
            RECENT to R.string.recently_added,
            FAVORITES to R.string.smart_album_favorites,
            "Camera" to R.string.dcim_name,
            "Screenshots" to R.string.screenshot,
            "Videocaptures" to R.string.video_captures,
            "Download" to R.string.downloads,
            "Screen recordings" to R.string.screen_recordings
        )
    }

    /**
     * Returns null for a null name or a name that is not a system album.
     */
    fun getAlbumTitle(albumName: String?): String? {
        val resId = TITLES[albumName] ?: return null
        return AppResources.appContext.getString(resId)
    }
}
