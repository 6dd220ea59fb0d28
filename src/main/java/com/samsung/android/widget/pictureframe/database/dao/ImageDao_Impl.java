/*
 * Keeps the images each widget shows in the images table, each row holding a local file path, a
 * cloud id and a burst group id beside the _id key. Each DAO method runs a blocking statement
 * against the RoomDatabase passed in, after asserting it is not inside a suspending transaction.
 * Updates and deletes each reuse one SharedSQLiteStatement, which is bound, executed in its own
 * transaction and released in a finally block. Reads bind a RoomSQLiteQuery and copy the cursor
 * into tuples or Image objects, turning SQL NULL into Java null; they close the cursor and release
 * the query in a finally block. The burst group id links the calls: getGroupId and
 * updateGroupIdFromFilePath tie a file path to a group, and updateFilePath, updateCloudId,
 * getImageFilePath and getImageCloudId select rows by that group within a widget.
 */
package com.samsung.android.widget.pictureframe.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.samsung.android.widget.pictureframe.database.entity.CloudIdTuple;
import com.samsung.android.widget.pictureframe.database.entity.FilePathTuple;
import com.samsung.android.widget.pictureframe.database.entity.Image;
import com.samsung.android.widget.pictureframe.database.entity.ImageLogTuple;
import com.samsung.android.widget.pictureframe.database.entity.ImageTuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked"})
public final class ImageDao_Impl implements ImageDao {
  // Every statement below runs against this database and opens its transactions on it.
  private final RoomDatabase __db;

  // Writes through INSERT OR REPLACE, so an Image carrying an existing _id overwrites that row
  // rather than failing.
  private final EntityInsertionAdapter<Image> __insertionAdapterOfImage;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  private final SharedSQLiteStatement __preparedStmtOfUpdateConflictWid;

  private final SharedSQLiteStatement __preparedStmtOfRemoveImages;

  // Backs updateFilePath; each statement field below backs the write method of the same name.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFilePath;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCloudId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupIdFromFilePath;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFilePathFromMediaId;

