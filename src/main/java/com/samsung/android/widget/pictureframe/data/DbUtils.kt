/*
 * Reads album, story, face and media rows through GalleryApi and QueryApi cursors and turns them
 * into cover data, album id lists and existence checks. Local album covers come first from the
 * mxalbum rows; an album of type 2 or 6 with no cover path of its own takes the newest cover among
 * the albums whose folder is that album. Story and face queries switch on the ONE_UI_8_5 feature
 * between CursorMaker-built cursors and legacy QueryApi cursors. Most cursors are closed here by
 * use, but those placed into CursorData.CoverCursorData stay open, and whoever holds that data
 * must close them.
 */
package com.samsung.android.widget.pictureframe.data

import android.database.Cursor
import android.net.Uri

import com.samsung.android.widget.pictureframe.dal.GalleryApi
import com.samsung.android.widget.pictureframe.dal.QueryApi
import com.samsung.android.widget.pictureframe.database.CoverInfoHelper
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.data.CoverAlbumData
import com.samsung.android.widget.pictureframe.database.data.CoverInfo
import com.samsung.android.widget.pictureframe.database.data.CoverRectData
import com.samsung.android.widget.pictureframe.database.data.CursorData
import com.samsung.android.widget.pictureframe.util.Features
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

/**
 * Stateless helpers; every call builds a new QueryApi or GalleryApi, so no query state is carried
 * between calls.
 */
object DbUtils {

    private const val TAG = "DbUtils"

    /**
     * Removes one album id from the widget's stored album list through LocalDbUtils;
     * getCursorDataList calls it for ids that produced no rows.
     */
    internal fun deleteAlbumIdInDB(widgetId: Int, albumId: Int) {
        LocalDbUtils.deleteAlbumId(widgetId, albumId)
    }

    /**
     * Builds cover data from the last mxalbum row for the given ids and fills albumIdsMap as it
     * does so. It returns CoverCursorData holding a CoverInfo and no cursor when a cover path
     * exists. Otherwise it holds an open cover cursor already moved to its first row. It returns
     * null when there is no mxalbum row, no cover cursor or an empty cover cursor.
     */
    internal fun getCoverAlbumCusor(albumIds: IntArray, listIds: String): CursorData? {
        val albumIdsMap = HashMap<String, Long>()
        var coverData = getCoverDataFromMxAlbum(albumIds, albumIdsMap)
        Log.i(TAG, "Load cover data from mxalbum done, " +
            "albumID = ${coverData?.albumId}, " +
            "custom cover = ${Logger.getEncodedString(coverData?.customCoverPath)}, " +
            "albumType = ${coverData?.albumType}")

        coverData ?: return null
        // For type 2 or 6 without a cover path, the newest cover among this album's member rows
        // replaces the data, so its path, orientation and name are used instead.
        if (coverData.customCoverPath == null &&
            (coverData.albumType == 2 || coverData.albumType == 6)) {
            val coverInfo = getCoverInfoFromMxAlbum(coverData.albumId)
            if (coverInfo != null) {
                coverData = CoverAlbumData(
                    coverInfo.albumId,
                    null,
                    coverInfo.customCoverPath,
                    orientation = coverInfo.orientation,
                    albumName = coverInfo.albumName)
            }
        }
        Log.i(TAG, "Get cover data done, albumID = ${coverData.albumId}, custom cover = ${Logger.getEncodedString(coverData.customCoverPath)}")

        if (coverData.customCoverPath != null) {
            return CursorData.CoverCursorData(-1, null, albumIdsMap, false, CoverInfo(
                coverData.albumId,
                coverData.customCoverPath,
                coverData.orientation,
                coverData.albumName),
                listIds)
        } else {
            // A null cursor from QueryApi ends the call with null.
            val returnCursor = QueryApi().getCoverAlbumCursor(coverData.albumId) ?: return null
            // the cursor stays open when it is handed over to the cursor data
            if (returnCursor.moveToFirst()) {
                return CursorData.CoverCursorData(-1, returnCursor, albumIdsMap, false, null, listIds)
            } else {
                // Only an empty cursor is closed here; a cursor with rows is handed over open.
                returnCursor.close()
            }
        }
        return null
    }

