/*
 * Turns the current row of a Cursor into MediaItem or FaceItem objects by reading
 * underscore-prefixed columns by name. Every cursor-based MediaItem path starts from
 * getBasicMediaItem, which fills path, date, size, dimensions, orientation and a media type
 * derived from the mime string. Extra fields are then layered on: album columns, story type and
 * crop, burst and cloud ids, or a fixed virtual album. The public create methods only choose which
 * private combination runs, and none of them moves the cursor, so the caller must position it on a
 * row first. The story crop string is copied only while the ONE_UI_8_5 feature is off.
 */
package com.samsung.android.widget.pictureframe.data.item

import android.database.Cursor
import android.text.TextUtils

import com.samsung.android.widget.pictureframe.dal.AlbumUtils
import com.samsung.android.widget.pictureframe.data.dbtype.StoryType
import com.samsung.android.widget.pictureframe.data.helper.AlbumTitleHelper
import com.samsung.android.widget.pictureframe.util.Features


internal object MediaItemBuilder {
    /**
     * Copies the album id and name from the row; used by the story branch of build and by
     * getAlbumItem.
     */
    private fun addAlbumInfo(cursor: Cursor, builder: MediaItem) {
        val albumIdIndex = cursor.getColumnIndex("__albumID")
        val albumNameIndex = cursor.getColumnIndex("__albumName")
        val albumId = cursor.getLong(albumIdIndex)
        val albumName = cursor.getString(albumNameIndex)
        builder.mAlbumId = albumId
        builder.mAlbumName = albumName
    }

    /**
     * Runs for non-story rows only and stores the burst group id, media id and cloud server id;
     * story rows never get these fields from here.
     */
    private fun addGroupImageInfo(cursor: Cursor, builder: MediaItem) {
        val groupIdIndex = cursor.getColumnIndex("__burstGroupId")
        val mediaIdIndex = cursor.getColumnIndex("__mediaId")
        val cloudIdIndex = cursor.getColumnIndex("__cloudServerId")
        val groupId = cursor.getInt(groupIdIndex)
        val mediaId = cursor.getInt(mediaIdIndex)
        val cloudId = cursor.getString(cloudIdIndex)
        builder.mGroupId = groupId
        builder.setMMediaId(mediaId)
        builder.mCloudId = cloudId
    }

    /**
     * Stores the story's total crop string; every caller skips this when ONE_UI_8_5 is enabled,
     * which leaves the field unset.
     */
    private fun addStoryData(cursor: Cursor, builder: MediaItem) {
        val totalSmartCropRect =
            cursor.getString(cursor.getColumnIndex("__totalSmartCropRatio"))
        builder.mStorySmartCropRect = totalSmartCropRect
    }

    private fun addStoryType(cursor: Cursor, builder: MediaItem) {
        val storyTypeIndex = cursor.getColumnIndex("__storyType")
        val storyType = cursor.getInt(storyTypeIndex)
        builder.mStoryType = storyType
    }

    /**
     * Virtual albums take their id from the caller rather than the cursor; any id other than
     * AlbumUtils.RECENT is given the favourites title, so an unexpected id is not rejected.
     */
    private fun addVirtualAlbumInfo(builder: MediaItem, virtualAlbumId: Int) {
        builder.mAlbumId = virtualAlbumId.toLong()
        if (virtualAlbumId == AlbumUtils.RECENT){
            builder.mAlbumName = AlbumTitleHelper.RECENT
        } else {
            builder.mAlbumName = AlbumTitleHelper.FAVORITES
        }
    }

    /**
     * With isStoryData true it adds album columns, story type and possibly the crop string; with
     * false it adds only the burst and cloud ids, so album fields keep their MediaItem defaults.
     */
    private fun build(cursor: Cursor, isStoryData: Boolean): MediaItem {
        val item = getBasicMediaItem(cursor)
        if (isStoryData) {
            addAlbumInfo(cursor, item)
            addStoryType(cursor, item)
            if (!Features.isEnabled(Features.ONE_UI_8_5)) {
                addStoryData(cursor, item)
            }
        } else {
            addGroupImageInfo(cursor, item)
        }
        return item
    }

    fun createWithAlbumData(cursor: Cursor, fromCoverScreenData: Boolean = false): MediaItem {
        return getAlbumItem(cursor, false, fromCoverScreenData)
    }

    /**
     * Unlike build with story data, this path never reads __storyType, so createSimpleStory leaves
     * the story type unset while createWithStoryData fills it.
     */
    private fun getAlbumItem(cursor: Cursor, isStoryData: Boolean = false,
                             fromCoverScreenData: Boolean = false): MediaItem {
        val item = getBasicMediaItem(cursor, fromCoverScreenData)
        addAlbumInfo(cursor, item)
        if (isStoryData && !Features.isEnabled(Features.ONE_UI_8_5)) {
            addStoryData(cursor, item)
        }
        return item
    }

