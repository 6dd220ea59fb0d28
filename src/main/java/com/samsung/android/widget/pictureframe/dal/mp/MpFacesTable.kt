/*
 * Builds a query on the faces table that returns the file path and face position ratios for media
 * rows. It sets no default selection or order, so callers add the media id filter themselves.
 */
package com.samsung.android.widget.pictureframe.dal.mp

import android.net.Uri

import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryParams
import com.samsung.android.widget.pictureframe.dal.abstraction.table.BaseTable

class MpFacesTable(queryParams: QueryParams) : BaseTable(AUTHORITY_URI_FACES, queryParams) {

    companion object {
        private val AUTHORITY_URI_FACES = Uri.parse("content://secmedia/cmh/faces")
    }

    init {
        setDefaultProjection()
    }

    private fun setDefaultProjection() {
        mProjectionArray.add("sec_media_id as __absID")
        mProjectionArray.add("data as __absPath")
        mProjectionArray.add("pos_ratio as __facePosRatio")
        mProjectionArray.add("pos_right as __facePosRight")
        mProjectionArray.add("pos_left as __facePosLeft")
    }

    /**
     * Writes straight into the selection builder without an AND, so on a fresh table it forms the
     * whole selection.
     */
    fun addSelectionForFaceData(fileIds: Long) {
        mSelectionBuilder.append("sec_media_id = $fileIds")
    }
}
