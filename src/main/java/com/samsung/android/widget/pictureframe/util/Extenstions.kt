/*
 * Reads an Int by column name, and a missing column throws IllegalArgumentException.
 */
package com.samsung.android.widget.pictureframe.util

import android.database.Cursor

fun Cursor.getInt(columnName: String): Int {
    return getInt(getColumnIndexOrThrow(columnName))
}
