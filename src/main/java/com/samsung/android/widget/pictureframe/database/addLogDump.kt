package com.samsung.android.widget.pictureframe.database

import com.samsung.android.widget.pictureframe.database.entity.LogDump

fun addLogDump(type: Int, log: String) {
    val dump =
        LogDump(type = type, log = log)
    LocalDbHelper.insertLogDump(dump)
    // Runs after the insert, so removeLogDump also sees the new entry.
    LocalDbUtils.removeLogDump()
}
