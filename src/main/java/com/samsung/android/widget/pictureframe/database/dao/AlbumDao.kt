/*
 * Room data-access interface for AlbumTable, where each row links an albumId to a widget id (wid).
 * Every method is a plain blocking call, and the per-widget lookups are all filtered by wid.
 */
package com.samsung.android.widget.pictureframe.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.samsung.android.widget.pictureframe.database.entity.Album
import com.samsung.android.widget.pictureframe.database.entity.AlbumIdTuple
import com.samsung.android.widget.pictureframe.database.entity.AlbumTuple

@Dao
interface AlbumDao {
    @Query("DELETE FROM AlbumTable")
    fun nukeTable()

    /**
     * REPLACE deletes any existing row that clashes on a key or unique constraint and then inserts
     * the new one, so re-inserting an album overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(album: List<Album?>?)

    @Query("UPDATE AlbumTable SET wid = :newWid WHERE wid = :oldWid")
    fun updateConflictWid(oldWid: Int, newWid: Int)

    /**
     * Only albumId >= 0 is returned here, and getVirtualAlbumIds takes albumId < 0, so each row of
     * a widget falls into exactly one of the two lists.
     */
    @Query("SELECT albumId FROM AlbumTable WHERE wid = :widgetId AND albumId >= 0")
    fun getAlbumIds(widgetId: Int): List<AlbumIdTuple>

    @Query("SELECT albumId FROM AlbumTable WHERE wid = :widgetId AND albumId < 0")
    fun getVirtualAlbumIds(widgetId: Int): List<AlbumIdTuple>

    @Query("SELECT * FROM AlbumTable WHERE wid = :widgetId")
    fun getAlbum(widgetId: Int): List<Album>?

    @Query("SELECT albumId, orientation FROM AlbumTable")
    fun getAllAlbumData(): List<AlbumTuple>

    @Query("delete from AlbumTable where wid = :widgetId")
    fun removeAlbums(widgetId: Int)

    @Query("delete from AlbumTable where wid = :widgetId and albumId = :albumId")
    fun deleteAlbumId(widgetId: Int, albumId: Int)
}
