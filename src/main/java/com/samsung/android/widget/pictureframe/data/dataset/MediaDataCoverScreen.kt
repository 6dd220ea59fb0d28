/*
 * Builds a cover set with one MediaItem per album from batches of cursors, using at most the first
 * row of each cursor. Regular albums take a custom cover path and orientation when these are
 * given, and fall back to a default album item when the cursor is missing. They are merged by name
 * with earlier albums unless existMxalbum is set; virtual albums are added as they are. Items sit
 * under consecutive integer keys in mAlbumListData, while a snapshot of each album id's first
 * cover is compared with the previous load to flag changes.
 */
package com.samsung.android.widget.pictureframe.data.dataset

import com.samsung.android.widget.pictureframe.data.DbUtils
import com.samsung.android.widget.pictureframe.data.item.FileType
import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.data.item.MediaItemBuilder
import com.samsung.android.widget.pictureframe.database.data.CursorData
import com.samsung.android.widget.pictureframe.util.Log

class MediaDataCoverScreen(widgetId: Int) : MediaDataBase(widgetId, 7) {
    /**
     * This is the display-order map: keys run 0, 1, 2 as albums are added, so getMediaItem(index)
     * reads the album at that position.
     */
    private var mAlbumListData = HashMap<Int, MediaItem?>()
    /**
     * Holds the covers from the previous load, keyed by album id; isCoverChanged compares against
     * this baseline.
     */
    private var mOldAlbumListData = HashMap<Long, MediaItem?>()

    override fun getAlbumCount(): Int {
        return mAlbumListData.size
    }

    @Synchronized
    override fun getMediaItem(index: Int): MediaItem? {
        return mAlbumListData[index]
    }

    override fun size(): Int {
        synchronized(this) {
            // Reports 1 for any non-empty map rather than the album count; getAlbumCount gives the
            // count.
            return if (mAlbumListData.size == 0) 0 else 1
        }
    }

    override fun loadData(cursorDataList: List<CursorData>) {
        Log.d(TAG, "loadData: cursor ${coverCursorData(cursorDataList)}")
        if (isDataLoaded) {
            Log.d(TAG, "data already loaded")
            return
        }
        Log.d(TAG, "data loading...")
        mAlbumListData.clear()
        // Maps each album id to its items for this load only; it feeds change detection, not
        // display.
        val tempAlbumListData = HashMap<Long, MutableList<MediaItem>>()
        // The id list is read from the first batch alone, and later batches' listIds are ignored;
        // with no batches it stays null.
        val listIds = if (cursorDataList.isNotEmpty()) {
            (cursorDataList[0] as CursorData.CoverCursorData).listIds
        } else {
            null
        }
        for (cursorData in cursorDataList) {
            // Any batch that is not a CoverCursorData throws ClassCastException here.
            cursorData as CursorData.CoverCursorData
            val albumIdMap = cursorData.albumIdMap
            val customCoverInfo = cursorData.customCoverInfo
            // -1 marks a regular (non-virtual) album
            if (cursorData.virtualAlbumId == -1) {
                var mediaItem: MediaItem? = null
                val existMxAlbum = cursorData.existMxalbum
                if (cursorData.cursor != null) {
                    cursorData.cursor!!.use { tmpCursor ->
                        if (tmpCursor.moveToFirst()) {
                            // Only the first row is used as the album's cover.
                            mediaItem = MediaItemBuilder.createWithAlbumData(tmpCursor, true)
                            if (mediaItem != null) {
                                if (customCoverInfo != null) {
                                    mediaItem?.mCustomCoverPath = customCoverInfo.customCoverPath
                                    mediaItem?.mOrientation = customCoverInfo.orientation
                                }

                                // A list is created the first time an album id is seen; a null id
                                // gets no list, so the add below does nothing.
                                if (tempAlbumListData[mediaItem?.mAlbumId] == null) {
                                    mediaItem?.mAlbumId?.let { mAlbumId ->
                                        tempAlbumListData[mAlbumId.toLong()] = mutableListOf()
                                    }
                                }

                                tempAlbumListData[mediaItem?.mAlbumId]?.add(mediaItem!!)
                            }
                        }
                    }
                } else if (customCoverInfo != null && customCoverInfo.albumName != null) {
                    mediaItem = MediaItemBuilder.createWithDefaultAlbumData(
                        customCoverInfo.albumId, customCoverInfo.albumName!!
                    )
                    if (mediaItem != null) {
                        mediaItem?.mCustomCoverPath = customCoverInfo.customCoverPath
                        mediaItem?.mOrientation = customCoverInfo.orientation
                        // The media type is derived from the custom cover path.
                        mediaItem?.mCustomCoverPath?.let { path ->
                            mediaItem?.setMMediaType(FileType.getMediaType(path))
                        }

                        if (tempAlbumListData[mediaItem?.mAlbumId] == null) {
                            mediaItem?.mAlbumId?.let { mAlbumId ->
                                tempAlbumListData[mAlbumId.toLong()] = mutableListOf<MediaItem>()
                            }
                        }

                        tempAlbumListData[mediaItem?.mAlbumId]?.add(mediaItem!!)
                    }
                }
                // This runs even when no item was built; swapAlbumData then returns at once.
                swapAlbumData(mediaItem, albumIdMap, existMxAlbum = existMxAlbum)

            } else {
                cursorData.cursor?.use { tmpCursor ->
                    val virtualAlbumId = cursorData.virtualAlbumId
                    var mediaItem: MediaItem? = null
                    if (tmpCursor.moveToFirst()) {
                        mediaItem = MediaItemBuilder.createVirtualAlbumData(tmpCursor, virtualAlbumId)
                        if (mediaItem != null) {
                            if (tempAlbumListData[mediaItem.mAlbumId] == null) {
                                mediaItem.mAlbumId?.let { mAlbumId ->
                                    tempAlbumListData[mAlbumId.toLong()] = mutableListOf()
                                }
                            }

                            tempAlbumListData[mediaItem.mAlbumId]?.add(mediaItem)
                        }

                    }
                    // Virtual albums pass existMxAlbum as true and no id map, so they skip both
                    // merge branches and always get a new key.
                    swapAlbumData(mediaItem, null, isVirtualAlbum = true, existMxAlbum = true)
                }
            }
        }
        setMListIds(listIds)
        // The comparison must come before updateOldAlbumList, which overwrites the baseline it
        // compares against.
        verifyDataChanged(tempAlbumListData)
        updateOldAlbumList(tempAlbumListData)
        setDataLoaded(true)
        Log.d(TAG, "data loading done : album count = ${mAlbumListData.size}")
    }

