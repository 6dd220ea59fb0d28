/*
 * Gives virtual albums Int ids: the hashCode of the lowercased name, with Locale.ROOT keeping it
 * independent of device locale.
 */
package com.samsung.android.widget.pictureframe.dal

import java.util.Locale

object AlbumUtils {
    val RECENT: Int = getBucketId("Virtual/Recently")
    val FAVOURITES = getBucketId("Virtual/Favourites")

    private fun getBucketId(value: String): Int {
        return value.lowercase(Locale.ROOT).hashCode()
    }
}