  // Sets up the insert adapter and one SharedSQLiteStatement per write; each compiles its SQL when
  // first acquired and is reused while no other caller holds it.
  public ImageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfImage = new EntityInsertionAdapter<Image>(__db) {
      @Override
      public String createQuery() {
        // An Image whose id is still 0 gets NULL for _id, so the database assigns the key.
        return "INSERT OR REPLACE INTO `images` (`widget_id`,`local_filepath`,`cloud_id`,`burst_group_id`,`_id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      // Placeholders follow the column list. The nullable path, cloud id and group id bind as SQL
      // NULL when null, and placeholder 5 gets the raw id for nullif.
      @Override
      public void bind(SupportSQLiteStatement stmt, Image value) {
        stmt.bindLong(1, value.getWidgetId());
        // Either the path or the cloud id can be null in an Image, and a null is stored as NULL
        // rather than as an empty string.
        if (value.getLocalFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocalFilePath());
        }
        if (value.getCloudId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCloudId());
        }
        if (value.getBurstGroupId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getBurstGroupId());
        }
        stmt.bindLong(5, value.getId());
      }
    };
    // Deletes the images of every widget at once, through nukeTable.
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM images";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateConflictWid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE images SET widget_id = ? WHERE widget_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveImages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM images WHERE widget_id = ?";
        return _query;
      }
    };
    // Selects by burst group within one widget, so each row of that group in the widget receives
    // the same path.
    this.__preparedStmtOfUpdateFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE images SET local_filepath = ? WHERE burst_group_id = ? AND widget_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCloudId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE images SET cloud_id = ? WHERE burst_group_id = ? AND widget_id = ?";
        return _query;
      }
    };
    // Ties a file path back to a group: each row of the widget holding that exact path gets the
    // group id.
    this.__preparedStmtOfUpdateGroupIdFromFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE images SET burst_group_id = ? WHERE local_filepath = ? AND widget_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFilePathFromMediaId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The 18 to 19 migration copied media_id into local_filepath, so a row still holding a
        // media id is found by that value there.
        final String _query = "UPDATE images SET local_filepath = ? WHERE local_filepath = ? AND widget_id = ?";
        return _query;
      }
    };
  }

  // No type converters are needed: every value bound or read here is an int or a string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(List<Image> image) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list. A throw on any row ends it unmarked, which rolls back
    // the rows already inserted; an empty list commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfImage.insert(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the outer finally, so the statement is
    // returned for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  // With oldWid 7 and newWid 12, every image row of widget 7 becomes a row of widget 12; rows
  // already under 12 stay as they are.
  @Override
  public void updateConflictWid(int oldWid, int newWid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateConflictWid.acquire();
    // The new id fills the SET placeholder (1) and the old id fills the WHERE placeholder (2).
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newWid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, oldWid);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateConflictWid.release(_stmt);
    }
  }

  @Override
  public List<ImageLogTuple> getAllImageLogData() {
    // Per widget: how many rows hold a local path and how many hold a cloud id (COUNT skips NULL).
    final String _sql = "SELECT widget_id, COUNT(local_filepath) AS localfile_count, COUNT(cloud_id) AS onlinefile_count FROM images GROUP BY widget_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A widget appears here only if it has at least one image row; widgets with none are absent
      // rather than reported with counts 0 and 0.
      final List<ImageLogTuple> _result = new ArrayList<ImageLogTuple>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ImageLogTuple _item;
        final int _tmpWidgetId;
        _tmpWidgetId = _cursor.getInt(0);
        final int _tmpFilePathCount;
        _tmpFilePathCount = _cursor.getInt(1);
        final int _tmpServerIdCount;
        _tmpServerIdCount = _cursor.getInt(2);
        // Example: a widget with two rows holding only a path and one row holding only a cloud id
        // gives a tuple of the widget id, 2 and 1.
        _item = new ImageLogTuple(_tmpWidgetId,_tmpFilePathCount,_tmpServerIdCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FilePathTuple getImageFilePath(int widgetId, int burstGroupId) {
    // If several rows of the widget share the group, the query does not fix which one comes first.
    final String _sql = "SELECT local_filepath AS file_path FROM images WHERE widget_id = ? AND burst_group_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widgetId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, burstGroupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final FilePathTuple _result;
      // Returns null when no row matches. Only the first row is read.
      if(_cursor.moveToFirst()) {
        final String _tmpFilePath;
        // A matched row with a NULL path yields a FilePathTuple holding null, while no match
        // yields null itself, so callers can tell the two apart.
        if (_cursor.isNull(0)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(0);
        }
        _result = new FilePathTuple(_tmpFilePath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FilePathTuple> getImageFilePaths(int widgetId) {
    final String _sql = "SELECT local_filepath AS file_path FROM images WHERE widget_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widgetId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // One tuple per row, NULL paths included, so the list has as many entries as the widget has
      // rows; an unknown widget gives an empty list.
      final List<FilePathTuple> _result = new ArrayList<FilePathTuple>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FilePathTuple _item;
        final String _tmpFilePath;
        if (_cursor.isNull(0)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(0);
        }
        _item = new FilePathTuple(_tmpFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Like getImageFilePath: null when no row matches, and a tuple holding null when the matched row
  // has no cloud id.
  @Override
  public CloudIdTuple getImageCloudId(int widgetId, int burstGroupId) {
    final String _sql = "SELECT cloud_id FROM images WHERE widget_id = ? AND burst_group_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widgetId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, burstGroupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final CloudIdTuple _result;
      if(_cursor.moveToFirst()) {
        final String _tmpCloudId;
        if (_cursor.isNull(0)) {
          _tmpCloudId = null;
        } else {
          _tmpCloudId = _cursor.getString(0);
        }
        _result = new CloudIdTuple(_tmpCloudId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The cloud ids of the widget, one tuple per row, with null for rows that have none.
  @Override
  public List<CloudIdTuple> getImageCloudIds(int widgetId) {
    final String _sql = "SELECT cloud_id FROM images WHERE widget_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widgetId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<CloudIdTuple> _result = new ArrayList<CloudIdTuple>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CloudIdTuple _item;
        final String _tmpCloudId;
        if (_cursor.isNull(0)) {
          _tmpCloudId = null;
        } else {
          _tmpCloudId = _cursor.getString(0);
        }
        _item = new CloudIdTuple(_tmpCloudId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Integer> getBurstGroupIds(int widgetId) {
    // Every group id of the widget, for the burst_group_id IN (...) filter of its media query.
    final String _sql = "SELECT burst_group_id FROM images WHERE widget_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widgetId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // One entry per image row, so a group shared by several rows appears that many times.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _item;
        _item = _cursor.getInt(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns null both when no row of the widget holds that path and when the matched row has no
  // group id, so null alone does not say which.
  @Override
  public Integer getGroupId(int widgetId, String filePath) {
    final String _sql = "SELECT burst_group_id FROM images WHERE local_filepath = ? AND widget_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null filePath binds NULL, and local_filepath = NULL is never true in SQL, so the lookup
    // then returns null.
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, widgetId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Integer rather than int, so that both no match and a NULL group can come back as null.
      final Integer _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ImageTuple> getAllImageData() {
    // One row per widget: its local paths and its cloud ids, each joined by commas.
    final String _sql = "SELECT widget_id, group_concat(local_filepath) AS files_path_list, group_concat(cloud_id) AS server_ids FROM images GROUP BY widget_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Widgets with no image rows do not appear, and each listed widget has exactly one tuple.
      final List<ImageTuple> _result = new ArrayList<ImageTuple>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ImageTuple _item;
        final int _tmpWidgetId;
        _tmpWidgetId = _cursor.getInt(0);
        final String _tmpFilePathList;
        // group_concat skips NULLs and gives NULL when a widget has none, which is read here as
        // null. For example, paths "a.jpg" and "b.jpg" with no cloud ids give "a.jpg,b.jpg" and
        // null, and SQLite does not fix the path order.
        if (_cursor.isNull(1)) {
          _tmpFilePathList = null;
        } else {
          _tmpFilePathList = _cursor.getString(1);
        }
        final String _tmpServerIds;
        if (_cursor.isNull(2)) {
          _tmpServerIds = null;
        } else {
          _tmpServerIds = _cursor.getString(2);
        }
        _item = new ImageTuple(_tmpWidgetId,_tmpFilePathList,_tmpServerIds);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Image> getImage(int widgetId) {
    final String _sql = "SELECT * FROM images WHERE widget_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widgetId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Found by name, since SELECT * leaves column positions to the table; a missing column makes
      // getColumnIndexOrThrow throw.
      final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "widget_id");
      final int _cursorIndexOfLocalFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_filepath");
      final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
      final int _cursorIndexOfBurstGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "burst_group_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Image _item;
        final int _tmpWidgetId;
        _tmpWidgetId = _cursor.getInt(_cursorIndexOfWidgetId);
        final String _tmpLocalFilePath;
        if (_cursor.isNull(_cursorIndexOfLocalFilePath)) {
          _tmpLocalFilePath = null;
        } else {
          _tmpLocalFilePath = _cursor.getString(_cursorIndexOfLocalFilePath);
        }
        final String _tmpCloudId;
        if (_cursor.isNull(_cursorIndexOfCloudId)) {
          _tmpCloudId = null;
        } else {
          _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
        }
        // Read as Integer with an isNull check, so a row with no group keeps null instead of a
        // number.
        final Integer _tmpBurstGroupId;
        if (_cursor.isNull(_cursorIndexOfBurstGroupId)) {
          _tmpBurstGroupId = null;
        } else {
          _tmpBurstGroupId = _cursor.getInt(_cursorIndexOfBurstGroupId);
        }
        _item = new Image(_tmpWidgetId,_tmpLocalFilePath,_tmpCloudId,_tmpBurstGroupId);
        // _id is set after construction so the Image can be passed back to insertAll and replace
        // this same row.
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deletes each image row of the widget; a widget with no rows changes nothing.
  @Override
  public void removeImages(int widgetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveImages.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, widgetId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfRemoveImages.release(_stmt);
    }
  }

  // Binding follows the SQL, not the parameter list: path, then groupId, then widgetId. For
  // example, (4, "/x.jpg", 9) sets the path of each widget 4 row in group 9, and a null path
  // clears it.
  @Override
  public void updateFilePath(int widgetId, String filePath, int groupId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFilePath.acquire();
    int _argIndex = 1;
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, groupId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, widgetId);
    try {
      __db.beginTransaction();
      try {
        // A group with no rows in the widget updates zero rows and reports nothing.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateFilePath.release(_stmt);
    }
  }

  // Same shape as updateFilePath, but for cloud_id: cloudId, groupId and widgetId bind in that
  // order, and a null cloudId clears the column for the group.
  @Override
  public void updateCloudId(int widgetId, String cloudId, int groupId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCloudId.acquire();
    int _argIndex = 1;
    if (cloudId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cloudId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, groupId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, widgetId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateCloudId.release(_stmt);
    }
  }

  // groupId binds first because it fills the SET placeholder. With a null filePath no row matches,
  // since local_filepath = NULL is never true.
  @Override
  public void updateGroupIdFromFilePath(int widgetId, String filePath, int groupId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupIdFromFilePath.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, groupId);
    _argIndex = 2;
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, widgetId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateGroupIdFromFilePath.release(_stmt);
    }
  }

  // Replaces a stored media id with a real path. With mediaId "1234" and filePath "/DCIM/a.jpg",
  // the widget's rows whose local_filepath is "1234" get the path. Matching is on exact text, so a
  // null mediaId matches no row.
  @Override
  public void updateFilePathFromMediaId(int widgetId, String filePath, String mediaId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFilePathFromMediaId.acquire();
    int _argIndex = 1;
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    _argIndex = 2;
    if (mediaId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mediaId);
    }
    _argIndex = 3;
    // Limits the change to one widget; rows of other widgets holding the same media id are left
    // alone.
    _stmt.bindLong(_argIndex, widgetId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateFilePathFromMediaId.release(_stmt);
    }
  }
}