    /**
     * Walks every mxalbum row for the ids, and each row overwrites returnAlbum, so the result
     * describes the last row. A null cursor or no rows give null.
     */
    private fun getCoverDataFromMxAlbum(
        albumIds: IntArray,
        albumIdsMap: HashMap<String, Long>,
    ): CoverAlbumData? {
        var returnAlbum: CoverAlbumData? = null
        val cursor = GalleryApi().getMxAlbumCursorByBucketId(albumIds) ?: return returnAlbum
        cursor.use {
            if (cursor.moveToFirst()) {
                do {
                    val columnAlbumId = cursor.getColumnIndex("__albumID")
                    val columnCover = cursor.getColumnIndex("__coverPath")
                    val columnAlbumName = cursor.getColumnIndex("__albumName")
                    val columnAlbumType = cursor.getColumnIndex("album_type")
                    val coverRectIndex = cursor.getColumnIndex("__coverRect")

                    val id = cursor.getLong(columnAlbumId)
                    val albumType = cursor.getInt(columnAlbumType)
                    var name = cursor.getString(columnAlbumName)
                    val coverRect = cursor.getString(coverRectIndex)
                    // the third field of the cover rect is the orientation
                    val orientation = coverRect?.split(";")?.get(2)?.toInt() ?: -1

                    val cover = cursor.getString(columnCover)

                    // Only type 2 or 6 rows are recorded in albumIdsMap, keyed by name, so a later
                    // row with the same name overwrites the earlier id.
                    if (albumType == 2 || albumType == 6) {
                        // A row with a cover and the name "0" takes the album name of the newest
                        // member row, when that name is non-null.
                        if (cover != null && name == "0") {
                            val coverInfo = getCoverInfoFromMxAlbum(id)
                            coverInfo?.let {
                                if (it.albumName != null) name = it.albumName!!
                            }
                        }
                        albumIdsMap[name] = id
                    }
                    returnAlbum = CoverAlbumData(id,
                        null,
                        cover,
                        albumType,
                        orientation,
                        name)
                } while (cursor.moveToNext())
            }
        }
        return returnAlbum
    }

    /**
     * Scans the rows whose folder is folderId and keeps the row that CoverInfoHelper.isNewerItem
     * rates newer than the best one so far. The search starts from CoverRectData(0, 0), so it
     * returns null when no row beats that start. Each row must have a non-null cover rect, because
     * the value is forced with !!.
     */
    private fun getCoverInfoFromMxAlbum(folderId: Long): CoverInfo? {
        var returnAlbum: CoverInfo? = null
        var latestAlbumData = CoverRectData(0, 0)
        val cursor = GalleryApi().getMxAlbumCursorByFolderId(folderId) ?: return null
        cursor.use {
            if (cursor.moveToFirst()) {
                do {
                    val columnAlbumId = cursor.getColumnIndex("__albumID")
                    val columnCover = cursor.getColumnIndex("__coverPath")
                    val coverRectIndex = cursor.getColumnIndex("__coverRect")
                    val albumNameIndex = cursor.getColumnIndex("__albumName")
                    val absPathIndex = cursor.getColumnIndex("__absPath")
                    val id = cursor.getLong(columnAlbumId)
                    val cover = cursor.getString(columnCover)
                    val coverRect = cursor.getString(coverRectIndex)
                    val absPath = cursor.getString(absPathIndex)
                    var name = cursor.getString(albumNameIndex)
                    // A row whose absolute path is "/storage/emulated/0" is reported with the
                    // fixed name "Internal storage" instead of its stored name.
                    if (absPath == "/storage/emulated/0") name = "Internal storage"

                    val currentAlbumData: CoverRectData = CoverInfoHelper.parsingData(coverRect!!)
                    if (CoverInfoHelper.isNewerItem(latestAlbumData, currentAlbumData)) {
                        latestAlbumData = currentAlbumData
                        returnAlbum = CoverInfo(
                            id,
                            cover,
                            currentAlbumData.orientation,
                            name)
                    }
                } while (cursor.moveToNext())
            }
        }
        return returnAlbum
    }

    /**
     * The three get...Cursor switches below choose the CursorMaker path when ONE_UI_8_5 is enabled
     * and the legacy QueryApi query otherwise.
     */
    private fun getRecommendedStoryFilesCursor(storyIds: IntArray): Cursor? {
        return if (Features.isEnabled(Features.ONE_UI_8_5)) {
            recommendedStoryFilesCursor(storyIds)
        } else {
            QueryApi().recommendedStoryFilesLegacyCursor(storyIds)
        }
    }

