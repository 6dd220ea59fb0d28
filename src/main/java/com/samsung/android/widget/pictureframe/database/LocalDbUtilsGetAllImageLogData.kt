package com.samsung.android.widget.pictureframe.database

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Get all Image Log Data from database
 *
 * - Runs on background thread (use coroutine)
 */
internal suspend fun getAllImageLogData() = coroutineScope {
    // Moves the DB read to the IO dispatcher; the caller suspends until it returns.
    async(Dispatchers.IO) {
        getAllImageLogDataResult()
    }.await()
}
