/*
 * Stores and reads the widgets table for WidgetDao, one row per widget_id holding nine integer
 * settings. Each read takes a pooled RoomSQLiteQuery and binds any arguments. It turns cursor rows
 * into Widget objects, plain ids or one-field tuples, then closes the cursor and releases the
 * query in a finally block whether or not mapping fails. Writes go through an insertion adapter,
 * an update adapter or one of four reused fixed-SQL statements. Each write call runs in its own
 * transaction, which commits only when the statement finishes without throwing. Single-row lookups
 * return null rather than throwing when nothing matches.
 */
package com.samsung.android.widget.pictureframe.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.samsung.android.widget.pictureframe.database.entity.Widget;
import com.samsung.android.widget.pictureframe.database.entity.WidgetIdTuple;
import com.samsung.android.widget.pictureframe.database.entity.WidgetTypeTuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WidgetDao_Impl implements WidgetDao {
  // Database handle shared by every adapter and statement; all transactions below run on it.
  private final RoomDatabase __db;

  // Backs addWidget and addAllWidgets; its INSERT OR REPLACE makes an insert with a conflicting
  // key overwrite the stored row instead of failing.
  private final EntityInsertionAdapter<Widget> __insertionAdapterOfWidget;

  // Backs update, the only path here that rewrites all nine columns of an existing row in one
  // call.
  private final EntityDeletionOrUpdateAdapter<Widget> __updateAdapterOfWidget;

  // Each shared statement holds one fixed SQL text. A caller binds arguments after acquire and
  // must release it in a finally block so the next caller can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfRemoveWidget;

  private final SharedSQLiteStatement __preparedStmtOfUpdateConflictWid;

  private final SharedSQLiteStatement __preparedStmtOfMigrateCoverWidget;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  // Adapters and statements are built once per DAO and reused for its lifetime.
  public WidgetDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWidget = new EntityInsertionAdapter<Widget>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `widgets` (`widget_id`,`type`,`widget_type`,`background_shape`,`background_enable`,`scale_type`,`background_color`,`background_alpha`,`album_count`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      // Binding order follows the INSERT column list, from widget_id first to album_count ninth; a
      // change to either list must be made to the other.
      @Override
      public void bind(SupportSQLiteStatement stmt, Widget value) {
        stmt.bindLong(1, value.getWidgetId());
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getWidgetType());
        stmt.bindLong(4, value.getBgShape());
        stmt.bindLong(5, value.getBgEnable());
        stmt.bindLong(6, value.getScaleType());
        stmt.bindLong(7, value.getBgColor());
        stmt.bindLong(8, value.getBgAlpha());
        stmt.bindLong(9, value.getAlbumCount());
      }
    };
    this.__updateAdapterOfWidget = new EntityDeletionOrUpdateAdapter<Widget>(__db) {
      @Override
      public String createQuery() {
        // widget_id appears in both SET and WHERE and is bound from the same getter, so an update
        // can never change a row's key, and a Widget whose id is not stored updates nothing. OR
        // ABORT makes a constraint violation fail the statement with an exception.
        return "UPDATE OR ABORT `widgets` SET `widget_id` = ?,`type` = ?,`widget_type` = ?,`background_shape` = ?,`background_enable` = ?,`scale_type` = ?,`background_color` = ?,`background_alpha` = ?,`album_count` = ? WHERE `widget_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Widget value) {
        stmt.bindLong(1, value.getWidgetId());
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getWidgetType());
        stmt.bindLong(4, value.getBgShape());
        stmt.bindLong(5, value.getBgEnable());
        stmt.bindLong(6, value.getScaleType());
        stmt.bindLong(7, value.getBgColor());
        stmt.bindLong(8, value.getBgAlpha());
        stmt.bindLong(9, value.getAlbumCount());
        // The tenth placeholder feeds the WHERE clause, matching the row by the Widget's own id.
        stmt.bindLong(10, value.getWidgetId());
      }
    };
    this.__preparedStmtOfRemoveWidget = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM widgets WHERE widget_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateConflictWid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE widgets SET widget_id = ? WHERE widget_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMigrateCoverWidget = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE widgets SET type = ?, widget_type = ? WHERE widget_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM widgets";
        return _query;
      }
    };
  }

  // No type converters are needed, since every column is an integer bound and read with plain long
  // and int calls.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Inserts the whole list in one transaction, so an exception on any element leaves none of the
  // list stored.
  @Override
  public void addAllWidgets(List<Widget> widgetsList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWidget.insert(widgetsList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Single-widget form of addAllWidgets, with the same replace-on-conflict behaviour and its own
  // transaction.
  @Override
  public void addWidget(Widget widget) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWidget.insert(widget);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reads every widget with all nine columns; an empty table gives an empty list.
  @Override
  public List<Widget> getAllWidget() {
    final String _sql = "SELECT * FROM widgets";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are found by name, so the table's column order does not matter, but a
      // missing column throws before any row is read.
      final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "widget_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfWidgetType = CursorUtil.getColumnIndexOrThrow(_cursor, "widget_type");
      final int _cursorIndexOfBgShape = CursorUtil.getColumnIndexOrThrow(_cursor, "background_shape");
      final int _cursorIndexOfBgEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "background_enable");
      final int _cursorIndexOfScaleType = CursorUtil.getColumnIndexOrThrow(_cursor, "scale_type");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "background_color");
      final int _cursorIndexOfBgAlpha = CursorUtil.getColumnIndexOrThrow(_cursor, "background_alpha");
      final int _cursorIndexOfAlbumCount = CursorUtil.getColumnIndexOrThrow(_cursor, "album_count");
      final List<Widget> _result = new ArrayList<Widget>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Widget _item;
        final int _tmpWidgetId;
        _tmpWidgetId = _cursor.getInt(_cursorIndexOfWidgetId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpWidgetType;
        _tmpWidgetType = _cursor.getInt(_cursorIndexOfWidgetType);
        final int _tmpBgShape;
        _tmpBgShape = _cursor.getInt(_cursorIndexOfBgShape);
        final int _tmpBgEnable;
        _tmpBgEnable = _cursor.getInt(_cursorIndexOfBgEnable);
        final int _tmpScaleType;
        _tmpScaleType = _cursor.getInt(_cursorIndexOfScaleType);
        final int _tmpBgColor;
        _tmpBgColor = _cursor.getInt(_cursorIndexOfBgColor);
        final int _tmpBgAlpha;
        _tmpBgAlpha = _cursor.getInt(_cursorIndexOfBgAlpha);
        final int _tmpAlbumCount;
        _tmpAlbumCount = _cursor.getInt(_cursorIndexOfAlbumCount);
        _item = new Widget(_tmpWidgetId,_tmpType,_tmpWidgetType,_tmpBgShape,_tmpBgEnable,_tmpScaleType,_tmpBgColor,_tmpBgAlpha,_tmpAlbumCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Ids of all stored widgets, in whatever order the scan yields, since the query has no ORDER BY.
  @Override
  public List<Integer> getAllWidgetId() {
    final String _sql = "SELECT widget_id FROM widgets";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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

  // Filters on the widget_type column; getAllWidgetId(int) further down filters on type instead.
  @Override
  public List<Integer> getAllWidgetIdByType(int widget_type) {
    final String _sql = "SELECT widget_id FROM widgets WHERE widget_type =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widget_type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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

  // The list length is not fixed, so the SQL is built per call with one placeholder per element.
  // For [2, 5] the text ends in NOT IN (?,?), and 2 and 5 are bound to placeholders 1 and 2. A
  // null list throws at size() before any query runs.
  @Override
  public List<Integer> getAllWidgetIdNotInWidgetType(List<Integer> wid_exclusive) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT widget_id FROM widgets WHERE widget_type NOT IN (");
    final int _inputSize = wid_exclusive.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments come before the list, hence the zero; the pooled query is sized to
    // exactly the placeholders appended above.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each element is unboxed to int as it is bound, so a null element in the list throws here.
    for (int _item : wid_exclusive) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _item_1;
        _item_1 = _cursor.getInt(0);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Maps only the first matching row; with no match the result is null, so callers must check it
  // before use.
  @Override
  public Widget getWidget(int widget_id) {
    final String _sql = "SELECT * FROM widgets WHERE widget_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widget_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The indexes are looked up before moveToFirst, so a missing column throws even when no row
      // matches.
      final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "widget_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfWidgetType = CursorUtil.getColumnIndexOrThrow(_cursor, "widget_type");
      final int _cursorIndexOfBgShape = CursorUtil.getColumnIndexOrThrow(_cursor, "background_shape");
      final int _cursorIndexOfBgEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "background_enable");
      final int _cursorIndexOfScaleType = CursorUtil.getColumnIndexOrThrow(_cursor, "scale_type");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "background_color");
      final int _cursorIndexOfBgAlpha = CursorUtil.getColumnIndexOrThrow(_cursor, "background_alpha");
      final int _cursorIndexOfAlbumCount = CursorUtil.getColumnIndexOrThrow(_cursor, "album_count");
      final Widget _result;
      if(_cursor.moveToFirst()) {
        final int _tmpWidgetId;
        _tmpWidgetId = _cursor.getInt(_cursorIndexOfWidgetId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpWidgetType;
        _tmpWidgetType = _cursor.getInt(_cursorIndexOfWidgetType);
        final int _tmpBgShape;
        _tmpBgShape = _cursor.getInt(_cursorIndexOfBgShape);
        final int _tmpBgEnable;
        _tmpBgEnable = _cursor.getInt(_cursorIndexOfBgEnable);
        final int _tmpScaleType;
        _tmpScaleType = _cursor.getInt(_cursorIndexOfScaleType);
        final int _tmpBgColor;
        _tmpBgColor = _cursor.getInt(_cursorIndexOfBgColor);
        final int _tmpBgAlpha;
        _tmpBgAlpha = _cursor.getInt(_cursorIndexOfBgAlpha);
        final int _tmpAlbumCount;
        _tmpAlbumCount = _cursor.getInt(_cursorIndexOfAlbumCount);
        _result = new Widget(_tmpWidgetId,_tmpType,_tmpWidgetType,_tmpBgShape,_tmpBgEnable,_tmpScaleType,_tmpBgColor,_tmpBgAlpha,_tmpAlbumCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one id for a widget_type even when several widgets share it. Which one comes first is
  // not fixed, as the query has no ORDER BY. The result is null when no widget has that type.
  @Override
  public WidgetIdTuple getWidgetId(int widget_type) {
    final String _sql = "SELECT widget_id FROM widgets WHERE widget_type =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widget_type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final WidgetIdTuple _result;
      if(_cursor.moveToFirst()) {
        final int _tmpWidgetId;
        _tmpWidgetId = _cursor.getInt(0);
        _result = new WidgetIdTuple(_tmpWidgetId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads only the widget_type of one widget; the result is null when the id is not stored.
  @Override
  public WidgetTypeTuple getWidgetType(int widget_id) {
    final String _sql = "SELECT widget_type FROM widgets WHERE widget_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widget_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final WidgetTypeTuple _result;
      if(_cursor.moveToFirst()) {
        final int _tmpWidgetType;
        _tmpWidgetType = _cursor.getInt(0);
        _result = new WidgetTypeTuple(_tmpWidgetType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Rewrites type and widget_type of one row and leaves its other seven columns as they are.
  // Binding follows the SQL order, so wid goes last though it is the first parameter. An id that
  // is not stored changes no row.
  @Override
  public void migrateCoverWidget(int wid, int type, int widget_type) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMigrateCoverWidget.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, widget_type);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, wid);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfMigrateCoverWidget.release(_stmt);
    }
  }

  // Empties the widgets table in a single transaction.
  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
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

  // Deletes the row of one widget id; an id that is not stored is a silent no-op.
  @Override
  public void removeWidget(int widget_id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveWidget.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, widget_id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfRemoveWidget.release(_stmt);
    }
  }

  // Passes the Widget to the update adapter inside a transaction. The count of changed rows that
  // handle returns is dropped, so a missed match is not reported to the caller.
  @Override
  public void update(Widget widget) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfWidget.handle(widget);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Renames orgWid to conflictWid: conflictWid fills placeholder 1, the SET value, and orgWid
  // fills placeholder 2, the WHERE. For example, updateConflictWid(3, 7) turns widget 3 into
  // widget 7.
  @Override
  public void updateConflictWid(int orgWid, int conflictWid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateConflictWid.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, conflictWid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, orgWid);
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

  // Filters on type, not widget_type, and sorts ascending. With rows (4, type 1), (2, type 1) and
  // (9, type 0), getAllWidgetId(1) returns [2, 4].
  @Override
  public List<Integer> getAllWidgetId(int type) {
    final String _sql = "SELECT widget_id FROM widgets WHERE type =? ORDER BY widget_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
}
