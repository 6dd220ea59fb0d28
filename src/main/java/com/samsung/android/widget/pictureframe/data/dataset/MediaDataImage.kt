/*
 * Turns the rows of the first cursor into image media items, keeping them with a comma-joined
 * string of their file ids and a list of their string URIs. While it reads the cursor, each item
 * with a positive group id is checked against the local database by widget id, which fills in that
 * item's missing group id, file path or cloud id. The items, the id string and the URIs are all
 * built first and then swapped in together, just before the data is marked loaded. getUriList
 * returns whatever swapUriData last stored.
 */
package com.samsung.android.widget.pictureframe.data.dataset

import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.data.item.MediaItemBuilder
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.data.CursorData
import com.samsung.android.widget.pictureframe.database.data.CursorData.DefaultCursorData
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Logger

/**
 * widgetId is kept as a private property because updateLocalDB passes it to every LocalDbUtils
 * call.
 */
class MediaDataImage(private val widgetId: Int, needToInit: Boolean) :
    MediaDataBase(widgetId, 3, needToInit) {

    /**
     * Null until a load with a non-null cursor finishes, after which it holds one URI per cursor
     * row, in row order.
     */
    private var mUriList: ArrayList<String>? = null

    override fun loadData(cursorDataList: List<CursorData>) {
        Log.d(TAG, "[$mWidgetId] - loadData cursor : ${cursorData(cursorDataList)}")
        // Once loaded, later calls return here, so rows are not rebuilt and the database is not
        // written again.
        if (isDataLoaded) {
            Log.d(TAG, "[$mWidgetId] - data already loaded")
            return
        }

        Log.d(TAG, "[$mWidgetId] - data loading...")
        (cursorDataList[0] as DefaultCursorData).cursor?.use { cursor ->
            val builder = StringBuilder()
            val cloudFileIdMap = HashMap<Long?, MediaItem>()
            val mediaData: MutableList<MediaItem> = mutableListOf()
            val mediaDataUri: ArrayList<String> = ArrayList()
            if (cursor.moveToFirst()) {
                do {
                    val mediaItem = MediaItemBuilder.createSimple(cursor)

                    // Only the first id is appended without a separator, so file ids 5, 7 and 9
                    // give "5,7,9".
                    if (builder.isEmpty()) {
                        builder.append(mediaItem.mFileId)
                    } else {
                        builder.append("," + mediaItem.mFileId)
                    }

                    cloudFileIdMap[mediaItem.mFileId] = mediaItem

                    // The database sync runs for each row as it is read, before any of the new
                    // data is swapped in.
                    updateLocalDB(mediaItem)
                    mediaData.add(mediaItem)
                    mediaDataUri.add(mediaItem.getFileStringUri())

                } while (cursor.moveToNext())
            }
            // Face data is requested only for the first item, and is skipped when the cursor has
            // no rows.
            if (mediaData.isNotEmpty()) {
                getFaceDataWithTimeOut(mediaData[0])
            }
            // If the cursor is null, the whole block is skipped and the data stays marked as not
            // loaded.
            swapData(mediaData)
            updateListIds(builder.toString())
            swapUriData(mediaDataUri)
            setDataLoaded(true, -1)
        }
        Log.d(TAG, "[$mWidgetId] - data loading done : ${mMediaItems.size}")

    }

    fun swapUriData(uriList: ArrayList<String>) {
        mUriList = uriList
    }

    override fun getUriList(): ArrayList<String>? {
        return mUriList
    }

    // Keeps the stored group id, file path and cloud id of the item's group in sync.
    private fun updateLocalDB(mediaItem: MediaItem) {
        // A null group id counts as 0, so items without a group never touch the database.
        val currentGroupId = mediaItem.mGroupId ?: 0
        if (currentGroupId > 0) {
            val preGroupId = LocalDbUtils.getGroupIdFromFilePath(widgetId, mediaItem.mFilePath)
            // A stored group id of 0 means the path is known but has no group yet, so the current
            // group id is written for it; if no row is found (null), nothing changes.
            if (preGroupId != null && preGroupId == 0) {
                LocalDbUtils.updateGroupId(
                    widgetId,
                    mediaItem.mFilePath,
                    currentGroupId
                )
            } else if (preGroupId != null && preGroupId > 0) {
                // The path already has a group, so the file path stored for the current group is
                // looked up next.
                val preFilePath = LocalDbUtils.getFilePathFromGroupId(widgetId, currentGroupId)

                if (preFilePath != null) {
                    // A differing path is overwritten with the new one, for example after the file
                    // has moved within the same group.
                    if (mediaItem.mFilePath != preFilePath) {
                        Log.i(
                            TAG,
                            "updateFilePathFromGroupId# new filePath = ${
                                Logger.getEncodedString(
                                    mediaItem.mFilePath
                                )
                            }"
                        )
                        LocalDbUtils.updateFilePath(widgetId, mediaItem.mFilePath, currentGroupId)
                    }
                } else {
                    // No path is stored for the group, so its cloud id is compared instead; only a
                    // non-null cloud id that differs gets written.
                    val preCloudId = LocalDbUtils.getCloudId(widgetId, currentGroupId)
                    if (mediaItem.mCloudId != null && mediaItem.mCloudId != preCloudId) {
                        Log.i(TAG, "updateCloudIdFromGroupId# new cloudId = ${mediaItem.mCloudId}")
                        LocalDbUtils.updateCloudId(widgetId, mediaItem.mCloudId!!, currentGroupId)
                    }
                }
            }
        }
    }
}
