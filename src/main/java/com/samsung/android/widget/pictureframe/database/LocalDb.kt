/*
 * Declares the Room database with six DAO accessors and one shared instance built on demand.
 * buildDatabase registers the upgrade path: versions 8 to 11 jump to 12, then there is one
 * migration per step up to 23, each handing its database and target version to DataMigrator.
 * Databases at versions 1 to 7 are dropped and recreated instead. getInstance returns the cached
 * instance or builds it under a lock, so every caller shares one database object.
 */
package com.samsung.android.widget.pictureframe.database

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.samsung.android.widget.pictureframe.database.dao.AlbumDao
import com.samsung.android.widget.pictureframe.database.dao.ImageDao
import com.samsung.android.widget.pictureframe.database.dao.LogDumpDao
import com.samsung.android.widget.pictureframe.database.dao.StoryDao
import com.samsung.android.widget.pictureframe.database.dao.WidgetDao
import com.samsung.android.widget.pictureframe.database.dao.WidgetSizeDao

abstract class LocalDb : RoomDatabase() {
    companion object {
        /**
         * No migration starts at these versions, so opening a database stored at one of them
         * deletes its data and recreates the schema.
         */
        private val OLD_VERSIONS: IntArray = intArrayOf(1, 2, 3, 4, 5, 6, 7)

        /**
         * Versions 8 to 11 each jump straight to 12 in one step.
         */
        private val MIGRATION_FROM_8 = object : Migration(8, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // endVersion is this migration's target, here 12, so DataMigrator receives the
                // version it must produce.
                DataMigrator.migrateFrom8to12(db, endVersion)
            }
        }

        private val MIGRATION_FROM_9 = object : Migration(9, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                DataMigrator.migrateFrom9to12(db, endVersion)
            }
        }

        private val MIGRATION_FROM_10 = object : Migration(10, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                DataMigrator.migrateFrom10to12(db, endVersion)
            }
        }

        private val MIGRATION_FROM_11 = object : Migration(11, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                DataMigrator.migrateFrom11to12(db, endVersion)
            }
        }

        /**
         * From 12 on, each migration advances one version and Room chains them, so a database at 9
         * runs 9 to 12, then 12 to 13 and so on through 22 to 23.
         */
        private val MIGRATION_FROM_12 = object : Migration(12, 13) {
            override fun migrate(db: SupportSQLiteDatabase) {
                DataMigrator.migrateFrom12to13(db, endVersion)
            }
        }

        private val MIGRATION_FROM_13 = object : Migration(13, 14) {
            override fun migrate(db: SupportSQLiteDatabase) {
                DataMigrator.migrateFrom13to14(db, endVersion)
            }
        }

        private val MIGRATION_FROM_14 = object : Migration(14, 15) {
            override fun migrate(db: SupportSQLiteDatabase) {
                DataMigrator.migrateFrom14to15(db, endVersion)
            }
        }

        private val MIGRATION_FROM_15 = object : Migration(15, 16) {
            override fun migrate(db: SupportSQLiteDatabase) {
                DataMigrator.migrateFrom15to16(db, endVersion)
            }
        }

        private val MIGRATION_FROM_16 = object : Migration(16, 17) {
            override fun migrate(db: SupportSQLiteDatabase) {
                DataMigrator.migrateFrom16to17(db, endVersion)
            }
        }

        private val MIGRATION_FROM_17 = object : Migration(17, 18) {
            override fun migrate(db: SupportSQLiteDatabase) {
                DataMigrator.migrateFrom17to18(db, endVersion)
            }
        }

        private val MIGRATION_FROM_18 = object : Migration(18, 19) {
            override fun migrate(db: SupportSQLiteDatabase) {
                DataMigrator.migrateFrom18to19(db, endVersion)
            }
        }

        private val MIGRATION_FROM_19 = object : Migration(19, 20) {
            override fun migrate(db: SupportSQLiteDatabase) {
                DataMigrator.migrateFrom19to20(db, endVersion)
            }
        }

        private val MIGRATION_FROM_20 = object : Migration(20, 21) {
            override fun migrate(db: SupportSQLiteDatabase) {
                DataMigrator.migrateFrom20to21(db, endVersion)
            }
        }

        private val MIGRATION_FROM_21 = object : Migration(21, 22) {
            override fun migrate(db: SupportSQLiteDatabase) {
                DataMigrator.migrateFrom21to22(db, endVersion)
            }
        }

        private val MIGRATION_FROM_22 = object : Migration(22, 23) {
            override fun migrate(db: SupportSQLiteDatabase) {
                DataMigrator.migrateFrom22to23(db, endVersion)
            }
        }

        // Add next version's migration object

        @Volatile
        private var INSTANCE: LocalDb? = null

        /**
         * build does not open or migrate the file; Room does that on the first database access, on
         * the thread that makes it.
         */
        private fun buildDatabase(context: Context): LocalDb {
            return Room.databaseBuilder(context, LocalDb::class.java, "launcher.db")
                .addMigrations(MIGRATION_FROM_8)
                .addMigrations(MIGRATION_FROM_9)
                .addMigrations(MIGRATION_FROM_10)
                .addMigrations(MIGRATION_FROM_11)
                .addMigrations(MIGRATION_FROM_12)
                .addMigrations(MIGRATION_FROM_13)
                .addMigrations(MIGRATION_FROM_14)
                .addMigrations(MIGRATION_FROM_15)
                .addMigrations(MIGRATION_FROM_16)
                .addMigrations(MIGRATION_FROM_17)
                .addMigrations(MIGRATION_FROM_18)
                .addMigrations(MIGRATION_FROM_19)
                .addMigrations(MIGRATION_FROM_20)
                .addMigrations(MIGRATION_FROM_21)
                .addMigrations(MIGRATION_FROM_22)
                .fallbackToDestructiveMigrationFrom(*OLD_VERSIONS)
                .build()
        }

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside synchronized stops two threads from both building it. Only the
         * context from the call that builds the database is used; later contexts are ignored.
         */
        fun getInstance(context: Context): LocalDb {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * Room supplies the implementations of these DAO accessors.
     */
    abstract fun logDumpDao(): LogDumpDao

    abstract fun widgetDao(): WidgetDao

    abstract fun imageDao(): ImageDao

    abstract fun storyDao(): StoryDao

    abstract fun albumDao(): AlbumDao

    abstract fun widgetSizeDao(): WidgetSizeDao

}
