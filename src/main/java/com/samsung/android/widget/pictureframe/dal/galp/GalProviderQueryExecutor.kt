/*
 * Runs a GalProviderFileTable query through the shared QueryExecutor with the table's URI,
 * projection, selection and order. Selection arguments are null because the values are already
 * written into the selection text.
 */
package com.samsung.android.widget.pictureframe.dal.galp

import android.database.Cursor

import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryExecutor

class GalProviderQueryExecutor : QueryExecutor() {

    fun getCursor(table: GalProviderFileTable, tag: String): Cursor? {
        return query(
            table.authorityUri,
            table.projection,
            table.selection,
            null,
            table.orderBy,
            tag
        )
    }
}
