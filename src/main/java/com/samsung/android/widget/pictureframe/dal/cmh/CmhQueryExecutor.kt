/*
 * Sends SQL to the com.samsung.cmh provider by putting it into a rawquery URI. It then calls the
 * inherited query with the SQL as selection and the caller's tag.
 */
package com.samsung.android.widget.pictureframe.dal.cmh

import android.database.Cursor
import android.net.Uri

import com.samsung.android.widget.pictureframe.dal.abstraction.query.Query
import com.samsung.android.widget.pictureframe.dal.abstraction.query.RawQueryExecutor

/* Executes raw queries through the CMH content provider */
class CmhQueryExecutor : RawQueryExecutor() {
    override fun getRawQueryUri(query: String): Uri {
        return Uri.parse("content://com.samsung.cmh").buildUpon().appendPath("rawquery")
            .appendQueryParameter("rawquery", query).build()
    }

    override fun rawQuery(query: String, tag: String): Cursor? {
        return query(this.getRawQueryUri(query), null, query, null, null, tag)
    }

    override fun rawQuery(query: Query, tag: String): Cursor? {
        return query(this.rawQueryUri(query), null, query.buildSql(), null, null, tag)
    }
}
