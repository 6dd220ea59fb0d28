/*
 * Stores which albums each widget shows in the albums table, keyed by widget_id, album_id and
 * album_type, and runs each read and write against the RoomDatabase passed in. Each write other
 * than insertAll reuses one prepared SharedSQLiteStatement: it acquires the statement, binds the
 * arguments, executes it inside a transaction and releases it in a finally block so it can be
 * handed out again. Reads acquire a RoomSQLiteQuery and map the cursor rows to tuples or Album
 * objects. They close the cursor and release the query even when mapping throws. Each DAO method
 * first asserts it is not inside a suspending transaction, so these are blocking calls.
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

import com.samsung.android.widget.pictureframe.database.entity.Album;
import com.samsung.android.widget.pictureframe.database.entity.AlbumIdTuple;
import com.samsung.android.widget.pictureframe.database.entity.AlbumTuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked"})
public final class AlbumDao_Impl implements AlbumDao {
  // All statements below run against this database and open their transactions on it.
  private final RoomDatabase __db;

  // Writes through the INSERT OR REPLACE text below, so a row clashing with a stored one on a
  // primary or unique key replaces it.
  private final EntityInsertionAdapter<Album> __insertionAdapterOfAlbum;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  private final SharedSQLiteStatement __preparedStmtOfUpdateConflictWid;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAlbums;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAlbumId;

  // Builds the insert adapter and one SharedSQLiteStatement per write; each compiles its SQL when
  // first acquired and is reused while no other caller holds it.
  public AlbumDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAlbum = new EntityInsertionAdapter<Album>(__db) {
      @Override
      public String createQuery() {
        // An Album whose id is still 0 gets NULL for _id, so the database assigns the key.
        return "INSERT OR REPLACE INTO `albums` (`widget_id`,`album_id`,`album_type`,`_id`) VALUES (?,?,?,nullif(?, 0))";
      }

      // Placeholders follow the column list: widget_id, album_id, album_type, then the raw id that
      // nullif checks.
      @Override
      public void bind(SupportSQLiteStatement stmt, Album value) {
        stmt.bindLong(1, value.getWidgetId());
        stmt.bindLong(2, value.getAlbumId());
        stmt.bindLong(3, value.getAlbumType());
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM albums";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateConflictWid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE albums SET widget_id = ? WHERE widget_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAlbums = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM albums WHERE widget_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAlbumId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM albums WHERE widget_id = ? AND album_id = ?";
        return _query;
      }
    };
  }

  // No type converters are needed, since every value bound or read here is an int or a string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(List<Album> album) {
    // The whole list goes in one transaction. If one row throws, endTransaction runs without
    // setTransactionSuccessful and the rows already written roll back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlbum.insert(album);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    // Acquired outside the transaction and released in the outer finally, so the statement goes
    // back for reuse even when the delete or the commit throws.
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

  // Moves the album rows of oldWid to newWid: with oldWid 7 and newWid 12, each row with widget_id
  // 7 gets 12, while rows already under 12 are not touched.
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
  public List<AlbumIdTuple> getAlbumIds(int widgetId) {
    // album_type 0 marks a local album (LocalDbUtils.saveAlbumId); virtual albums have type 1.
    final String _sql = "SELECT album_id FROM albums WHERE widget_id = ? AND album_type = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widgetId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A widget with no local albums gives an empty list, not null.
      final List<AlbumIdTuple> _result = new ArrayList<AlbumIdTuple>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AlbumIdTuple _item;
        final int _tmpAlbumId;
        // Read by position, since album_id is the only column selected.
        _tmpAlbumId = _cursor.getInt(0);
        _item = new AlbumIdTuple(_tmpAlbumId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Mirror of getAlbumIds for the album_type 1 rows.
  @Override
  public List<AlbumIdTuple> getVirtualAlbumIds(int widgetId) {
    final String _sql = "SELECT album_id FROM albums WHERE widget_id = ? AND album_type = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widgetId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<AlbumIdTuple> _result = new ArrayList<AlbumIdTuple>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AlbumIdTuple _item;
        final int _tmpAlbumId;
        _tmpAlbumId = _cursor.getInt(0);
        _item = new AlbumIdTuple(_tmpAlbumId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Album> getAlbum(int widgetId) {
    final String _sql = "SELECT * FROM albums WHERE widget_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widgetId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name because SELECT * leaves their positions to the table definition;
      // a missing column makes getColumnIndexOrThrow throw.
      final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "widget_id");
      final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "album_id");
      final int _cursorIndexOfAlbumType = CursorUtil.getColumnIndexOrThrow(_cursor, "album_type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Album> _result = new ArrayList<Album>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Album _item;
        final int _tmpWidgetId;
        _tmpWidgetId = _cursor.getInt(_cursorIndexOfWidgetId);
        final int _tmpAlbumId;
        _tmpAlbumId = _cursor.getInt(_cursorIndexOfAlbumId);
        final int _tmpAlbumType;
        _tmpAlbumType = _cursor.getInt(_cursorIndexOfAlbumType);
        // The constructor takes no _id, so it is set from the row afterwards. Without setId the
        // Album would keep id 0, and passing it back to insertAll would get a fresh key through
        // nullif instead of naming this row.
        _item = new Album(_tmpWidgetId,_tmpAlbumId,_tmpAlbumType);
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

  @Override
  public List<AlbumTuple> getAllAlbumData() {
    // One row per widget and album type, the album ids joined by commas without spaces (read back
    // by TypeConverter.parseIntList).
    final String _sql = "SELECT widget_id, group_concat(album_id) AS album_ids, album_type FROM albums GROUP BY widget_id, album_type";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<AlbumTuple> _result = new ArrayList<AlbumTuple>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AlbumTuple _item;
        final int _tmpWidgetId;
        _tmpWidgetId = _cursor.getInt(0);
        final String _tmpAlbumIds;
        // SQLite does not fix the order of ids within one group_concat. Rows (3, 10, 0) and (3,
        // 11, 0) give one tuple for widget 3 with "10,11" or "11,10" and type 0.
        _tmpAlbumIds = _cursor.getString(1);
        final int _tmpAlbumType;
        _tmpAlbumType = _cursor.getInt(2);
        _item = new AlbumTuple(_tmpWidgetId,_tmpAlbumIds,_tmpAlbumType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void removeAlbums(int widgetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAlbums.acquire();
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
      __preparedStmtOfRemoveAlbums.release(_stmt);
    }
  }

  // Removes one album from one widget whatever its album_type. For (5, 42), the other albums of
  // widget 5 and album 42 on other widgets stay.
  @Override
  public void deleteAlbumId(int widgetId, int albumId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAlbumId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, widgetId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, albumId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAlbumId.release(_stmt);
    }
  }
}
