/*
 * Sealed pair of cursor wrappers, so a when over CursorData needs only these two cases. The cover
 * case adds an album-id map and cover details.
 */
package com.samsung.android.widget.pictureframe.database.data

import android.database.Cursor

import java.util.HashMap

sealed class CursorData {
    class CoverCursorData(
        val virtualAlbumId: Int,
        val cursor: Cursor?,
        val albumIdMap: HashMap<String, Long>? = null,
        val existMxalbum: Boolean = true,
        val customCoverInfo: CoverInfo? = null,
        val listIds: String? = null,
    ) : CursorData()

    class DefaultCursorData(
        val virtualAlbumId: Int,
        val cursor: Cursor?,
        val listIds: String? = null,
    ) : CursorData()
}
