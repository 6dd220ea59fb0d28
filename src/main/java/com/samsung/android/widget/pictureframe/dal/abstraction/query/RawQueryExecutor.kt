/*
 * Adds raw SQL access on top of QueryExecutor: subclasses supply rawQuery for both Query objects
 * and strings, and they build a URI from SQL text. The getCursor overloads wrap rawQuery so that
 * any exception is logged at debug level and yields null.
 */
package com.samsung.android.widget.pictureframe.dal.abstraction.query

import android.database.Cursor
import android.net.Uri

import com.samsung.android.widget.pictureframe.util.Log

abstract class RawQueryExecutor : QueryExecutor() {
    abstract fun rawQuery(query: Query, tag: String): Cursor?

    fun getCursor(query: Query, tag: String): Cursor? {
        try {
            return rawQuery(query, tag)
        } catch (e: Exception) {
            Log.d(super.TAG, "getCursor failed : " + e.message)
        }
        return null
    }

    abstract fun getRawQueryUri(query: String): Uri

    fun rawQueryUri(query: Query): Uri {
        // Renders the Query to SQL text before the subclass builds the URI.
        return getRawQueryUri(query.buildSql())
    }

    abstract fun rawQuery(query: String, tag: String): Cursor?

    fun getCursor(query: String, tag: String): Cursor? {
        try {
            return rawQuery(query, tag)
        } catch (e: Exception) {
            Log.d(super.TAG, "getCursor failed : " + e.message)
        }
        return null
    }
}
