/*
 * Runs content resolver queries through the application context, logging the tagged selection and
 * turning SQLite and security failures into a null cursor. The public query takes its context from
 * AppResources, defaults the selection arguments, sort order and tag, and then delegates to the
 * private overload.
 */
package com.samsung.android.widget.pictureframe.dal.abstraction.query

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri

import com.samsung.android.widget.pictureframe.util.AppResources
import com.samsung.android.widget.pictureframe.util.Log

abstract class QueryExecutor {
    /**
     * Takes the runtime subclass's simple name, so each concrete executor logs under its own tag.
     */
    val TAG: String = this@QueryExecutor.javaClass.simpleName

    private val context: Context
        get() = AppResources.appContext

    fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String?>? = null, sortOrder: String? = null, tag: String = "tag"): Cursor? {
        return query(this.context, uri, projection, selection, selectionArgs, sortOrder, tag)
    }

    private fun query(context: Context, uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String?>?, sortOrder: String?, tag: String): Cursor? {
        Log.i(this.TAG, "query: {" + tag + "} -> " + selection)
        try {
            System.currentTimeMillis()
            // The trailing null is the cancellation signal; a null cursor is logged and still
            // returned to the caller.
            val cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, sortOrder, null)
            if (cursor == null) {
                Log.e(this.TAG, "query " + tag + " failed. null cursor for :: " + selection)
            }
            return cursor
        } catch (e: SQLiteException) {
            Log.e(this.TAG, "query $tag failed ", e)
        } catch (e: SecurityException) {
            Log.e(this.TAG, "query: " + tag + " -> " + selection)
        }
        // Reached only after a SQLiteException or SecurityException; any other exception
        // propagates to the caller.
        return null
    }
}
