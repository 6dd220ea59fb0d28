/*
 * Stores and reads per-widget size records (a size type plus minimum and maximum width and height)
 * in the widgetSize table of a Room database. The constructor prepares three reusable statements:
 * an insert-or-replace, a delete by widget id, and a delete of every row. The write methods run
 * their statement inside a transaction. getWidgetSize runs a one-parameter SELECT and maps the
 * first row into a WidgetSize. Every public database method first asserts it is not called inside
 * a suspending transaction.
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

import com.samsung.android.widget.pictureframe.database.entity.WidgetSize;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WidgetSizeDao_Impl implements WidgetSizeDao {
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so adding a row that conflicts with an existing one replaces that row
  // instead of failing.
  private final EntityInsertionAdapter<WidgetSize> __insertionAdapterOfWidgetSize;

  // Shared statements are compiled once and handed out through acquire and release, so every
  // acquire needs a matching release.
  private final SharedSQLiteStatement __preparedStmtOfRemoveWidgetSize;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public WidgetSizeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWidgetSize = new EntityInsertionAdapter<WidgetSize>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `widgetSize` (`widget_id`,`sizeType`,`minWidth`,`minHeight`,`maxWidth`,`maxHeight`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WidgetSize value) {
        // Bind positions 1 to 6 must follow the column order in createQuery; reordering either one
        // alone writes values into the wrong columns.
        stmt.bindLong(1, value.getWidgetId());
        stmt.bindLong(2, value.getSizeType());
        stmt.bindLong(3, value.getMinWidth());
        stmt.bindLong(4, value.getMinHeight());
        stmt.bindLong(5, value.getMaxWidth());
        stmt.bindLong(6, value.getMaxHeight());
      }
    };
    this.__preparedStmtOfRemoveWidgetSize = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM widgetSize WHERE widget_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM widgetSize";
        return _query;
      }
    };
  }

  // No type converters are required because every column is bound and read as a plain integer.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void addWidgetSize(final WidgetSize widgetSize) {
    // If insert throws, setTransactionSuccessful is skipped, so endTransaction in the finally
    // block rolls the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWidgetSize.insert(widgetSize);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public WidgetSize getWidgetSize(final int widgetId) {
    final String _sql = "SELECT * FROM widgetSize WHERE widget_id = ?";
    // Takes a pooled query with room for one argument; the finally block releases it so the pool
    // entry can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widgetId);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal and returns a cursor that must be closed below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before any row is read, and a missing column
      // throws instead of yielding a bad index.
      final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "widget_id");
      final int _cursorIndexOfSizeType = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeType");
      final int _cursorIndexOfMinWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "minWidth");
      final int _cursorIndexOfMinHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "minHeight");
      final int _cursorIndexOfMaxWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxWidth");
      final int _cursorIndexOfMaxHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "maxHeight");
      final WidgetSize _result;
      // Only the first row is read. For example, getWidgetSize(7) with no matching row returns
      // null, so callers must handle a missing size.
      if(_cursor.moveToFirst()) {
        final int _tmpWidgetId;
        _tmpWidgetId = _cursor.getInt(_cursorIndexOfWidgetId);
        final int _tmpSizeType;
        _tmpSizeType = _cursor.getInt(_cursorIndexOfSizeType);
        final int _tmpMinWidth;
        _tmpMinWidth = _cursor.getInt(_cursorIndexOfMinWidth);
        final int _tmpMinHeight;
        _tmpMinHeight = _cursor.getInt(_cursorIndexOfMinHeight);
        final int _tmpMaxWidth;
        _tmpMaxWidth = _cursor.getInt(_cursorIndexOfMaxWidth);
        final int _tmpMaxHeight;
        _tmpMaxHeight = _cursor.getInt(_cursorIndexOfMaxHeight);
        _result = new WidgetSize(_tmpWidgetId,_tmpSizeType,_tmpMinWidth,_tmpMinHeight,_tmpMaxWidth,_tmpMaxHeight);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired outside the transaction and released in the outer finally, so it
    // goes back to the pool even if the delete or the commit fails.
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

  @Override
  public void removeWidgetSize(final int widgetId) {
    __db.assertNotSuspendingTransaction();
    // The widget id is bound before the transaction starts; a widget id with no row deletes
    // nothing and does not throw.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveWidgetSize.acquire();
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
      __preparedStmtOfRemoveWidgetSize.release(_stmt);
    }
  }
}
