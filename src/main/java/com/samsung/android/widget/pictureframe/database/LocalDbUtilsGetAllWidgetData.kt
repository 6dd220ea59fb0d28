package com.samsung.android.widget.pictureframe.database

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Get all widget data from database
 *
 * - Runs on background thread
 */
internal suspend fun getAllWidgetData() = coroutineScope {
    // Runs the blocking read on the IO dispatcher; the caller suspends meanwhile.
    async(Dispatchers.IO) {
        getAllWidgetDataResult()
    }.await()
}
