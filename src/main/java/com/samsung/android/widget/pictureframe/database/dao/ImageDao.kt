/*
 * Room data-access interface for MediaTable, whose rows tie a filePath, cloudId, mediaId and
 * burstGroupId to a widget id (wid). Reads and updates are scoped by wid, and within a widget by
 * burstGroupId, filePath or mediaId, so a single update can change several rows that share that
 * key. getAllImageData reads only rows with an empty cloudId, a burstGroupId of -1 and a non-empty
 * filePath.
 */
package com.samsung.android.widget.pictureframe.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.samsung.android.widget.pictureframe.database.entity.CloudIdTuple
import com.samsung.android.widget.pictureframe.database.entity.FilePathTuple
import com.samsung.android.widget.pictureframe.database.entity.Image
import com.samsung.android.widget.pictureframe.database.entity.ImageLogTuple
import com.samsung.android.widget.pictureframe.database.entity.ImageTuple

@Dao
interface ImageDao {
    @Query("DELETE FROM MediaTable")
    fun nukeTable()

    /**
     * With REPLACE, a row that clashes on a key or unique constraint is deleted and the new one is
     * inserted in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(image: List<Image?>?)

    @Query("UPDATE MediaTable SET wid = :newWid WHERE wid = :oldWid")
    fun updateConflictWid(oldWid: Int, newWid: Int)

    @Query("SELECT filePath, burstGroupId FROM MediaTable")
    fun getAllImageLogData(): List<ImageLogTuple>

    /**
     * Room returns the first matching row, or null when the widget has no row in that group.
     */
    @Query("SELECT filePath from MediaTable where wid = :widgetId and burstGroupId = :burstGroupId")
    fun getImageFilePath(widgetId: Int, burstGroupId: Int): FilePathTuple?

    @Query("SELECT filePath from MediaTable where wid = :widgetId ")
    fun getImageFilePaths(widgetId: Int): List<FilePathTuple>

    @Query("SELECT cloudId from MediaTable where wid = :widgetId and burstGroupId = :burstGroupId")
    fun getImageCloudId(widgetId: Int, burstGroupId: Int): CloudIdTuple?

    @Query("SELECT cloudId from MediaTable where wid = :widgetId ")
    fun getImageCloudIds(widgetId: Int): List<CloudIdTuple>

    /**
     * MAX without GROUP BY gives one row, so the list holds only the highest burstGroupId among
     * the widget's rows.
     */
    @Query("SELECT MAX (burstGroupId) as maxBurstGroupId from MediaTable where wid = :widgetId")
    fun getBurstGroupIds(widgetId: Int): List<Int>

    @Query("SELECT burstGroupId from MediaTable where filePath = :filePath AND wid = :widgetId")
    fun getGroupId(widgetId: Int, filePath: String): Int?

    @Query("SELECT wid, filePath, mediaId FROM MediaTable WHERE cloudId = '' AND burstGroupId = -1 AND filePath != ''")
    fun getAllImageData(): List<ImageTuple>

    @Query("SELECT * from MediaTable where wid = :widgetId")
    fun getImage(widgetId: Int): List<Image>?

    @Query("delete from MediaTable where wid = :widgetId")
    fun removeImages(widgetId: Int)

    /**
     * Writes filePath to every row of the widget in group groupId. If no row matches, nothing
     * changes.
     */
    @Query("UPDATE MediaTable SET filePath= :filePath WHERE burstGroupId = :groupId AND wid = :widgetId")
    fun updateFilePath(widgetId: Int, filePath: String, groupId: Int)

    @Query("UPDATE MediaTable SET cloudId= :cloudId WHERE burstGroupId = :groupId AND wid = :widgetId")
    fun updateCloudId(widgetId: Int, cloudId: String, groupId: Int)

    /**
     * Moves rows within the widget that match filePath into groupId. getGroupId reads that value
     * back.
     */
    @Query("UPDATE MediaTable SET burstGroupId = :groupId WHERE filePath = :filePath AND wid = :widgetId")
    fun updateGroupIdFromFilePath(widgetId: Int, filePath: String, groupId: Int)

    @Query("UPDATE MediaTable SET filePath= :filePath WHERE mediaId = :mediaId AND wid = :widgetId")
    fun updateFilePathFromMediaId(widgetId: Int, filePath: String, mediaId: String)
}
