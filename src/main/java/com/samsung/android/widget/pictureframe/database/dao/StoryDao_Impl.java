/*
 * Reads and writes the stories table on behalf of StoryDao; each row ties a widget_id to a
 * story_id and carries an _id key. Each query method takes a pooled RoomSQLiteQuery and binds its
 * arguments. It then maps the cursor rows into Story or tuple objects, and in a finally block
 * closes the cursor and hands the query back to the pool. Each write runs in its own transaction,
 * so a failure rolls back only that call. The fixed-SQL writes reuse a statement held by the DAO.
 * Every query and write method first asserts that it is not running inside a suspending
 * transaction.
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

import com.samsung.android.widget.pictureframe.database.entity.Story;
import com.samsung.android.widget.pictureframe.database.entity.StoryIdTuple;
import com.samsung.android.widget.pictureframe.database.entity.StoryTuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked"})
public final class StoryDao_Impl implements StoryDao {
  // Database handle shared by the adapter and statements below; every transaction and query here
  // runs on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Story> __insertionAdapterOfStory;

  // Each shared statement holds one fixed SQL text. A caller binds arguments after acquire and
  // must call release afterwards, which the methods below do in finally blocks so a failed update
  // still hands the statement back.
  private final SharedSQLiteStatement __preparedStmtOfRemoveStories;

  private final SharedSQLiteStatement __preparedStmtOfUpdateConflictWid;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  // Adapters and statements are built once per DAO and reused for its lifetime instead of once per
  // call.
  public StoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStory = new EntityInsertionAdapter<Story>(__db) {
      @Override
      public String createQuery() {
        // For a Story whose id is still 0, nullif writes NULL into _id instead of 0, leaving the
        // key to the database; any other id is written as given. A row whose key already exists
        // replaces the stored row.
        return "INSERT OR REPLACE INTO `stories` (`widget_id`,`story_id`,`_id`) VALUES (?,?,nullif(?, 0))";
      }

      // Binding order must match the column list in the INSERT; reordering these calls would write
      // story ids into widget_id.
      @Override
      public void bind(SupportSQLiteStatement stmt, Story value) {
        stmt.bindLong(1, value.getWidgetId());
        stmt.bindLong(2, value.getStoryId());
        stmt.bindLong(3, value.getId());
      }
    };
    this.__preparedStmtOfRemoveStories = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stories WHERE widget_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateConflictWid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE stories SET widget_id = ? WHERE widget_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stories";
        return _query;
      }
    };
  }

  // No type converters are needed, as every column here is bound or read as a plain integer or
  // string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<StoryTuple> getAllStoryData() {
    // Produces one row per widget, with that widget's story_id values joined by group_concat's
    // default comma separator. For widget 5 holding stories 10 and 12 the tuple is (5, "10,12"),
    // or "12,10", since group_concat fixes no order.
    final String _sql = "SELECT widget_id, group_concat(\"\" || story_id || \"\") AS storyIds FROM stories GROUP BY widget_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<StoryTuple> _result = new ArrayList<StoryTuple>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoryTuple _item;
        final int _tmpWidgetId;
        _tmpWidgetId = _cursor.getInt(0);
        final String _tmpStoryIds;
        // A null aggregate stays null instead of being read as a string, so callers must accept a
        // StoryTuple with no id list.
        if (_cursor.isNull(1)) {
          _tmpStoryIds = null;
        } else {
          _tmpStoryIds = _cursor.getString(1);
        }
        _item = new StoryTuple(_tmpWidgetId,_tmpStoryIds);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row for one widget, or an empty list when it has none. _id is set after
  // construction because the Story constructor takes only the widget and story ids.
  @Override
  public List<Story> getStory(int widget_id) {
    final String _sql = "SELECT * FROM stories WHERE widget_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widget_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name before the first row is read, so a missing column throws
      // even when no row matches.
      final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "widget_id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Story> _result = new ArrayList<Story>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Story _item;
        final int _tmpWidgetId;
        _tmpWidgetId = _cursor.getInt(_cursorIndexOfWidgetId);
        final int _tmpStoryId;
        _tmpStoryId = _cursor.getInt(_cursorIndexOfStoryId);
        _item = new Story(_tmpWidgetId,_tmpStoryId);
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
  public List<StoryIdTuple> getStoryIds(int widget_id) {
    // Negative story ids are left out; a widget whose only row holds -1 yields an empty list.
    final String _sql = "SELECT story_id FROM stories WHERE widget_id = ? AND story_id >= 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widget_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<StoryIdTuple> _result = new ArrayList<StoryIdTuple>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoryIdTuple _item;
        final int _tmpStoryId;
        _tmpStoryId = _cursor.getInt(0);
        _item = new StoryIdTuple(_tmpStoryId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // All rows go in under one transaction. If any insert throws, endTransaction runs without
  // setTransactionSuccessful and none of the list is kept.
  @Override
  public void insertAll(List<Story> stories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStory.insert(stories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every story row of every widget in one transaction.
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

  // Deletes all rows of one widget; an id with no rows changes nothing and raises no error.
  @Override
  public void removeStories(int widget_id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveStories.acquire();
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
      __preparedStmtOfRemoveStories.release(_stmt);
    }
  }

  // Moves every story row from orgWid to conflictWid. The SQL names the new value first, so
  // conflictWid fills placeholder 1 and orgWid fills placeholder 2. For example,
  // updateConflictWid(3, 7) turns each widget_id 3 into 7, and swapping the binds would move rows
  // the other way.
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
}
