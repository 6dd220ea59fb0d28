package com.samsung.android.widget.pictureframe.database

import android.annotation.SuppressLint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

@SuppressLint("Range")
object LocalDbUtils {

    /**
     * Every method here blocks the calling thread until its lookup finishes on Dispatchers.IO,
     * then returns the plain value. Calling one from the main thread still stalls that thread for
     * the whole lookup.
     */
    fun getAllWidgetIdsAsync() = runBlocking {
        val result = async(context = Dispatchers.IO) {
            return@async LocalDbHelper.getAllWidgetIds()
        }
        // await rethrows any exception from the lookup, so a failed query reaches the caller
        // instead of returning a default.
        result.await()
    }

    fun getCloudId(appWidgetId: Int, burstGroupId: Int) = runBlocking {
        val result = async(context = Dispatchers.IO) {
            return@async getFileCloudId(appWidgetId, burstGroupId)
        }
        result.await()
    }

    fun getFilePathFromGroupId(appWidgetId: Int, burstGroupId: Int) = runBlocking {
        val result = async(context = Dispatchers.IO) {
            return@async getFilePath(appWidgetId, burstGroupId)
        }
        result.await()
    }

    fun getFilePaths(appWidgetId: Int) = runBlocking {
        val result = async(context = Dispatchers.IO) {
            return@async getFilePathList(appWidgetId)
        }
        result.await()
    }

    fun getGroupIdFromFilePath(appWidgetId: Int, filePath: String) = runBlocking {
        val result = async(context = Dispatchers.IO) {
            return@async getGroupId(appWidgetId, filePath)
        }
        result.await()
    }

    fun getServerIds(appWidgetId: Int) = runBlocking {
        val result = async(context = Dispatchers.IO) {
            return@async getCloudServerIds(appWidgetId)
        }
        result.await()
    }

    fun getGroupIds(appWidgetId: Int) = runBlocking {
        val result = async(context = Dispatchers.IO) {
            return@async getBurstGroupIds(appWidgetId)
        }
        result.await()
    }
}