    private fun getSecMPFaceDataCursor(fileIds: Long): Cursor? {
        return if (Features.isEnabled(Features.ONE_UI_8_5)) {
            secMPFaceDataCursor(fileIds)
        } else {
            QueryApi().legacyFaceDataCursor(fileIds)
        }
    }

    private fun getStoriesFilesCursor(storyIds: IntArray, limit: Int): Cursor? {
        return if (Features.isEnabled(Features.ONE_UI_8_5)) {
            makeStoryFilesCursor(storyIds, limit)
        } else {
            QueryApi().storiesFilesLegacyCursor(storyIds, limit)
        }
    }

    /**
     * The three builders below run the QueryApi query and pass its cursor, which may be null, to
     * CursorMaker to reshape it.
     */
    private fun makeStoryFilesCursor(storyIds: IntArray, limit: Int): Cursor? {
        val cursor = QueryApi().getStoryCursor(storyIds, limit)
        return CursorMaker(cursor).makeStoryFilesCursor()
    }

    private fun recommendedStoryFilesCursor(storyIds: IntArray): Cursor? {
        val cursor = QueryApi().getRecommendedStoryCursor(storyIds)
        return CursorMaker(cursor).makeStoryFilesCursor()
    }

    private fun secMPFaceDataCursor(fileIds: Long): Cursor? {
        val cursor = QueryApi().getSecMpFaceDataCursor(fileIds)
        return CursorMaker(cursor).makeFaceDataFileCursor()
    }

    /**
     * Returns whether the recommended story has any files.
     */
    fun recommendedStoryExists(storyId: Int): Boolean {
        // Any exception while querying or moving is logged and yields false, as does a null
        // cursor.
        try {
            val recommendedStoryFilesCursor = getRecommendedStoryFilesCursor(intArrayOf(storyId))
                ?: return false
            recommendedStoryFilesCursor.use {
                return it.moveToFirst()
            }
        } catch (e: Exception) {
            Log.e(TAG, "storyExists {all} failed: ${e.message}")
        }
        return false
    }

    /**
     * A null storyIds is passed through to getExistStoryCursor unchanged. A null cursor makes the
     * elvis-free comparison null == true, which gives false.
     */
    fun checkExistStory(storyIds: IntArray? = null): Boolean {
        return try {
            QueryApi().getExistStoryCursor(storyIds)?.use {
                it.moveToFirst()
            } == true
        } catch (e: Exception) {
            Log.e(TAG, "checkExistStory failed: ${e.message}")
            false
        }
    }

    /**
     * Returns whether a media item with the given file id exists.
     */
    fun mediaExists(fileId: Long): Boolean {
        // A null cursor or any exception gives false; the cursor is closed by use either way.
        try {
            val result = QueryApi().getCursorForSpecificMediaId(fileId) ?: return false
            result.use {
                return it.moveToFirst()
            }
        } catch (e: Exception) {
            Log.e(TAG, "mediaExists {singleItem} failed: ${e.message}")
        }
        return false
    }

    fun getMediaIdFromUri(uri: Uri?): Long {
        // The last path segment is read as a number, so a uri ending in "/42" gives 42; a null uri
        // or a missing segment gives -1, and a non-numeric segment makes toLong throw.
        return uri?.lastPathSegment?.toLong() ?: -1
    }

    /**
     * Returns the row count of the story count cursor; a null cursor or any exception gives 0.
     */
    fun getStoryCnt(): Int {
        try {
            val result = QueryApi().getAllStoriesCntCursor() ?: return 0
            result.use { return it.count }
        } catch (e: Exception) {
            Log.e(TAG, "storyExists {all} failed: ${e.message}")
        }
        return 0
    }

    /**
     * Counts every file row across all stories, with no limit, and logs how long the query took.
     * use also closes a null cursor without error, leaving the count at 0.
     */
    fun getStoryImageCount(): Int {
        var count = 0
        val ts = System.currentTimeMillis()
        getAllStoriesCursor().use {
            if (it != null) {
                count = it.count
            }
        }
        Log.i(TAG, "get story image count = $count, " +
            " time = ${System.currentTimeMillis() - ts}")

        return count
    }

