/*
 * Common contract for content loaders; limit defaults to -1 when a caller omits it.
 */
package com.samsung.android.widget.pictureframe.data.loader

import android.os.Bundle
import com.samsung.android.widget.pictureframe.database.data.CursorData

interface Loader {
    fun getCursor(
        args: Bundle?,
        data: Any?,
        limit: Int = -1
    ): List<CursorData>
}
