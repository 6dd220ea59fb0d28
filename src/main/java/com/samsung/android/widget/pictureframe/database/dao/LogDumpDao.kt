/*
 * Room access to LOG_DUMP_DESCRIPT. removeLogsByDate drops only rows whose timestamp is strictly
 * below the cutoff.
 */
package com.samsung.android.widget.pictureframe.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.samsung.android.widget.pictureframe.database.entity.LogDump

@Dao
interface LogDumpDao {
    @Insert
    fun insert(logDump: LogDump?)

    @Query("delete from LOG_DUMP_DESCRIPT where timestamp < :before")
    fun removeLogsByDate(before: Long)

    @Query("select * from LOG_DUMP_DESCRIPT")
    fun getAllLog(): List<LogDump>
}