    /**
     * Collects distinct story ids in query order and then fetches their files, passing limit on.
     * When limit is 1, the loop condition stops after the first id; any other value, including the
     * default -1, reads every id. The caller owns the returned cursor.
     */
    fun getAllStoriesCursor(limit: Int = -1): Cursor? {
        val ts = System.currentTimeMillis()
        val storyIds = LinkedHashSet<Int>()
        QueryApi().getAllStoryIdsCursor()?.use {
            if (it.moveToFirst()) {
                do {
                    storyIds.add(it.getInt(it.getColumnIndex("__albumID")))
                } while (limit != 1 && it.moveToNext())
            }
        }
        val cursor = getStoriesFilesCursor(storyIds.toIntArray(), limit)
        Log.i(TAG, "getAllStoriesCursor# time query = ${System.currentTimeMillis() - ts}ms")
        return cursor
    }

    /**
     * Turns local album ids into the ids to show. Albums whose folder has type 2 or 6 are replaced
     * once by the folder id, and ids missing from mxalbum are added at the end. Example: for [5,
     * 7, 9], album 5 with folder 0 gives [5], album 7 in a type 2 folder 20 gives [5, 20], and 9
     * with no row ends as [5, 20, 9]. A null mxalbum cursor returns the input unchanged.
     */
    fun checkMergedAlbum(localAlbumIds: IntArray): ArrayList<Int> {
        val result = ArrayList<Int>()

        val all = ArrayList<Int>()
        localAlbumIds.toCollection(all)

        if (localAlbumIds.isNotEmpty()) {
            val cursor = GalleryApi().getMxAlbumCursorByBucketId(localAlbumIds) ?: return all

            cursor.use {
                if (cursor.moveToFirst()) {
                    do {
                        val columnAlbumId = cursor.getColumnIndex("__albumID")
                        val columnFolderId = cursor.getColumnIndex("folder_id")
                        val id = cursor.getInt(columnAlbumId)
                        val folderId = cursor.getInt(columnFolderId)
                        // Ids that have a row are removed from all, so only ids without a row
                        // remain to be appended.
                        all.remove(id)
                        // an album without folder id is kept as it is
                        if (folderId == 0) {
                            result.add(id)
                            // In a do-while, continue jumps to the loop condition, so moveToNext
                            // still runs for the next row.
                            continue
                        }
                        // When the folder lookup returns no cursor, the album id has already left
                        // all and is never added to result.
                        val folderCursor =
                            GalleryApi().getMxAlbumCursorByBucketId(intArrayOf(folderId)) ?: continue

                        folderCursor.use {
                            if (folderCursor.moveToFirst()) {
                                do {
                                    val folderAlbumTypeIndex =
                                        folderCursor.getColumnIndex("album_type")
                                    val folderAlbumType =
                                        folderCursor.getInt(folderAlbumTypeIndex)

                                    // folders of album type 2 or 6 are added once instead of the album
                                    if (folderAlbumType == 2 ||
                                        folderAlbumType == 6) {
                                        if (!result.contains(folderId)) {
                                            result.add(folderId)
                                        }
                                    } else {
                                        // For any other folder type, the album's own id is added,
                                        // once for each row that the folder lookup returns.
                                        result.add(id)
                                    }
                                } while (folderCursor.moveToNext())
                            }
                        }
                    } while (cursor.moveToNext())
                }
            }
        }
        // Unmatched ids keep their input order after the resolved ones.
        result.addAll(all)
        return result
    }

    /**
     * Returns the face position ratio of the file, or an empty string if there is none.
     */
    fun getFaceData(mFileId: Long): String {
        var faceData = ""
        try {
            getSecMPFaceDataCursor(mFileId)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // A null face column gives an empty string instead of null.
                    faceData = cursor.getString(cursor.getColumnIndex("__facePosRatio")) ?: ""
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "getFaceData failed : ${e.message}")
        }

