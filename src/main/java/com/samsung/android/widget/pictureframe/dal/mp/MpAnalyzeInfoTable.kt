/*
 * Builds a query on the analyze_info table that returns the smart crop ratio for each media id in
 * the params' mediaIdsExtra. The id list is formatted once at construction and becomes the whole
 * selection.
 */
package com.samsung.android.widget.pictureframe.dal.mp

import android.net.Uri

import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryParams
import com.samsung.android.widget.pictureframe.dal.abstraction.table.BaseTable

class MpAnalyzeInfoTable(queryParams: QueryParams) : BaseTable(AUTHORITY_URI_ANALYZE, queryParams) {

    companion object {
        private val AUTHORITY_URI_ANALYZE = Uri.parse("content://secmedia/cmh/analyze_info")
    }

    init {
        setDefaultProjection()
        setDefaultSelection()
    }

    private fun setDefaultProjection() {
        mProjectionArray.add("sec_media_id as __absID")
        mProjectionArray.add("total_smartcrop_ratio as __totalSmartCropRatio")
    }

    private fun setDefaultSelection() {
        val mediaIds = getMediaIdsFormatted(mParams.mediaIdsExtra)
        mSelectionBuilder.append("sec_media_id in $mediaIds")
    }

    /**
     * Turns the ids into a parenthesized comma list, e.g. [3, 9] gives "(3,9)". Both null and an
     * empty array give "()", so the selection then reads "sec_media_id in ()".
     */
    private fun getMediaIdsFormatted(mediaIds: LongArray?): String {
        var idsStringBuilder: StringBuilder? = null
        mediaIds?.let {
            idsStringBuilder = StringBuilder()
            idsStringBuilder!!.append("(")
            it.forEachIndexed { index, mediaId ->
                if (index + 1 > 1) idsStringBuilder!!.append(",")
                idsStringBuilder!!.append(mediaId.toString())
            }
            idsStringBuilder!!.append(")")
        }
        return if (idsStringBuilder?.toString().isNullOrBlank()) "()" else idsStringBuilder?.toString().toString()
    }
}
