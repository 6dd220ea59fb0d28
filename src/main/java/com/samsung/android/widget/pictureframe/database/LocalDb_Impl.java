/*
 * Defines the Room database behind a set of widget records and the images, albums, stories, size
 * bounds and log rows tied to them by widget_id, stored in six SQLite tables. When the file is
 * opened, the delegate built in createOpenHelper creates the tables on first run and drops them on
 * destructive migration. On every open it checks that each live table matches the expected columns
 * before any DAO uses it. onOpen stores the database and starts the invalidation tracker, which
 * watches the same six tables so observers learn of writes. DAO objects are created lazily, one
 * per database instance, and all run their queries through this database.
 */
package com.samsung.android.widget.pictureframe.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.samsung.android.widget.pictureframe.database.dao.AlbumDao;
import com.samsung.android.widget.pictureframe.database.dao.AlbumDao_Impl;
import com.samsung.android.widget.pictureframe.database.dao.ImageDao;
import com.samsung.android.widget.pictureframe.database.dao.ImageDao_Impl;
import com.samsung.android.widget.pictureframe.database.dao.LogDumpDao;
import com.samsung.android.widget.pictureframe.database.dao.LogDumpDao_Impl;
import com.samsung.android.widget.pictureframe.database.dao.StoryDao;
import com.samsung.android.widget.pictureframe.database.dao.StoryDao_Impl;
import com.samsung.android.widget.pictureframe.database.dao.WidgetDao;
import com.samsung.android.widget.pictureframe.database.dao.WidgetDao_Impl;
import com.samsung.android.widget.pictureframe.database.dao.WidgetSizeDao;
import com.samsung.android.widget.pictureframe.database.dao.WidgetSizeDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocalDb_Impl extends LocalDb {
    /**
     * Each DAO field stays null until its accessor first runs. Being volatile lets the unlocked
     * null check in that accessor see a fully built instance published by another thread.
     */
    private volatile AlbumDao _albumDao;
    private volatile ImageDao _imageDao;
    private volatile LogDumpDao _logDumpDao;
    private volatile StoryDao _storyDao;
    private volatile WidgetDao _widgetDao;
    private volatile WidgetSizeDao _widgetSizeDao;

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because no table has shadow tables and no views are tracked, so only
        // the six names passed below are observed.
        HashMap stringMap = new HashMap(0);
        HashMap stringSetMap = new HashMap(0);
        // These names must match the tables created in createAllTables, because a table left out
        // here would not trigger invalidation when it is written.
        return new InvalidationTracker(this, stringMap, stringSetMap, "widgets", "images", "albums", "stories", "widgetSize", "logDump");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 23 is the schema version the helper opens the file at. A file at another version goes
        // through migration or, if that is allowed, through dropAllTables followed by
        // createAllTables.
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(23) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // widgets and widgetSize are keyed by widget_id, so each holds at most one row per
                // widget. The other four tables use an AUTOINCREMENT _id and can hold many rows
                // for the same widget_id.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `widgets` (`widget_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `widget_type` INTEGER NOT NULL, `background_shape` INTEGER NOT NULL, `background_enable` INTEGER NOT NULL, `scale_type` INTEGER NOT NULL, `background_color` INTEGER NOT NULL, `background_alpha` INTEGER NOT NULL, `album_count` INTEGER NOT NULL, PRIMARY KEY(`widget_id`))");
                // Only widget_id is required here. The path, cloud id and burst group may each be
                // null, matching the nullable columns checked in onValidateSchema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `images` (`widget_id` INTEGER NOT NULL, `local_filepath` TEXT DEFAULT null, `cloud_id` TEXT DEFAULT null, `burst_group_id` INTEGER DEFAULT null, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `albums` (`widget_id` INTEGER NOT NULL, `album_id` INTEGER NOT NULL, `album_type` INTEGER NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `stories` (`widget_id` INTEGER NOT NULL, `story_id` INTEGER NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `widgetSize` (`widget_id` INTEGER NOT NULL, `sizeType` INTEGER NOT NULL, `minWidth` INTEGER NOT NULL, `minHeight` INTEGER NOT NULL, `maxWidth` INTEGER NOT NULL, `maxHeight` INTEGER NOT NULL, PRIMARY KEY(`widget_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `logDump` (`timestamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `log` TEXT NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // room_master_table keeps a single row whose identity_hash is compared on open
                // with the hash passed to RoomOpenHelper, so a changed layout under the same
                // version is caught.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '83d9b255a4b88485c99efb4d7653f582')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `widgets`");
                _db.execSQL("DROP TABLE IF EXISTS `images`");
                _db.execSQL("DROP TABLE IF EXISTS `albums`");
                _db.execSQL("DROP TABLE IF EXISTS `stories`");
                _db.execSQL("DROP TABLE IF EXISTS `widgetSize`");
                _db.execSQL("DROP TABLE IF EXISTS `logDump`");
                if (LocalDb_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < LocalDb_Impl.this.mCallbacks.size(); i++) {
                        ((RoomDatabase.Callback) LocalDb_Impl.this.mCallbacks.get(i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (LocalDb_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < LocalDb_Impl.this.mCallbacks.size(); i++) {
                        ((RoomDatabase.Callback) LocalDb_Impl.this.mCallbacks.get(i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker is initialised because the tracker works
                // against this database, and callbacks run last so they see it ready.
                LocalDb_Impl.this.mDatabase = _db;
                LocalDb_Impl.this.internalInitInvalidationTracker(_db);
                if (LocalDb_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < LocalDb_Impl.this.mCallbacks.size(); i++) {
                        ((RoomDatabase.Callback) LocalDb_Impl.this.mCallbacks.get(i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops FTS sync triggers before migrations alter tables; onPostMigrate has
                // nothing to restore.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap widgetsColumns = new HashMap(9);
                // Column arguments are name, SQL type, not-null flag, primary key position (0 when
                // not in the key), default value and origin. Here widget_id has position 1, making
                // it the single-column key.
                widgetsColumns.put("widget_id", new TableInfo.Column("widget_id", "INTEGER", true, 1, null, 1));
                widgetsColumns.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                widgetsColumns.put("widget_type", new TableInfo.Column("widget_type", "INTEGER", true, 0, null, 1));
                widgetsColumns.put("background_shape", new TableInfo.Column("background_shape", "INTEGER", true, 0, null, 1));
                widgetsColumns.put("background_enable", new TableInfo.Column("background_enable", "INTEGER", true, 0, null, 1));
                widgetsColumns.put("scale_type", new TableInfo.Column("scale_type", "INTEGER", true, 0, null, 1));
                widgetsColumns.put("background_color", new TableInfo.Column("background_color", "INTEGER", true, 0, null, 1));
                widgetsColumns.put("background_alpha", new TableInfo.Column("background_alpha", "INTEGER", true, 0, null, 1));
                widgetsColumns.put("album_count", new TableInfo.Column("album_count", "INTEGER", true, 0, null, 1));
                // The empty sets mean the expected table declares no foreign keys or indices.
                HashSet widgetsForeignKeys = new HashSet(0);
                HashSet widgetsIndices = new HashSet(0);
                TableInfo widgetsTable = new TableInfo("widgets", widgetsColumns, widgetsForeignKeys, widgetsIndices);
                TableInfo existingWidgetsTable = TableInfo.read(_db, "widgets");
                if (!widgetsTable.equals(existingWidgetsTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "widgets(com.samsung.android.widget.pictureframe.database.entity.Widget).\n Expected:\n" + widgetsTable + "\n Found:\n" + existingWidgetsTable);
                }
                HashMap imagesColumns = new HashMap(5);
                imagesColumns.put("widget_id", new TableInfo.Column("widget_id", "INTEGER", true, 0, null, 1));
                // The default is the string "null", mirroring the DEFAULT null clause in the
                // CREATE statement for images.
                imagesColumns.put("local_filepath", new TableInfo.Column("local_filepath", "TEXT", false, 0, "null", 1));
                imagesColumns.put("cloud_id", new TableInfo.Column("cloud_id", "TEXT", false, 0, "null", 1));
                imagesColumns.put("burst_group_id", new TableInfo.Column("burst_group_id", "INTEGER", false, 0, "null", 1));
                imagesColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                HashSet imagesForeignKeys = new HashSet(0);
                HashSet imagesIndices = new HashSet(0);
                TableInfo imagesTable = new TableInfo("images", imagesColumns, imagesForeignKeys, imagesIndices);
                TableInfo existingImagesTable = TableInfo.read(_db, "images");
                if (!imagesTable.equals(existingImagesTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "images(com.samsung.android.widget.pictureframe.database.entity.Image).\n Expected:\n" + imagesTable + "\n Found:\n" + existingImagesTable);
                }
                HashMap albumsColumns = new HashMap(4);
                albumsColumns.put("widget_id", new TableInfo.Column("widget_id", "INTEGER", true, 0, null, 1));
                albumsColumns.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0, null, 1));
                albumsColumns.put("album_type", new TableInfo.Column("album_type", "INTEGER", true, 0, null, 1));
                albumsColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                HashSet albumsForeignKeys = new HashSet(0);
                HashSet albumsIndices = new HashSet(0);
                TableInfo albumsTable = new TableInfo("albums", albumsColumns, albumsForeignKeys, albumsIndices);
                TableInfo existingAlbumsTable = TableInfo.read(_db, "albums");
                if (!albumsTable.equals(existingAlbumsTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "albums(com.samsung.android.widget.pictureframe.database.entity.Album).\n Expected:\n" + albumsTable + "\n Found:\n" + existingAlbumsTable);
                }
                HashMap storiesColumns = new HashMap(3);
                storiesColumns.put("widget_id", new TableInfo.Column("widget_id", "INTEGER", true, 0, null, 1));
                storiesColumns.put("story_id", new TableInfo.Column("story_id", "INTEGER", true, 0, null, 1));
                storiesColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                HashSet storiesForeignKeys = new HashSet(0);
                HashSet storiesIndices = new HashSet(0);
                TableInfo storiesTable = new TableInfo("stories", storiesColumns, storiesForeignKeys, storiesIndices);
                TableInfo existingStoriesTable = TableInfo.read(_db, "stories");
                if (!storiesTable.equals(existingStoriesTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "stories(com.samsung.android.widget.pictureframe.database.entity.Story).\n Expected:\n" + storiesTable + "\n Found:\n" + existingStoriesTable);
                }
                HashMap widgetSizeColumns = new HashMap(6);
                // widgetSize uses widget_id as its key, unlike images, albums and stories, where
                // widget_id has position 0 and _id is the key.
                widgetSizeColumns.put("widget_id", new TableInfo.Column("widget_id", "INTEGER", true, 1, null, 1));
                widgetSizeColumns.put("sizeType", new TableInfo.Column("sizeType", "INTEGER", true, 0, null, 1));
                widgetSizeColumns.put("minWidth", new TableInfo.Column("minWidth", "INTEGER", true, 0, null, 1));
                widgetSizeColumns.put("minHeight", new TableInfo.Column("minHeight", "INTEGER", true, 0, null, 1));
                widgetSizeColumns.put("maxWidth", new TableInfo.Column("maxWidth", "INTEGER", true, 0, null, 1));
                widgetSizeColumns.put("maxHeight", new TableInfo.Column("maxHeight", "INTEGER", true, 0, null, 1));
                HashSet widgetSizeForeignKeys = new HashSet(0);
                HashSet widgetSizeIndices = new HashSet(0);
                TableInfo widgetSizeTable = new TableInfo("widgetSize", widgetSizeColumns, widgetSizeForeignKeys, widgetSizeIndices);
                TableInfo existingWidgetSizeTable = TableInfo.read(_db, "widgetSize");
                if (!widgetSizeTable.equals(existingWidgetSizeTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "widgetSize(com.samsung.android.widget.pictureframe.database.entity.WidgetSize).\n Expected:\n" + widgetSizeTable + "\n Found:\n" + existingWidgetSizeTable);
                }
                HashMap logDumpColumns = new HashMap(4);
                logDumpColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                logDumpColumns.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                logDumpColumns.put("log", new TableInfo.Column("log", "TEXT", true, 0, null, 1));
                logDumpColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                HashSet logDumpForeignKeys = new HashSet(0);
                HashSet logDumpIndices = new HashSet(0);
                TableInfo logDumpTable = new TableInfo("logDump", logDumpColumns, logDumpForeignKeys, logDumpIndices);
                TableInfo existingLogDumpTable = TableInfo.read(_db, "logDump");
                if (!logDumpTable.equals(existingLogDumpTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "logDump(com.samsung.android.widget.pictureframe.database.entity.LogDump).\n Expected:\n" + logDumpTable + "\n Found:\n" + existingLogDumpTable);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "83d9b255a4b88485c99efb4d7653f582", "57e72eb96a6f1bba2933492db3526c58");
        // The helper gets the database name from configuration and the RoomOpenHelper callback, so
        // every create, upgrade and open passes through the delegate above.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(callback).build();
        // The factory comes from the database builder, so the concrete SQLite helper is chosen
        // there rather than here.
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Fails on the main thread unless the builder allowed main-thread queries, since six
        // deletes and a VACUUM block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `widgets`");
            _db.execSQL("DELETE FROM `images`");
            _db.execSQL("DELETE FROM `albums`");
            _db.execSQL("DELETE FROM `stories`");
            _db.execSQL("DELETE FROM `widgetSize`");
            _db.execSQL("DELETE FROM `logDump`");
            // Without this mark, endTransaction rolls back every DELETE above.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint copies write-ahead log pages into the main file, and the cursor is
            // closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when an outer
            // transaction is still open, for example one the caller had already begun.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations are declared, so the list is empty and only migrations given to the
        // builder apply.
        return new ArrayList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty because no auto-migration needs a spec class.
        return new HashSet();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation reports needing, so
        // Room can check them against the converters supplied to the builder.
        Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(ImageDao.class, ImageDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(AlbumDao.class, AlbumDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(StoryDao.class, StoryDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(WidgetDao.class, WidgetDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(WidgetSizeDao.class, WidgetSizeDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(LogDumpDao.class, LogDumpDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public AlbumDao albumDao() {
        AlbumDao albumDao;
        // The fast path reads the volatile field without locking. The second check under the lock
        // makes two racing threads end up sharing a single AlbumDao_Impl.
        if (this._albumDao != null) {
            return this._albumDao;
        }
        synchronized (this) {
            if (this._albumDao == null) {
                this._albumDao = new AlbumDao_Impl(this);
            }
            albumDao = this._albumDao;
        }
        return albumDao;
    }

    @Override
    public ImageDao imageDao() {
        ImageDao imageDao;
        if (this._imageDao != null) {
            return this._imageDao;
        }
        // Same lazy single-instance scheme as albumDao, locking on this database object.
        synchronized (this) {
            if (this._imageDao == null) {
                this._imageDao = new ImageDao_Impl(this);
            }
            imageDao = this._imageDao;
        }
        return imageDao;
    }

    @Override
    public StoryDao storyDao() {
        StoryDao storyDao;
        if (this._storyDao != null) {
            return this._storyDao;
        }
        // The StoryDao_Impl is built at most once and then reused for the life of this database.
        synchronized (this) {
            if (this._storyDao == null) {
                this._storyDao = new StoryDao_Impl(this);
            }
            storyDao = this._storyDao;
        }
        return storyDao;
    }

    @Override
    public WidgetDao widgetDao() {
        WidgetDao widgetDao;
        if (this._widgetDao != null) {
            return this._widgetDao;
        }
        // Locking on this serialises creation with the other DAO accessors, which use the same
        // monitor.
        synchronized (this) {
            if (this._widgetDao == null) {
                this._widgetDao = new WidgetDao_Impl(this);
            }
            widgetDao = this._widgetDao;
        }
        return widgetDao;
    }

    @Override
    public WidgetSizeDao widgetSizeDao() {
        WidgetSizeDao widgetSizeDao;
        if (this._widgetSizeDao != null) {
            return this._widgetSizeDao;
        }
        // The repeated null check inside the lock stops a second WidgetSizeDao_Impl from replacing
        // one another thread just stored.
        synchronized (this) {
            if (this._widgetSizeDao == null) {
                this._widgetSizeDao = new WidgetSizeDao_Impl(this);
            }
            widgetSizeDao = this._widgetSizeDao;
        }
        return widgetSizeDao;
    }

    @Override
    public LogDumpDao logDumpDao() {
        LogDumpDao logDumpDao;
        if (this._logDumpDao != null) {
            return this._logDumpDao;
        }
        // Returns the local copy read under the lock, so the caller gets the instance published by
        // whichever thread created it.
        synchronized (this) {
            if (this._logDumpDao == null) {
                this._logDumpDao = new LogDumpDao_Impl(this);
            }
            logDumpDao = this._logDumpDao;
        }
        return logDumpDao;
    }
}
