package com.samsung.android.widget.pictureframe.database

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Get all Story data from database
 *
 * - Runs on background thread
 */
internal suspend fun getAllStoryData() = coroutineScope {
    // The DB read and ID lookup run on the IO dispatcher while the caller suspends.
    async(Dispatchers.IO) {
        getAllStoryDataResult()
    }.await()
}
