/*
 * Runs the inherited query with a table's URI, projection, selection, sort order and a tag,
 * passing null selection arguments.
 */
package com.samsung.android.widget.pictureframe.dal.mp

import android.database.Cursor

import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryExecutor
import com.samsung.android.widget.pictureframe.dal.abstraction.table.BaseTable

class SecMpQueryExecutor : QueryExecutor() {
    fun getCursor(table: BaseTable, tag: String): Cursor? {
        return query(table.authorityUri, table.projection, table.selection, null, table.orderBy, tag)
    }
}
