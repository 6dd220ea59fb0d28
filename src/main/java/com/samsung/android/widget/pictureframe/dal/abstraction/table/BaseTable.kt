/*
 * Holds the parts of a content-provider query against one authority URI. It keeps a projection
 * list, a selection string and an order-by string in mutable builders. Callers fill these, read
 * them back through the projection, selection and orderBy properties, and reset each with its
 * clear method.
 */
package com.samsung.android.widget.pictureframe.dal.abstraction.table

import android.net.Uri

import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryParams

abstract class BaseTable(private val mAuthorityUri: Uri, val mParams: QueryParams) {
    val mProjectionArray: MutableList<String> = ArrayList()
    val mSelectionBuilder = StringBuilder()
    val mOrderBy = StringBuilder()

    val authorityUri: Uri
        get() = mAuthorityUri

    /**
     * Joins conditions with AND; e.g. "a=1" then "b=2" yields "a=1 AND b=2".
     */
    fun andSelection(condition: String) {
        if (mSelectionBuilder.isEmpty()) {
            mSelectionBuilder.append(condition)
        } else {
            mSelectionBuilder.append(" AND ").append(condition)
        }
    }

    val orderBy: String
        get() = mOrderBy.toString()

    fun clearOrderBy() {
        mOrderBy.clear()
    }

    fun clearProjection() {
        mProjectionArray.clear()
    }

    fun clearSelection() {
        mSelectionBuilder.clear()
    }

    val projection: Array<String>
        get() = mProjectionArray.toTypedArray<String>()

    val selection: String
        get() = mSelectionBuilder.toString()
}
