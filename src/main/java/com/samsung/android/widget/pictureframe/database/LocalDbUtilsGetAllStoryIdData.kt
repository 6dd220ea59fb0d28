package com.samsung.android.widget.pictureframe.database

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Get All Story ID Data from database
 *
 * - Runs on background thread
 */
internal suspend fun getAllStoryIdData() = coroutineScope {
    // Returns the raw DB story rows, unlike getAllStoryData, read on the IO dispatcher.
    async(Dispatchers.IO) {
        getAllStoryIdDataResult()
    }.await()
}