    private fun getBasicMediaItem(cursor: Cursor, fromCoverScreenData: Boolean = false): MediaItem {
        val absPathIndex = cursor.getColumnIndex("__absPath")
        val dateModifiedId = cursor.getColumnIndex("__dateModified")
        val orientationIndex = cursor.getColumnIndex("__orientation")
        val orientationTagIndex = cursor.getColumnIndex("__orientationTag")
        val absIdIndex = cursor.getColumnIndex("__absID")
        val mimeTypeId = cursor.getColumnIndex("__mimeType")
        val smartCropRectIndex = cursor.getColumnIndex("__smartCropRectRatio")
        val sizeIndex = cursor.getColumnIndex("__size")
        val widthIndex = cursor.getColumnIndex("__width")
        val heightIndex = cursor.getColumnIndex("__height")

        val absPath = cursor.getString(absPathIndex)
        val dateModified = cursor.getLong(dateModifiedId)
        val orientation = cursor.getInt(orientationIndex)
        val orientationTag = cursor.getInt(orientationTagIndex)
        val absId = cursor.getLong(absIdIndex)
        val mimeType = cursor.getString(mimeTypeId)
        val smartCropRectRatio = cursor.getString(smartCropRectIndex)
        val size = cursor.getInt(sizeIndex)
        val width = cursor.getInt(widthIndex)
        val height = cursor.getInt(heightIndex)
        // A null path becomes an empty string; the orientation passed here can still be
        // overwritten below.
        val item = MediaItem(absId, absPath ?: "", orientation, dateModified)
        item.mMimeType = mimeType
        // Media type is derived from the stored mime string; for example, image/png gives Image
        // and video/mp4 gives Video.
        item.setMMediaType(getMediaType(item.mMimeType))
        item.mOrientationTag = orientationTag
        item.mLegacySmartCropRect = smartCropRectRatio
        item.mItemSize = size
        item.mWidth = width
        item.mHeight = height
        // Items flagged as video get orientation 0 whatever the column held; this check comes
        // after the media type is set.
        if (item.mIsVideo) {
            item.mOrientation = 0
        }
        // __dateTime is read only for cover screen data, so other cursors need not include that
        // column.
        if (fromCoverScreenData) {
            val dateTimeIndex = cursor.getColumnIndex("__dateTime")
            item.mDateTime = cursor.getLong(dateTimeIndex)
        }
        return item
    }

    private fun getDefaultAlbumItem(albumId: Long, albumName: String): MediaItem {
        val item = getDefaultMediaItem()
        item.mAlbumId = albumId
        item.mAlbumName = albumName
        return item
    }

    /**
     * Placeholder with id 0, an empty path, orientation 0 and date 0, built without any cursor.
     */
    private fun getDefaultMediaItem(): MediaItem {
        return MediaItem(0L, "", 0, 0L)
    }

    private fun getFaceItem(cursor: Cursor): FaceItem {
        val absIdIndex = cursor.getColumnIndex("__absID")
        val absPathIndex = cursor.getColumnIndex("__absPath")
        val facePosIndex = cursor.getColumnIndex("__facePosRatio")
        val facePosRightIndex = cursor.getColumnIndex("__facePosRight")
        val facePosLeftIndex = cursor.getColumnIndex("__facePosLeft")

        val absId = cursor.getLong(absIdIndex)
        val absPath = cursor.getString(absPathIndex)
        val facePos = cursor.getString(facePosIndex)
        val posRight = cursor.getInt(facePosRightIndex)
        val posLeft = cursor.getInt(facePosLeftIndex)
        // The !! on path and face position throws NullPointerException when either column is null,
        // unlike getBasicMediaItem, which substitutes an empty path.
        return FaceItem(absId, absPath!!, facePos!!, posRight, posLeft)
    }

    private fun getMediaType(mimeType: String?): MediaType {
        // A null or empty mime type counts as Image, so only a non-empty type failing the startsWith
        // check becomes Video.
        return if (mimeType == null || TextUtils.isEmpty(mimeType) || mimeType.startsWith("image")) {
            MediaType.Image
        } else {
            // So a type such as audio/mpeg is also reported as Video.
            MediaType.Video
        }
    }

    private fun getVirtualAlbumItem(cursor: Cursor, virtualAlbumId: Int): MediaItem {
        val item = getBasicMediaItem(cursor)
        addVirtualAlbumInfo(item, virtualAlbumId)
        return item
    }

    fun createFaceData(cursor: Cursor): FaceItem {
        return getFaceItem(cursor)
    }

    fun createSimple(cursor: Cursor): MediaItem {
        return build(cursor, false)
    }


    fun createSimpleStory(cursor: Cursor): MediaItem {
        return getAlbumItem(cursor, true)
    }

    fun createVirtualAlbumData(cursor: Cursor, virtualAlbumId: Int): MediaItem {
        return getVirtualAlbumItem(cursor, virtualAlbumId)
    }

    fun createWithDefaultAlbumData(albumId: Long, albumName: String): MediaItem {
        return getDefaultAlbumItem(albumId, albumName)
    }

    fun createWithStoryData(cursor: Cursor): MediaItem {
        return build(cursor, true)
    }

    /**
     * Maps the raw __storyType integer to a StoryType, whereas addStoryType stores the integer
     * itself on the item.
     */
    fun getStoryType(cursor: Cursor): StoryType {
        val columnIndex = cursor.getColumnIndex("__storyType")
        val value = cursor.getInt(columnIndex)
        return StoryType.getTypeByValue(value)
    }
}
