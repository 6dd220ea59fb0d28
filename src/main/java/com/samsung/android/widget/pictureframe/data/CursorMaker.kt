/*
 * Turns the constructor cursor into an in-memory MatrixCursor, in one of two ways.
 * makeFaceDataFileCursor keeps one row per file: the face with the widest span.
 * makeStoryFilesCursor keeps one row per story file and adds a total smart-crop ratio from a
 * second query. Both public methods read the source cursor inside use, so it is closed once they
 * finish.
 */
package com.samsung.android.widget.pictureframe.data

import android.database.Cursor
import android.database.MatrixCursor

import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryParams
import com.samsung.android.widget.pictureframe.dal.mp.MpAnalyzeInfoTable
import com.samsung.android.widget.pictureframe.dal.mp.SecMpQueryExecutor
import com.samsung.android.widget.pictureframe.data.item.FaceItem
import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.data.item.MediaItemBuilder

class CursorMaker (private val cursor: Cursor?) {

    /**
     * Items are grouped by file id plus path, and the item with the largest mPosRight minus
     * mPosLeft is kept. For example, faces on one file with left/right of 10/30 and 5/40 have
     * widths 20 and 35, so the second is kept. On a tie the strict comparison keeps the earlier
     * item.
     */
    private fun makeCursorWithPosFaceMax(listFaceItem: MutableList<FaceItem>): Cursor? {
        val columnNames = arrayOf("__absID", "__absPath", "__facePosRatio", "__facePosRight", "__facePosLeft")
        val faceMatrixCursor = MatrixCursor(columnNames)
        val mapWithAbsPathMaxFace = HashMap<String, FaceItem>()
        listFaceItem.forEach {
            val key = "${it.mFileId} ${it.mFilePath}"
            if (mapWithAbsPathMaxFace[key] == null) {
                mapWithAbsPathMaxFace[key] = it
            } else if ((mapWithAbsPathMaxFace[key]!!.mPosRight - mapWithAbsPathMaxFace[key]!!.mPosLeft) < (it.mPosRight - it.mPosLeft)) {
                mapWithAbsPathMaxFace[key] = it
            }
        }

        mapWithAbsPathMaxFace.values.forEach {
            faceMatrixCursor.addRow(arrayOf(it.mFileId, it.mFilePath, it.mPosRatio, it.mPosRight, it.mPosLeft))
        }

        // An empty result gives null rather than an empty cursor.
        return if (faceMatrixCursor.count > 0) {
            faceMatrixCursor
        } else null
    }

    // Adds the total smart-crop ratio of each story item
    private fun setExtraData (
        storyAbsIds: MutableSet<Long>, mapAbsPathItem: MutableMap<Long, MediaItem>
    ) {
        // The ids gathered from the story rows become mediaIdsExtra, so the analysis query covers
        // only those files.
        val storyQueryParams = QueryParams()

        storyQueryParams.mediaIdsExtra = storyAbsIds.toLongArray()
        val storyGalleryTableNext =MpAnalyzeInfoTable(storyQueryParams)
        SecMpQueryExecutor().getCursor(storyGalleryTableNext, "TOTAL_SMARTCROP_STORY")?.use {
            if (it.moveToFirst()) {
                do{
                    val absId = it.getLong(it.getColumnIndex("__absID"))
                    val smartCropRatio = it.getString(it.getColumnIndex("__totalSmartCropRatio"))
                    // Returned ids that are not in the map are skipped. If the query returns null,
                    // no item gets a ratio.
                    mapAbsPathItem[absId]?.mStorySmartCropRect = smartCropRatio
                } while (it.moveToNext())
            }
        }
    }

    /**
     * A null or empty source cursor gives an empty list, so this returns null.
     */
    fun makeFaceDataFileCursor(): Cursor? {
        val listFaceItem = mutableListOf<FaceItem>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    listFaceItem += MediaItemBuilder.createFaceData(it)
                } while (it.moveToNext())
            }
        }
        return makeCursorWithPosFaceMax(listFaceItem)
    }

    /**
     * Items are keyed by file id, so a later row with the same id replaces an earlier one. The
     * result is never null, but it may have no rows.
     */
    fun makeStoryFilesCursor(): Cursor {
        val storyAbsIds = mutableSetOf<Long>()
        val mapAbsPathItem = HashMap<Long, MediaItem>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val item = MediaItemBuilder.createWithStoryData(it)
                    mapAbsPathItem[item.mFileId] = item
                    storyAbsIds += item.mFileId
                } while (it.moveToNext())
            }
        }
        
        // This must run after the loop, so that every item is already in the map to receive its
        // ratio.
        setExtraData(storyAbsIds, mapAbsPathItem)

        return makeStoryFilesCursor(mapAbsPathItem)
    }

    private fun makeStoryFilesCursor(mapAbsPathItem: HashMap<Long, MediaItem>): Cursor {
        // The order of these names must match the order of the values in addRow.
        // __smartCropRectRatio comes from mLegacySmartCropRect, and __totalSmartCropRatio comes
        // from the mStorySmartCropRect filled by setExtraData.
        val columnNames = arrayOf(
            "__absPath", "__dateModified", "__orientation", "__orientationTag",
            "__absID", "__mimeType", "__smartCropRectRatio", "__size",
            "__width", "__height", "__albumID", "__storyType",
            "__albumName","__totalSmartCropRatio")
        val matrixCursor = MatrixCursor(columnNames)

        val overlapByAlbumID = HashSet<String>()

        mapAbsPathItem.values.forEach {
            val key = "${it.mAlbumId} ${it.mFileId}"
            if (!overlapByAlbumID.contains(key)) {
                overlapByAlbumID.add(key)
                matrixCursor.addRow(
                    arrayOf(
                        it.mFilePath,
                        it.mDateModified,
                        it.mOrientation,
                        it.mOrientationTag,
                        it.mFileId,
                        it.mMimeType,
                        it.mLegacySmartCropRect,
                        it.mItemSize,
                        it.mWidth,
                        it.mHeight,
                        it.mAlbumId,
                        it.mStoryType,
                        it.mAlbumName,
                        it.mStorySmartCropRect
                    )
                )
            }
        }

        return matrixCursor
    }
}
