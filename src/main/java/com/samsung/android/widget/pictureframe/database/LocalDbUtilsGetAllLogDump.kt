package com.samsung.android.widget.pictureframe.database

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Get log dump settings
 */
internal suspend fun getAllLogDump() = coroutineScope {
    // Reads on the IO dispatcher; exceptions reach the caller through await.
    async(Dispatchers.IO) {
        getAllLogDumpResult()
    }.await()
}
