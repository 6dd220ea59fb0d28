/*
 * Maps a numeric content type to its loader; any unlisted type, e.g. 5, gets a StoryLoader.
 */
package com.samsung.android.widget.pictureframe.data.loader

object CursorLoader {

    fun getLoader(type: Int): Loader {
        return when (type) {
            3 -> ImageLoader()
            2 -> AlbumLoader()
            7 -> CoverAlbumLoader()
            100 -> RetailAlbumLoader()
            else -> StoryLoader()
        }
    }
}
