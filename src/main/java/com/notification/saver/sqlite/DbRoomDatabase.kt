/*
 * Builds one shared Room database per process over the Notification, PackageModel and Backup
 * entities and exposes their queries through dbDao. getDatabase creates it lazily under a lock. On
 * first creation of the file, a callback calls MyApplication.aktarimiBaslat. The companion's
 * string constants repeat the table and column names that DbDao spells out literally in its SQL.
 */
package com.notification.saver.sqlite

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.notification.saver.model.Backup
import com.notification.saver.model.Notification
import com.notification.saver.model.PackageModel
import com.notification.saver.service.MyApplication

@Database(
    entities = [Notification::class, PackageModel::class, Backup::class],
    version = 14
)
abstract class DbRoomDatabase : RoomDatabase() {
    abstract fun dbDao(): DbDao

    companion object {
        /**
         * Volatile makes an INSTANCE written inside the lock visible to threads that read it
         * outside the lock.
         */
        @Volatile
        private var INSTANCE: DbRoomDatabase? = null

        /**
         * Double-checked locking: the unlocked read is the fast path, and the re-read inside
         * synchronized stops two threads from both building. The application context is used so
         * that no Activity is retained.
         */
        fun getDatabase(context: Context): DbRoomDatabase {
            var database = INSTANCE
            if (database == null) {
                synchronized(this) {
                    database = INSTANCE ?: Room.databaseBuilder(
                        context.applicationContext, DbRoomDatabase::class.java,
                        "$DATABASE_NAME.db"
                    )
                        .addMigrations(MIGRATION_12_14)
                        .addCallback(object : RoomDatabase.Callback() {
                            // Room calls this only when the database file is first created, not
                            // when an existing one is opened, and only when the database is first
                            // accessed, not at build().
                            override fun onCreate(db: SupportSQLiteDatabase) {
                                MyApplication.aktarimiBaslat()
                                super.onCreate(db)
                            }
                        })
                        .build()
                    INSTANCE = database
                }
            }
            // database is non-null here, having been set either by the first read or inside the
            // locked block.
            return database!!
        }

        // Migration from version 12 to 14; no schema changes
        val MIGRATION_12_14: Migration = object : Migration(12, 14) {
            // Empty, so upgrading from 12 to 14 leaves the tables untouched; Room still checks the
            // resulting schema against the entities on open.
            override fun migrate(database: SupportSQLiteDatabase) {
            }
        }


        /**
         * The file on disk is this name plus ".db".
         */
        val DATABASE_NAME = "SQLITE_DATABASE"


        /**
         * Changing these constants does not change the table and column names written into DbDao's
         * query strings.
         */
        val TABLE_NAME = "Notification"
        val COL_ID = "id"
        val COL_PACKAGENAME = "packageName"
        val COL_TITLE = "title"
        val COL_MESSAGE = "message"
        val COL_ICON = "icon"
        val COL_LARGE_ICON = "largeicon"
        val COL_DATE = "date"
        val COL_REMOVED = "removed"

        val APP_TABLE_NAME = "new_Appinfo"
        val COL_APP_ID = "id"
        val COL_APP_PACKAGENAME = "packageName"


        val BACKUP_TABLE_NAME = "new_Backup"
        val COL_BACKUP_ID = "id"
        val COL_NOTIFICATION_ID = "notification_id"
        val COL_BACKUP_NAME = "filename"
        val COL_BACKUP_SOURCE_PATH = "sourcePath"
        val COL_BACKUP_SECRET_PATH = "secretPath"
        val COL_BACKUP_DOWNLOAD_PATH = "downloadPath"
        val COL_BACKUP_DATE = "date"
        val COL_BACKUP_TYPE = "type"
        val COL_BACKUP_DELETED = "deleted"
        val COL_BACKUP_BLOB = "blob"
        val DATABASE_VERSION = 14
    }
}
