package com.samsung.android.widget.pictureframe.database

import com.samsung.android.widget.pictureframe.model.ImageInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Get Image Data from database              <br></br>
 * - Runs on background thread                <br></br>
 * - Parse DB image data into app image data
 */
internal suspend fun getAllImageData(): List<ImageInfo> = coroutineScope {
    // The blocking DB read runs on the IO dispatcher; the caller suspends until it finishes, and
    // any exception is rethrown here.
    async(Dispatchers.IO) {
        getAllImageDataResult()
    }.await()
}