    /**
     * Adds a cover to mAlbumListData. It marks the cover as merged when an id map is given, or
     * folds it into an existing album with the same name.
     */
    private fun swapAlbumData(data: MediaItem?, albumIdMap: HashMap<String, Long>?, isVirtualAlbum: Boolean = false, existMxAlbum: Boolean) {
        data ?: return
        // This is the next free key, equal to the current size.
        val albumId = mAlbumListData.size
        Log.i(TAG, "swapAlbumData# : albumIdMap size = ${albumIdMap?.size}, isVirtualAlbum = $isVirtualAlbum, albumId = ${data.mAlbumId}")
        // A merged album takes its bucket list from the merged-album table and uses the first
        // mapped id as its own.
        if (!albumIdMap.isNullOrEmpty()) {
            data.mIsMergedAlbum = true
            data.mBucketIds = getBucketIds(albumIdMap)
            data.mAlbumId = albumIdMap.values.first()
        }
        // Name matching applies only to albums that have no id map and are not flagged by
        // existMxAlbum.
        if (albumIdMap.isNullOrEmpty() && !existMxAlbum) {
            mAlbumListData.keys.forEach { key ->
                val album = mAlbumListData[key]
                // "Internal storage" and "0" are treated as the same album name, in either order.
                if (album != null && (data.mAlbumName == album.mAlbumName || (data.mAlbumName == "Internal storage" && album.mAlbumName == "0") || (data.mAlbumName == "0" && album.mAlbumName == "Internal storage"))) {
                    // For example, a kept album with id 10 and a new album with id 20 give
                    // "10,20"; if the kept album already holds "10,15", the result is "10,15,20".
                    val bucketIds = if (album.mBucketIds != null) {
                        "${album.mBucketIds},${data.mAlbumId}"
                    } else {
                        "${album.mAlbumId},${data.mAlbumId}"
                    }

                    // The newer cover wins, and the larger file id breaks a tie on time. The
                    // winner replaces the entry at the same key, so the keys stay consecutive.
                    if (data.mDateTime > album.mDateTime || (data.mDateTime == album.mDateTime && data.mFileId > album.mFileId)) {
                        data.mIsMergedAlbum = true
                        data.mBucketIds = bucketIds
                        mAlbumListData[key] = data
                    } else {
                        album.mIsMergedAlbum = true
                        album.mBucketIds = bucketIds
                    }
                    // Returning here keeps a merged name from taking a new key.
                    return
                }
            }
        }
        mAlbumListData[albumId] = data
    }

    private fun getBucketIds(albumIdMap: HashMap<String, Long>): String {
        // Only the first mapped id is looked up for its child album ids.
        val tmpOriAlbumId = DbUtils.getAlbumIdListFromMxAlbum(albumIdMap.values.first())

        Log.i(TAG, "getBucketIds list albumId child of merge album size = " + tmpOriAlbumId.size + " ")

        val stringBucketIds = StringBuilder()
        // Joins the ids with commas, so [5, 7, 9] gives "5,7,9"; a list of one or zero ids yields
        // an empty string.
        if (tmpOriAlbumId.size > 1) {
            stringBucketIds.append(tmpOriAlbumId[0])
            for (i in 1 until tmpOriAlbumId.size) {
                stringBucketIds.append("," + tmpOriAlbumId[i])
            }
        }

        return stringBucketIds.toString()
    }

    private fun verifyDataChanged(tempAlbumListData: HashMap<Long, MutableList<MediaItem>>) {
        // Flags a change when the number of album ids differs or any cover path changed; it only
        // sets the flag and never clears it.
        if (tempAlbumListData.size != mOldAlbumListData.size || isCoverChanged(tempAlbumListData)) {
            Log.i(TAG, "verifyDataChanged#  isDataChange = true")
            setDataChange(true)
        }
    }

    private fun isCoverChanged(tempAlbumListData: HashMap<Long, MutableList<MediaItem>>): Boolean {
        var isCoverChanged = false
        tempAlbumListData.keys.forEach {
            // Uses the first item's file path. An id absent from the old snapshot reads as null
            // and counts as changed when the new path is non-null.
            val newCoverPath = tempAlbumListData[it]?.firstOrNull()?.mFilePath
            val oldCoverPath = mOldAlbumListData[it]?.mFilePath
            if (newCoverPath != oldCoverPath) {
                isCoverChanged = true
                // Returns at the first mismatch.
                return isCoverChanged
            }
        }
        return isCoverChanged
    }

    private fun updateOldAlbumList(tempAlbumListData: HashMap<Long, MutableList<MediaItem>>) {
        // Replaced with this load's covers, so ids missing from this load are dropped from
        // mOldAlbumListData.
        mOldAlbumListData.clear()
        tempAlbumListData.keys.forEach {
            tempAlbumListData[it]?.let { mediaList ->
                mOldAlbumListData[it] = mediaList.firstOrNull()
            }
        }
    }
}
