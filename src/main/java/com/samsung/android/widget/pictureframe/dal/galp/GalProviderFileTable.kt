/*
 * Describes a query on the gallery provider's album table. It fixes a projection that renames
 * provider columns to alias names such as __albumID and __absPath, which the media table queries
 * also use, and orders rows by _id ascending. Callers can narrow rows by bucket or folder ids, and
 * each add method joins its clause through andSelection, so several can be combined.
 */
package com.samsung.android.widget.pictureframe.dal.galp

import android.net.Uri

import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryParams
import com.samsung.android.widget.pictureframe.dal.abstraction.table.BaseTable

class GalProviderFileTable(queryParams: QueryParams) : BaseTable(GALLERY_MXALBUM_URI, queryParams) {

    companion object {
        private val GALLERY_MXALBUM_URI = Uri.parse("content://com.sec.android.gallery3d.provider2/mxalbum")
    }

    init {
        setDefaultProjection()
        setDefaultOrder()
    }

    private fun setDefaultProjection() {
        mProjectionArray.add("_id as _mxAlbumID")
        mProjectionArray.add("__bucketID as __albumID")
        mProjectionArray.add("folder_id as folder_id")
        mProjectionArray.add("cover_path as __coverPath")
        mProjectionArray.add("__absPath as __absPath")
        mProjectionArray.add("__Title as __albumName")
        mProjectionArray.add("__albumType as album_type")
        mProjectionArray.add("cover_rect as __coverRect")
    }

    private fun setDefaultOrder() {
        mOrderBy.append("_id ASC")
    }

    /**
     * The ids are inlined as a comma list, e.g. [4, 9] gives "__bucketID IN (4,9)", and an empty
     * array gives "__bucketID IN ()".
     */
    fun addSelectionByBucketId(albumIds: IntArray) {
        andSelection("__bucketID IN ${albumIds.joinToString(separator = ",", prefix = "(", postfix = ")")}")
    }

    fun addSelectionByFolderId(albumId: Long) {
        andSelection("folder_id  = $albumId")
    }

    fun addSelectionByFolderIds(albumIds: IntArray) {
        andSelection("folder_id IN ${albumIds.joinToString(separator = ",", prefix = "(", postfix = ")")}")
    }
}