        return faceData
    }

    /**
     * Builds cover data for the virtual albums first and then for the local albums, each group in
     * input order. The work runs in one async on Dispatchers.IO, and runBlocking awaits it, so the
     * calling thread blocks until every query ends and only one coroutine adds to the list. Any id
     * that yields no rows is deleted from the widget's stored list. The cursors in the returned
     * entries stay open.
     */
    fun getCursorDataList(
        widgetId: Int,
        virtualAlbumIds: IntArray,
        localAlbumIds: IntArray,
        listIds: String,
    ): List<CursorData> {
        val cursorDataList = mutableListOf<CursorData>()
        runBlocking {
            async(Dispatchers.IO) {
                virtualAlbumIds.forEach { id ->
                    val albumCursor = GalleryApi().getVirtualAlbumCursor(id, 1, true)
                    if (albumCursor != null && albumCursor.moveToFirst()) {
                        // Virtual album entries carry their own id, while local album entries use
                        // -1.
                        cursorDataList.add(CursorData.CoverCursorData(id,
                            albumCursor,
                            null,
                            false,
                            null,
                            listIds))
                    } else {
                        albumCursor?.close()
                        Log.i(TAG, "get virtualAlbum, cursor = null or cursor count = 0")
                        deleteAlbumIdInDB(widgetId, id)
                    }
                }
                localAlbumIds.forEach { id ->
                    var albumCursorData: CursorData?
                    albumCursorData = getCoverAlbumCusor(intArrayOf(id), listIds)
                    if (albumCursorData != null) {
                        cursorDataList.add(albumCursorData)
                    } else {
                        Log.i(TAG, "mxAlbum is null, get local album data from SecMP")
                        // When mxalbum has no usable data, the local album is read from the media
                        // store instead; only an empty or missing result deletes the id.
                        val albumCursor = QueryApi().getAlbumsCursor(intArrayOf(id), 1, true)
                        if (albumCursor != null && albumCursor.moveToFirst()) {
                            cursorDataList.add(CursorData.CoverCursorData(-1,
                                albumCursor,
                                null,
                                false,
                                null,
                                listIds))
                        } else {
                            albumCursor?.close()
                            Log.i(TAG, "get localAlbum, cursor = null or cursor count = 0")
                            deleteAlbumIdInDB(widgetId, id)
                        }
                    }
                }
            }.await()
        }

        return cursorDataList
    }

    /**
     * Expands folder ids into their member albums. Each row whose folder is one of the inputs
     * removes that folder id, first occurrence only, and appends the member id. Example: [20, 5]
     * with members 7 and 8 of folder 20 gives [5, 7], then [5, 7, 8]. Ids that are not folders
     * stay, and a null cursor returns the input as it is.
     */
    fun getAllComponentAlbums(localAlbumIds: IntArray): ArrayList<Int> {
        val result = ArrayList<Int>()
        localAlbumIds.forEach { result.add(it) }
        if (localAlbumIds.isNotEmpty()) {
            val cursor = GalleryApi().getMxAlbumCursorByFolderIds(localAlbumIds) ?: return result

            cursor.use {
                if (cursor.moveToFirst()) {
                    do {
                        val columnAlbumId = cursor.getColumnIndex("__albumID")
                        val columnFolderId = cursor.getColumnIndex("folder_id")
                        val id = cursor.getInt(columnAlbumId)
                        val folderId = cursor.getInt(columnFolderId)
                        result.remove(folderId)
                        result.add(id)
                    } while (cursor.moveToNext())
                }
            }
        }
        return result
    }

    /**
     * Returns the "__absID" value of each matching row, in cursor order; a null cursor gives an
     * empty list.
     */
    fun getFileIds(filePaths: Array<String>, serverIds: Array<String>): List<Long> {
        val result: MutableList<Long> = mutableListOf()
        val cursor: Cursor =
            QueryApi().getImageCursorForOobeListIds(filePaths, serverIds) ?: return result

        cursor.use {
            if (cursor.moveToFirst()) {
                do {
                    val columnAlbumId = cursor.getColumnIndex("__absID")
                    val id = cursor.getLong(columnAlbumId)
                    result.add(id)
                } while (cursor.moveToNext())
            }
        }
        return result
    }

    /**
     * Lists the album ids of every mxalbum row whose folder is mergedAlbumId, in cursor order; a
     * null cursor gives an empty list.
     */
    fun getAlbumIdListFromMxAlbum(mergedAlbumId: Long): List<Long> {
        val earlierAlbums: MutableList<Long> = mutableListOf()
        val cursor = GalleryApi().getMxAlbumCursorByFolderId(mergedAlbumId) ?: return earlierAlbums

        cursor.use {
            if (cursor.moveToFirst()) {
                do {
                    val columnAlbumId = cursor.getColumnIndex("__albumID")
                    val id = cursor.getLong(columnAlbumId)
                    earlierAlbums.add(id)
                } while (cursor.moveToNext())
            }
        }
        return earlierAlbums
    }
}
