/*
 * Describes one media file. Its id, path, orientation and modification time are set at
 * construction, while size, album, story, crop and face data are filled in later through mutable
 * fields and setters. Only the four constructor values take part in equality, hashing and text
 * output, so filling later fields never changes how items compare.
 */
package com.samsung.android.widget.pictureframe.data.item

import android.net.Uri

class MediaItem(
    val mFileId: Long,
    val mFilePath: String,
    var mOrientation: Int,
    val mDateModified: Long
) {
    /**
     * Readable anywhere but written only through setFaceData, which FaceDataHelper calls with the
     * database lookup.
     */
    var mFacePosRatio: String? = null
        private set
    var mDateTime: Long = 0
    val mCoverRectRatio: String? = null
    var mStorySmartCropRect: String? = null
    var mCustomCoverPath: String? = null
    var mLegacySmartCropRect: String? = null
    val mStoryFavorite = false
    private var mStoryStartTime: Long = -1
    private var mStoryScore: Int = -1
    var mWidth: Int = 0
    var mHeight: Int = 0
    var mAlbumId: Long? = null
    var mAlbumName: String? = null
    var mIsMergedAlbum: Boolean = false
    private var mMediaId: Int? = null
    var mBucketIds: String? = null
    var mCloudId: String? = null
    var mGroupId: Int? = null
    private var mMediaType: MediaType = MediaType.Unsupported
    var mItemSize: Int = 0
    var mStoryType: Int = -1
    var mOrientationTag: Int = 0
    var mMimeType: String? = null
    val mVideoStartTime: Long = 0

    private fun getFileUri(): Uri {
        return Uri.parse(getFileStringUri())
    }

    fun getFileStringUri(): String {
        return "content://secmedia/images/media/" + mFileId
    }

    val mIsVideo: Boolean
        get() = MediaType.Video == mMediaType

    val mUri: Uri
        get() = getFileUri()

    fun hasCropInfo(): Boolean {
        // Either crop source counts, and the caller decides which one to use.
        return mStorySmartCropRect != null || mLegacySmartCropRect != null
    }

    fun hasFaceData(): Boolean {
        // Null and the empty string both mean no face data, so setFaceData("") still reports none.
        return mFacePosRatio != null && mFacePosRatio != ""
    }

    fun isHeif(): Boolean {
        return "image/heic" == mMimeType || "image/heif" == mMimeType
    }

    val isLandscapePhoto: Boolean
        get() {
            // Rotations of 90 or 270 degrees swap width and height; 0, 180 or any other value
            // reads as not landscape.
            return mOrientation == 90 || mOrientation == 270
        }

    fun setMMediaId(mMediaId: Int?) {
        this.mMediaId = mMediaId
    }

    fun setMMediaType(mMediaType: MediaType) {
        this.mMediaType = mMediaType
    }

    fun setFaceData(facePos: String) {
        this.mFacePosRatio = facePos
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("MediaItem(mFileId=").append(this.mFileId)
            .append(", mFilePath=").append(this.mFilePath)
            .append(", mOrientation=").append(this.mOrientation)
            .append(", mDateModified=").append(this.mDateModified)
            .append(")")
        return sb.toString()
    }


    override fun hashCode(): Int {
        // Hashes only the four constructor values with multiplier 31, matching equals below.
        return (((((this.mFileId.hashCode() * 31) + this.mFilePath.hashCode()) * 31) + Integer.valueOf(
            this.mOrientation
        ).hashCode()) * 31) + this.mDateModified.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MediaItem) {
            return false
        }
        return this.mFileId == other.mFileId && this.mFilePath == other.mFilePath && this.mOrientation == other.mOrientation && this.mDateModified == other.mDateModified
    }
}
