package com.samsung.android.widget.pictureframe.database

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Each call runs its database work on Dispatchers.IO and suspends the caller until it finishes, so
 * callers may stay on the main thread.
 */
object LocalDbUtils {
    suspend fun readVirtualAlbumIds(appWidgetId: Int) =
        coroutineScope {
            val result = async(Dispatchers.IO) {
                return@async loadVirtualAlbumIds(appWidgetId)
            }
            result.await()
        }

    suspend fun updateAlbumIds(
        appWidgetId: Int,
        localAlbumIds: List<Int>?,
        virtualAlbumIds: List<Int>,
        oldType: Int
    ) {
        coroutineScope {
            val result = async(Dispatchers.IO) {
                return@async saveAlbumId(appWidgetId, localAlbumIds, virtualAlbumIds, oldType)
            }
            result.await()
        }
    }

    suspend fun updateCloudId(widgetId: Int, cloudId: String, mGroupId: Int) {
        coroutineScope {
            val result = async(Dispatchers.IO) {
                return@async LocalDbHelper.updateCloudId(widgetId, cloudId, mGroupId)
            }
            result.await()
        }
    }

    suspend fun updateFilePath(widgetId: Int, filePath: String, groupId: Int) {
        coroutineScope {
            val result = async(Dispatchers.IO) {
                return@async LocalDbHelper.updateFilePath(widgetId, filePath, groupId)
            }
            result.await()
        }
    }

    suspend fun updateGroupId(widgetId: Int, filePath: String, groupId: Int) {
        coroutineScope {
            val result = async(Dispatchers.IO) {
                return@async LocalDbHelper.updateGroupIdFromFilePath(widgetId, filePath, groupId)
            }
            result.await()
        }
    }
}
