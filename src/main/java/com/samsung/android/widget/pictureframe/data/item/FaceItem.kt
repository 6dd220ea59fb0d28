/*
 * Holds one face record for a file, with its id, path, ratio string and right and left positions,
 * as an immutable value with field-by-field equality, hashing and text output.
 */
package com.samsung.android.widget.pictureframe.data.item

class FaceItem(
    val mFileId: Long,
    val mFilePath: String,
    val mPosRatio: String,
    val mPosRight: Int,
    val mPosLeft: Int
) {
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("FaceItem(mFileId=").append(this.mFileId)
            .append(", mFilePath=").append(this.mFilePath)
            .append(", mPosRatio=").append(this.mPosRatio)
            .append(", mPosRight=").append(this.mPosRight)
            .append(", mPosLeft=").append(this.mPosLeft)
            .append(")")
        return sb.toString()
    }

    override fun hashCode(): Int {
        // Combines the five fields in declaration order with the usual 31 multiplier, so items
        // that are equal also share a hash.
        return (((((((this.mFileId.hashCode() * 31) + this.mFilePath.hashCode()) * 31) + this.mPosRatio.hashCode()) * 31) + Integer.valueOf(this.mPosRight).hashCode())
                * 31) + Integer.valueOf(this.mPosLeft).hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is FaceItem) {
            return false
        }
        // All five fields must match, and the strings compare by content.
        return this.mFileId == other.mFileId && this.mFilePath == other.mFilePath && this.mPosRatio == other.mPosRatio && this.mPosRight == other.mPosRight && this.mPosLeft == other.mPosLeft
    }
}
