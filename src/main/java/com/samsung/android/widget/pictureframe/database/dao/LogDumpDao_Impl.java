/*
 * Writes and reads log rows in the logDump table through Room. The constructor builds the insert
 * adapter and the delete statement once. insert and removeLogsByDate each run in their own
 * transaction. getAllLog maps every row back into a LogDump. The shared delete statement is
 * borrowed for a single call and has to be released afterwards, which removeLogsByDate does in a
 * finally block.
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

import com.samsung.android.widget.pictureframe.database.entity.LogDump;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked"})
public final class LogDumpDao_Impl implements LogDumpDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LogDump> __insertionAdapterOfLogDump;

  // A compiled DELETE that is reused across calls while no other call holds it, so each call binds
  // its own cutoff.
  private final SharedSQLiteStatement __preparedStmtOfRemoveLogsByDate;

  public LogDumpDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogDump = new EntityInsertionAdapter<LogDump>(__db) {
      @Override
      public String createQuery() {
        // A LogDump whose id is still 0 gets NULL for _id, so the database assigns the key.
        return "INSERT OR ABORT INTO `logDump` (`timestamp`,`type`,`log`,`_id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogDump value) {
        stmt.bindLong(1, value.getTimestamp());
        stmt.bindLong(2, value.getType());
        stmt.bindString(3, value.getLog());
        // Any nonzero id is written as given. An id that is already stored makes INSERT OR ABORT
        // throw.
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfRemoveLogsByDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM logDump WHERE timestamp < ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(LogDump logDump) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLogDump.insert(logDump);
      // If this line is never reached, the endTransaction in finally rolls back, so a failed
      // insert leaves no row.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeLogsByDate(long before) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveLogsByDate.acquire();
    int _argIndex = 1;
    // Only rows strictly older than the cutoff are deleted: with before = 1000, a row at 999 goes
    // and a row at 1000 stays.
    _stmt.bindLong(_argIndex, before);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released in the outer finally, so the statement is handed back even when the delete or the
      // transaction throws.
      __preparedStmtOfRemoveLogsByDate.release(_stmt);
    }
  }

  @Override
  public List<LogDump> getAllLog() {
    // There is no ORDER BY, so rows arrive in whatever order SQLite returns them.
    final String _sql = "SELECT * FROM logDump";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by name once, before the loop, and a missing column throws rather
      // than reading the wrong field.
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLog = CursorUtil.getColumnIndexOrThrow(_cursor, "log");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<LogDump> _result = new ArrayList<LogDump>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LogDump _item;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpLog;
        _tmpLog = _cursor.getString(_cursorIndexOfLog);
        _item = new LogDump(_tmpTimestamp,_tmpType,_tmpLog);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        // The id is not a constructor parameter, so it is set after the item is built.
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
