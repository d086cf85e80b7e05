/*
 * Stores notifications, the package names the user picked, and records of copied media files in
 * three SQLite tables that SQLiteOpenHelper opens on first use. Most readers run SELECT * and copy
 * each row into a new Notification, PackageModel or Backup. On the normal path they then close the
 * cursor and the helper's shared database handle, so the next call reopens it. Date filters take a
 * Long cutoff, and -1 means no limit in the list queries. Backups are found by file name and
 * source path, by type, or by notification_id.
 */
package com.notification.saver.sqlite

import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.notification.saver.common.Logger
import com.notification.saver.enums.BackupType
import com.notification.saver.model.Backup
import com.notification.saver.model.Notification
import com.notification.saver.model.PackageModel

/**
 * SQLiteOpenHelper for three tables: Notification rows, selected package names in Appinfo, and
 * Backup rows looked up by file name, source path, type or notification_id.
 */
class OldDBHelper(val context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * These names are spliced straight into the SQL below. Renaming one changes what onCreate
     * builds for a new file, but an existing file keeps its old columns, so getColumnIndex would
     * return -1 for the new name and the reads that use it would fail.
     */
    companion object {
        val DATABASE_NAME = "SQLITE_DATABASE"
        /**
         * SQLiteOpenHelper compares this with the version recorded in the file. A number lower
         * than the file's makes opening fail, because onDowngrade is not overridden and its
         * default throws.
         */
        val DATABASE_VERSION = 12

        val TABLE_NAME = "Notification"
        /**
         * "id" is the primary key name in all three tables, and COL_APP_ID and COL_BACKUP_ID hold
         * the same text.
         */
        val COL_ID = "id"
        val COL_PACKAGENAME = "packageName"
        val COL_TITLE = "title"
        val COL_MESSAGE = "message"
        val COL_ICON = "icon"
        val COL_LARGE_ICON = "largeicon"
        val COL_DATE = "date"
        /**
         * This is read with getInt, and the removed-notification queries select the rows where it
         * is 1.
         */
        val COL_REMOVED = "removed"

        /**
         * Holds one row per chosen package name. The schema puts no UNIQUE constraint on
         * packageName, so lookups below match by text and may see several rows.
         */
        val APP_TABLE_NAME = "Appinfo"
        val COL_APP_ID = "id"
        val COL_APP_PACKAGENAME = "packageName"

        val BACKUP_TABLE_NAME = "Backup"
        val COL_BACKUP_ID = "id"
        val COL_NOTIFICATION_ID = "notification_id"
        /**
         * The column is named filename while the Backup field is name, and every reader maps one
         * to the other through this constant.
         */
        val COL_BACKUP_NAME = "filename"
        val COL_BACKUP_SOURCE_PATH = "sourcePath"
        val COL_BACKUP_SECRET_PATH = "secretPath"
        val COL_BACKUP_DOWNLOAD_PATH = "downloadPath"
        val COL_BACKUP_DATE = "date"
        val COL_BACKUP_TYPE = "type"
        val COL_BACKUP_DELETED = "deleted"
        val COL_BACKUP_BLOB = "blob"
    }

    /**
     * SQLiteOpenHelper calls this inside its own transaction the first time it opens a missing
     * file, so if a statement throws, none of the tables is kept.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        Logger.i(Logger.TAG, "OldDBHelper onCreate")

        // IF NOT EXISTS lets these statements run again without error when a table is already
        // present.
        val createTable =
            "CREATE TABLE IF NOT EXISTS $TABLE_NAME (" +
                    "$COL_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "$COL_PACKAGENAME  VARCHAR(256)," +
                    "$COL_TITLE  VARCHAR(256)," +
                    "$COL_MESSAGE  VARCHAR(256)," +
                    "$COL_ICON  INTEGER," +
                    "$COL_LARGE_ICON  BLOB," +
                    "$COL_DATE  VARCHAR(256)," +
                    "$COL_REMOVED INTEGER)"

        // SQLite ignores the length in VARCHAR(256) and only gives these columns TEXT affinity.
        // Longer titles and messages are therefore stored whole, and dates are stored and compared
        // as text.
        db?.execSQL(createTable)

        val createAppTable =
            "CREATE TABLE IF NOT EXISTS $APP_TABLE_NAME (" +
                    "$COL_APP_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "$COL_APP_PACKAGENAME  VARCHAR(256))"

        // Appinfo has no key linking it to Notification, so the two tables are related only
        // through equal packageName text.
        db?.execSQL(createAppTable)

        // notification_id is stored as text, so lookups in getBackupByTypeNotificationId compare
        // strings.
        val createBackupTable =
            "CREATE TABLE IF NOT EXISTS $BACKUP_TABLE_NAME (" +
                    "$COL_BACKUP_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_NOTIFICATION_ID + " VARCHAR(256), " +
                    "$COL_BACKUP_NAME  VARCHAR(256)," +
                    "$COL_BACKUP_SOURCE_PATH  VARCHAR(256)," +
                    "$COL_BACKUP_SECRET_PATH  VARCHAR(256)," +
                    "$COL_BACKUP_DOWNLOAD_PATH  VARCHAR(256)," +
                    "$COL_BACKUP_DATE  VARCHAR(256)," +
                    "$COL_BACKUP_TYPE  INTEGER," +
                    "$COL_BACKUP_DELETED  INTEGER," +
                    "$COL_BACKUP_BLOB  BLOB)"
        // blob is stored in the row itself, so every reader that builds Backup objects, except
        // getBackups, copies the full bytes into the model.
        db?.execSQL(createBackupTable)
    }

    /**
     * This only logs. On an existing file, raising DATABASE_VERSION runs this method instead of
     * onCreate, so tables created earlier keep the columns they had. onCreate runs only when the
     * database file does not exist yet.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        Logger.i(Logger.TAG, "OldDBHelper onUpgrade")
    }


    /**
     * The row id this returns is not stored back into notification.id. updateNotification on the
     * same object would therefore build its where clause from whatever id the object already held.
     */
    fun insertData(notification: Notification): Long {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put(COL_PACKAGENAME, notification.packageName)
        contentValues.put(COL_TITLE, notification.title)
        contentValues.put(COL_MESSAGE, notification.message)
        contentValues.put(COL_ICON, notification.icon)
        contentValues.put(COL_LARGE_ICON, notification.large_icon)
        contentValues.put(COL_DATE, notification.date)
        contentValues.put(COL_REMOVED, notification.removed)
        // insert returns the new row id, or -1 when the row could not be written.
        val result = db.insert(TABLE_NAME, null, contentValues)
        Logger.i(Logger.TAG, if (result != -1L) "Kayıt Başarılı" else "Kayıt yapılamadı.")
        return result
    }

    /**
     * Overwrites every column of the row whose id equals notification.id. A null notification only
     * logs, and a null id turns the clause into id=null, which matches no row.
     */
    fun updateNotification(notification: Notification?) {
        if (notification != null) {
            val db = this.writableDatabase
            val contentValues = ContentValues()
            contentValues.put(COL_PACKAGENAME, notification.packageName)
            contentValues.put(COL_TITLE, notification.title)
            contentValues.put(COL_MESSAGE, notification.message)
            contentValues.put(COL_ICON, notification.icon)
            contentValues.put(COL_LARGE_ICON, notification.large_icon)
            contentValues.put(COL_DATE, notification.date)
            contentValues.put(COL_REMOVED, notification.removed)
            // The where clause is built from the Int id. update returns the number of rows
            // changed, which is 0 when no row has this id.
            val result = db.update(TABLE_NAME, contentValues, "id=" + notification.id, null)
            Logger.i("Test", if (result != -1) "updateNotification | Kayıt Başarılı" else "updateBackup | Kayıt yapılamadı.")
        } else {
            Logger.i(Logger.TAG, "updateBackup | Kayıt Başarısız")
        }
    }

    /**
     * Returns every notification in the order SQLite gives, with icon and large_icon left null. An
     * empty table returns an empty list.
     */
    fun readData(): List<Notification> {
        val result: MutableList<Notification> = mutableListOf()
        val db = this.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM $TABLE_NAME", null)

        // moveToFirst is false on an empty cursor, which skips the do-while. Without this check
        // the loop body would read from before the first row.
        if (cursor.moveToFirst()) {
            do {
                // A new object is needed for each row. Reusing one would fill the list with the
                // same instance, holding only the last row's values.
                val notification: Notification = Notification()
                // The integer id is read as text and parsed. SQLite row ids are 64-bit, so toInt()
                // throws NumberFormatException once an id exceeds Int.MAX_VALUE (2147483647).
                notification.id = cursor.getString(cursor.getColumnIndex(COL_ID)).toInt()
                notification.packageName = cursor.getString(cursor.getColumnIndex(COL_PACKAGENAME))
                notification.title = cursor.getString(cursor.getColumnIndex(COL_TITLE))
                notification.message = cursor.getString(cursor.getColumnIndex(COL_MESSAGE))
                // This list never carries icon or large_icon, so no BLOB data is loaded for each
                // row. The per-package queries fill both fields.
                notification.icon = null
                notification.large_icon = null
                notification.date = cursor.getString(cursor.getColumnIndex(COL_DATE))
                // getInt reads a NULL removed column as 0.
                notification.removed = cursor.getInt(cursor.getColumnIndex(COL_REMOVED))
                result.add(notification)
            } while (cursor.moveToNext())
        }
        cursor.close()
        // Closing the helper's shared database means the next readableDatabase or writableDatabase
        // call reopens it. The insert and update methods here leave it open.
        db.close()
        if (result.isEmpty()) return mutableListOf()
        return result
    }

    /**
     * suspend changes nothing about threading here. Nothing inside switches dispatcher, so the
     * query runs on the thread of the calling coroutine.
     */
    suspend fun getNotificationCount(): Int {
        try {
            val db = this.readableDatabase
            // This counts by loading the whole result set. Any exception is logged and reported as
            // 0.
            val cursor = db.rawQuery("SELECT * FROM $TABLE_NAME", null)
            val count = cursor.count
            cursor.close()
            db.close()
            return count
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            return 0
        }
    }


    /**
     * Returns the rows of one package whose removed value is 1, in the order SQLite gives, with
     * icons included. packageName.toString() binds a null package as the text "null", which
     * matches only rows stored with that literal.
     */
    fun getDeletedNotificationByPackageName(packageName: String?): List<Notification> {
        val result: MutableList<Notification> = mutableListOf()
        val db = this.readableDatabase
        // COL_REMOVED is INTEGER, so the quoted '1' is converted to the number 1 before comparing.
        // The quotes do not turn this into a text match.
        val cursor =
            db.rawQuery("SELECT * FROM $TABLE_NAME where packageName = ? and $COL_REMOVED = '1'",
                arrayOf(packageName.toString()))

        if (cursor.moveToFirst()) {
            do {
                val notification: Notification = Notification()
                notification.id = cursor.getString(cursor.getColumnIndex(COL_ID)).toInt()
                notification.packageName = cursor.getString(cursor.getColumnIndex(COL_PACKAGENAME))
                notification.title = cursor.getString(cursor.getColumnIndex(COL_TITLE))
                notification.message = cursor.getString(cursor.getColumnIndex(COL_MESSAGE))
                // getInt turns a NULL icon into 0 here, while readData sets icon to null.
                notification.icon = cursor.getInt(cursor.getColumnIndex(COL_ICON))
                // getBlob returns null for a NULL large icon, so large_icon can still be null in
                // these lists.
                notification.large_icon = cursor.getBlob(cursor.getColumnIndex(COL_LARGE_ICON))
                notification.date = cursor.getString(cursor.getColumnIndex(COL_DATE))
                notification.removed = cursor.getInt(cursor.getColumnIndex(COL_REMOVED))
                result.add(notification)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        if (result.isEmpty()) return mutableListOf()
        return result
    }

    /**
     * Returns newest first. Under AUTOINCREMENT ids only grow, so id DESC is reverse insertion
     * order, whatever the stored date text says.
     */
    fun getNotificationByPackageName(packageName: String?): List<Notification> {
        val result: MutableList<Notification> = mutableListOf()
        val db = this.readableDatabase
        val cursor =
            db.rawQuery("SELECT * FROM $TABLE_NAME where packageName = ? ORDER BY $COL_ID DESC",
                arrayOf(packageName.toString()))

        if (cursor.moveToFirst()) {
            do {
                val notification: Notification = Notification()
                notification.id = cursor.getString(cursor.getColumnIndex(COL_ID)).toInt()
                notification.packageName = cursor.getString(cursor.getColumnIndex(COL_PACKAGENAME))
                notification.title = cursor.getString(cursor.getColumnIndex(COL_TITLE))
                notification.message = cursor.getString(cursor.getColumnIndex(COL_MESSAGE))
                notification.icon = cursor.getInt(cursor.getColumnIndex(COL_ICON))
                notification.large_icon = cursor.getBlob(cursor.getColumnIndex(COL_LARGE_ICON))
                notification.date = cursor.getString(cursor.getColumnIndex(COL_DATE))
                notification.removed = cursor.getInt(cursor.getColumnIndex(COL_REMOVED))
                result.add(notification)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        if (result.isEmpty()) return mutableListOf()
        return result
    }

    fun getNotificationByDate(packageName: String?, time: Long): Notification? {
        // A time of -1 returns null before any query. getNotificationsByDate instead treats -1 as
        // no date limit.
        if (time == -1L) return null
        val result: MutableList<Notification> = mutableListOf()
        val db = this.readableDatabase
        // COL_DATE has TEXT affinity and '$time' is a quoted literal, so the rows are compared
        // character by character, not as numbers. This matches numeric order only while both sides
        // have the same number of digits. For example, '999' >= '1000' is true because '9' sorts
        // after '1'. LIMIT 1 with id descending returns the newest matching row.
        val cursor =
            db.rawQuery("SELECT * FROM $TABLE_NAME where packageName = ? and $COL_DATE >= '$time' ORDER BY id DESC LIMIT 1",
                arrayOf(packageName.toString()))

        if (cursor.moveToFirst()) {
            do {
                val notification: Notification = Notification()
                notification.id = cursor.getString(cursor.getColumnIndex(COL_ID)).toInt()
                notification.packageName = cursor.getString(cursor.getColumnIndex(COL_PACKAGENAME))
                notification.title = cursor.getString(cursor.getColumnIndex(COL_TITLE))
                notification.message = cursor.getString(cursor.getColumnIndex(COL_MESSAGE))
                notification.icon = cursor.getInt(cursor.getColumnIndex(COL_ICON))
                notification.large_icon = cursor.getBlob(cursor.getColumnIndex(COL_LARGE_ICON))
                notification.date = cursor.getString(cursor.getColumnIndex(COL_DATE))
                notification.removed = cursor.getInt(cursor.getColumnIndex(COL_REMOVED))
                result.add(notification)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        // LIMIT 1 lets the loop run at most once, and firstOrNull gives null when nothing matched.
        return result.firstOrNull()
    }


    /**
     * The return type is nullable, but both paths return a list, which is empty when nothing
     * matches.
     */
    fun getNotificationsByDate(packageName: String?, time: Long): List<Notification>? {
        // -1 means no date limit, giving all rows for the package, newest first.
        if (time == -1L) {
            return getNotificationByPackageName(packageName)
        }
        val result: MutableList<Notification> = mutableListOf()
        val db = this.readableDatabase
        // This uses the same text cutoff as getNotificationByDate. With time 500, stored '600' and
        // '5000' are returned but '1000' is not, because '1' sorts before '5'.
        val cursor =
            db.rawQuery("SELECT * FROM $TABLE_NAME where packageName = ? and $COL_DATE >= '$time' ORDER BY $COL_ID DESC",
                arrayOf(packageName.toString()))

        if (cursor.moveToFirst()) {
            do {
                val notification: Notification = Notification()
                notification.id = cursor.getString(cursor.getColumnIndex(COL_ID)).toInt()
                notification.packageName = cursor.getString(cursor.getColumnIndex(COL_PACKAGENAME))
                notification.title = cursor.getString(cursor.getColumnIndex(COL_TITLE))
                notification.message = cursor.getString(cursor.getColumnIndex(COL_MESSAGE))
                notification.icon = cursor.getInt(cursor.getColumnIndex(COL_ICON))
                notification.large_icon = cursor.getBlob(cursor.getColumnIndex(COL_LARGE_ICON))
                notification.date = cursor.getString(cursor.getColumnIndex(COL_DATE))
                notification.removed = cursor.getInt(cursor.getColumnIndex(COL_REMOVED))
                result.add(notification)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        if (result.isEmpty()) return mutableListOf()
        return result
    }

    /**
     * Matches package and title with SQLite's case-sensitive = and keeps only removed rows. A null
     * title is bound as the text "null".
     */
    fun getDeletedNotificationsByPackageNameAndTitle(
        packageName: String?,
        title: String?,
    ): List<Notification> {
        val result: MutableList<Notification> = mutableListOf()
        val db = this.readableDatabase
        val cursor =
            db.rawQuery("SELECT * FROM $TABLE_NAME where packageName = ? and title = ? and $COL_REMOVED = '1'",
                arrayOf(packageName.toString(), title.toString()))

        if (cursor.moveToFirst()) {
            do {
                val notification: Notification = Notification()
                notification.id = cursor.getString(cursor.getColumnIndex(COL_ID)).toInt()
                notification.packageName = cursor.getString(cursor.getColumnIndex(COL_PACKAGENAME))
                notification.title = cursor.getString(cursor.getColumnIndex(COL_TITLE))
                notification.message = cursor.getString(cursor.getColumnIndex(COL_MESSAGE))
                notification.icon = cursor.getInt(cursor.getColumnIndex(COL_ICON))
                notification.large_icon = cursor.getBlob(cursor.getColumnIndex(COL_LARGE_ICON))
                notification.date = cursor.getString(cursor.getColumnIndex(COL_DATE))
                notification.removed = cursor.getInt(cursor.getColumnIndex(COL_REMOVED))
                result.add(notification)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        if (result.isEmpty()) return mutableListOf()
        return result
    }

    /**
     * Unlike the removed-only variant above, this ignores removed, so both kept and removed rows
     * with the title come back.
     */
    fun getNotificationByPackageNameAndTitle(
        packageName: String?,
        title: String?,
    ): List<Notification> {
        val result: MutableList<Notification> = mutableListOf()
        val db = this.readableDatabase
        val cursor =
            db.rawQuery("SELECT * FROM $TABLE_NAME where packageName = ? and title = ?",
                arrayOf(packageName.toString(), title.toString()))

        if (cursor.moveToFirst()) {
            do {
                val notification: Notification = Notification()
                notification.id = cursor.getString(cursor.getColumnIndex(COL_ID)).toInt()
                notification.packageName = cursor.getString(cursor.getColumnIndex(COL_PACKAGENAME))
                notification.title = cursor.getString(cursor.getColumnIndex(COL_TITLE))
                notification.message = cursor.getString(cursor.getColumnIndex(COL_MESSAGE))
                notification.icon = cursor.getInt(cursor.getColumnIndex(COL_ICON))
                notification.large_icon = cursor.getBlob(cursor.getColumnIndex(COL_LARGE_ICON))
                notification.date = cursor.getString(cursor.getColumnIndex(COL_DATE))
                notification.removed = cursor.getInt(cursor.getColumnIndex(COL_REMOVED))
                result.add(notification)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        if (result.isEmpty()) return mutableListOf()
        return result
    }


    fun getNotificationByPackageNameAndTitleDate(
        packageName: String?,
        title: String?,
        time: Long,
    ): List<Notification> {
        // -1 means no date limit. Without ORDER BY, the row order is whatever SQLite returns.
        if (time == -1L) return getNotificationByPackageNameAndTitle(packageName, title)
        val result: MutableList<Notification> = mutableListOf()
        val db = this.readableDatabase
        // The cutoff works as in getNotificationsByDate, narrowed to one title.
        val cursor =
            db.rawQuery("SELECT * FROM $TABLE_NAME where packageName = ? and title = ? and $COL_DATE >= '$time'",
                arrayOf(packageName.toString(), title.toString()))

        if (cursor.moveToFirst()) {
            do {
                val notification: Notification = Notification()
                notification.id = cursor.getString(cursor.getColumnIndex(COL_ID)).toInt()
                notification.packageName = cursor.getString(cursor.getColumnIndex(COL_PACKAGENAME))
                notification.title = cursor.getString(cursor.getColumnIndex(COL_TITLE))
                notification.message = cursor.getString(cursor.getColumnIndex(COL_MESSAGE))
                notification.icon = cursor.getInt(cursor.getColumnIndex(COL_ICON))
                notification.large_icon = cursor.getBlob(cursor.getColumnIndex(COL_LARGE_ICON))
                notification.date = cursor.getString(cursor.getColumnIndex(COL_DATE))
                notification.removed = cursor.getInt(cursor.getColumnIndex(COL_REMOVED))
                result.add(notification)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        if (result.isEmpty()) return mutableListOf()
        return result
    }

    /**
     * cursor.count makes the cursor load every matching row, icons included, before it reports the
     * number. A null package counts the rows holding the text "null".
     */
    fun getNotificationCountByPackageName(packageName: String?): Int {
        val db = this.readableDatabase
        val cursor =
            db.rawQuery("SELECT * FROM $TABLE_NAME where packageName = ?", arrayOf(packageName.toString()))
        val count = cursor.count
        cursor.close()
        db.close()
        return count
    }

    fun checkDuplicateMessage(
        packageName: String?,
        title: String?,
        message: String?,
        date: Long,
    ): Boolean {
        if (title.isNullOrEmpty()) return false
        val db = this.readableDatabase
        // Only rows with the same package, title, message and date count as duplicates. A null or
        // empty title returns false before any query, so such notifications are never reported as
        // duplicates. A null package or message is bound as the text "null" by toString(), which
        // does not match a stored SQL NULL, because NULL = anything is never true.
        val cursor =
            db.rawQuery("SELECT * FROM $TABLE_NAME where packageName = ? and title = ? and message = ? and date = '$date'",
                arrayOf(packageName.toString(), title, message.toString()))
        // date is spliced in as quoted text, so it must equal the stored text exactly: 1234
        // matches a stored '1234' but not '01234'.
        val count = cursor.count
        cursor.close()
        db.close()
        return count > 0
    }


    fun deleteAllNotificationData() {
        val db = this.writableDatabase
        // A null where clause removes every row. AUTOINCREMENT keeps counting, so later
        // notifications get ids above the deleted ones.
        db.delete(TABLE_NAME, null, null)
        db.close()
    }

    fun deleteAllNotificationDataWithDate(date: Long?) {
        // -1 clears the whole table through deleteAllNotificationData.
        if (date != -1L) {
            val db = this.writableDatabase
            // The unquoted date still meets the TEXT affinity of COL_DATE, so SQLite compares as
            // text here too, with the same digit-count rule as the other date filters. A null date
            // passes the -1 check above and renders as "date<=null", which matches no row, so
            // nothing is deleted.
            db.delete(TABLE_NAME, "$COL_DATE<=${date}", null)
            db.close()
        } else {
            deleteAllNotificationData()
        }
    }

    /**
     * Only rows are removed. No file behind sourcePath, secretPath or downloadPath is touched
     * here.
     */
    suspend fun deleteAllMedia() {
        val db = this.writableDatabase
        // This removes every Backup row and leaves the Notification and Appinfo tables as they
        // are.
        db.delete(BACKUP_TABLE_NAME, null, null)
        db.close()
    }


    /**
     * Adds one row without checking for an existing one. The insert result only goes to the log,
     * so the caller gets no success flag.
     */
    fun insertAppData(package_name: String) {
        Logger.i("Test APP", "insertAppData")
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put(COL_APP_PACKAGENAME, package_name)
        val result = db.insert(APP_TABLE_NAME, null, contentValues)
        Logger.i("Test APP", if (result != -1L) "Kayıt Başarılı" else "Kayıt yapılamadı.")
    }

    suspend fun insertAppData(list: List<ApplicationInfo>) {
        try {
            // Rows are inserted one at a time with no transaction. An exception stops the loop but
            // keeps the rows already inserted. Nothing prevents the same package name from being
            // stored twice.
            for (applicationInfo in list) {
                Logger.i("Test APP", "insertAppData")
                // writableDatabase is fetched on each pass. After the first call SQLiteOpenHelper
                // hands back the same open handle, since nothing in this loop closes it.
                val db = this.writableDatabase
                val contentValues = ContentValues()
                contentValues.put(COL_APP_PACKAGENAME, applicationInfo.packageName)
                val result = db.insert(APP_TABLE_NAME, null, contentValues)
                Logger.i(
                    "Test APP",
                    if (result != -1L) "Kayıt Başarılı" else "Kayıt yapılamadı."
                )
            }
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
    }

    /**
     * Unlike the other list overload, there is no try/catch here. An exception while opening the
     * database reaches the caller, and any rows inserted before it stay.
     */
    suspend fun safeInsertAppData(list: List<ApplicationInfo?>?) {
        // A null list inserts nothing. A null element still inserts a row whose packageName is
        // NULL.
        list?.let {
            for (applicationInfo in list) {
                Logger.i("Test APP", "insertAppData")
                val db = this.writableDatabase
                val contentValues = ContentValues()
                contentValues.put(COL_APP_PACKAGENAME, applicationInfo?.packageName)
                val result = db.insert(APP_TABLE_NAME, null, contentValues)
                Logger.i("Test APP",
                    if (result != -1L) "Kayıt Başarılı" else "Kayıt yapılamadı.")
            }
        }
    }

    /**
     * Returns every stored row in the order SQLite gives, duplicates included. A row inserted from
     * a null element comes back with packageName null.
     */
    fun readSelectPackageNamesData(): List<PackageModel> {
        val result: MutableList<PackageModel> = mutableListOf()
        val db = this.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM ${APP_TABLE_NAME}", null)

        if (cursor.moveToFirst()) {
            do {
                val packageModel: PackageModel = PackageModel()
                packageModel.id = cursor.getString(cursor.getColumnIndex(COL_APP_ID)).toInt()
                packageModel.packageName = cursor.getString(cursor.getColumnIndex(COL_APP_PACKAGENAME))
                result.add(packageModel)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        if (result.isEmpty()) return mutableListOf()
        return result
    }


    /**
     * Counts rows, not distinct names, so a package inserted twice counts as 2.
     */
    fun getSelectAppCount(): Int {
        val db = this.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM $APP_TABLE_NAME", null)
        val count = cursor.count
        cursor.close()
        db.close()
        return count
    }

    /**
     * Reads each matching row into a PackageModel only to test whether any exist. For a non-null
     * name the answer equals haveSelectAppByPackageName's. A null name is searched as the text
     * "null".
     */
    suspend fun isSelectAppByPackageName(packageName: String?): Boolean {
        try {
            val result: MutableList<PackageModel> = mutableListOf()
            val db = this.readableDatabase
            val cursor =
                db.rawQuery("SELECT * FROM $APP_TABLE_NAME where packageName = ?",
                    arrayOf(packageName.toString()))

            if (cursor.moveToFirst()) {
                do {
                    val packageModel: PackageModel = PackageModel()
                    packageModel.id = cursor.getString(cursor.getColumnIndex(COL_APP_ID)).toInt()
                    packageModel.packageName =
                        cursor.getString(cursor.getColumnIndex(COL_APP_PACKAGENAME))
                    result.add(packageModel)
                } while (cursor.moveToNext())
            }
            cursor.close()
            db.close()
            // This is true when at least one row matches. An exception is logged and returns
            // false.
            return !result.isEmpty()
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            return false
        }
    }

    /**
     * An exception gives false, the same as an absent package, so false alone does not show that
     * the package is missing.
     */
    fun haveSelectAppByPackageName(packageName: String): Boolean {
        try {
            val db = this.readableDatabase
            val cursor =
                db.rawQuery("SELECT * FROM $APP_TABLE_NAME where packageName = ?",
                    arrayOf(packageName))

            // Any number of matching rows counts as selected, including duplicates from repeated
            // inserts.
            if (cursor.count > 0) {
                cursor.close()
                db.close()
                return true
            } else {
                cursor.close()
                db.close()
                return false
            }
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            return false
        }
    }


    /**
     * Every row with this exact name is removed, duplicates included, and true means at least one
     * row went.
     */
    fun deleteAppPackage(packageName: String): Boolean {
        val db = this.writableDatabase
        // delete returns the number of rows removed, which is 0 when the package was not in the
        // table.
        val result: Long =
            db.delete(APP_TABLE_NAME, "$COL_APP_PACKAGENAME=?", arrayOf(packageName)).toLong()
        db.close()
        return result > 0
    }

    /**
     * Clears the whole selection, after which isSelectAppByPackageName and
     * haveSelectAppByPackageName report false for any name.
     */
    fun deleteAllSelectPackages() {
        val db = this.writableDatabase
        db.delete(APP_TABLE_NAME, null, null)
        db.close()
    }

    /**
     * Writes every field except id. The new row id is neither returned nor set on backup, so it
     * can only be found by querying again.
     */
    fun insertBackup(backup: Backup) {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put(COL_BACKUP_NAME, backup.name)
        contentValues.put(COL_NOTIFICATION_ID, backup.notification_id)
        contentValues.put(COL_BACKUP_SOURCE_PATH, backup.sourcePath)
        contentValues.put(COL_BACKUP_SECRET_PATH, backup.secretPath)
        contentValues.put(COL_BACKUP_DOWNLOAD_PATH, backup.downloadPath)
        contentValues.put(COL_BACKUP_DATE, backup.date)
        contentValues.put(COL_BACKUP_TYPE, backup.type)
        // deleted goes into an INTEGER column here, so the quoted '0' and '1' in the readers
        // convert to numbers and match it. This table does not use the 'false'/'true' text of the
        // Room-mapped new_Backup table.
        contentValues.put(COL_BACKUP_DELETED, backup.deleted)
        // A null blob is stored as SQL NULL, which getBlob later reads back as null.
        contentValues.put(COL_BACKUP_BLOB, backup.blob)
        val result = db.insert(BACKUP_TABLE_NAME, null, contentValues)
        Logger.i("FileManager", if (result != -1L) "Backup Kayıt Başarılı" else "Backup Kayıt yapılamadı.")
    }

    fun updateBackup(backup: Backup?) {
        if (backup != null) {
            val db = this.writableDatabase
            val contentValues = ContentValues()
            contentValues.put(COL_BACKUP_NAME, backup.name)
            // notification_id is not written here, so an update keeps the stored notification_id.
            // Changing it on the model has no effect on the table.
            contentValues.put(COL_BACKUP_SOURCE_PATH, backup.sourcePath)
            contentValues.put(COL_BACKUP_SECRET_PATH, backup.secretPath)
            contentValues.put(COL_BACKUP_DOWNLOAD_PATH, backup.downloadPath)
            contentValues.put(COL_BACKUP_DATE, backup.date)
            contentValues.put(COL_BACKUP_TYPE, backup.type)
            contentValues.put(COL_BACKUP_DELETED, backup.deleted)
            contentValues.put(COL_BACKUP_BLOB, backup.blob)
            // A null backup.id builds id=null, which matches no row, so nothing changes.
            val result = db.update(BACKUP_TABLE_NAME, contentValues, "id=" + backup.id, null)
            Logger.i("Test", if (result != -1) "updateBackup | Kayıt Başarılı" else "updateBackup | Kayıt yapılamadı.")
        } else {
            Logger.i(Logger.TAG, "updateBackup | Kayıt Başarısız")
        }
    }


    /**
     * Matches file name, source path and type together, and returns the first matching row SQLite
     * gives.
     */
    fun getBackupByType(fileName: String?, pathName: String, backupType: BackupType): Backup? {
        val type = backupType.value
        // This returns an empty Backup() for a null or empty file name but null when no row
        // matches, so callers get two different results for nothing found.
        if (fileName.isNullOrEmpty()) return Backup()
        val db = this.readableDatabase
        // fileName and pathName are bound as arguments, while type is spliced into the SQL text.
        val cursor =
            db.rawQuery("SELECT * FROM $BACKUP_TABLE_NAME where filename = ? and $COL_BACKUP_SOURCE_PATH = ? and type = '$type'",
                arrayOf(fileName, pathName))

        val result: MutableList<Backup> = mutableListOf()
        if (cursor.moveToFirst()) {
            do {
                val backup: Backup = Backup()
                backup.id = cursor.getString(cursor.getColumnIndex(COL_BACKUP_ID)).toInt()
                backup.notification_id = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_ID))
                backup.name = cursor.getString(cursor.getColumnIndex(COL_BACKUP_NAME))
                backup.sourcePath = cursor.getString(cursor.getColumnIndex(COL_BACKUP_SOURCE_PATH))
                backup.secretPath = cursor.getString(cursor.getColumnIndex(COL_BACKUP_SECRET_PATH))
                backup.downloadPath =
                    cursor.getString(cursor.getColumnIndex(COL_BACKUP_DOWNLOAD_PATH))
                backup.blob = cursor.getBlob(cursor.getColumnIndex(
                    COL_BACKUP_BLOB))
                backup.type = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_TYPE))
                // A NULL deleted column reads as 0, the same as a backup that is not flagged
                // deleted.
                backup.deleted = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_DELETED))
                backup.date = cursor.getString(cursor.getColumnIndex(COL_BACKUP_DATE))
                result.add(backup)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return result.firstOrNull()
    }

    fun getBackupByTypeNotificationId(
        notification_id: String?,
        backupType: BackupType,
    ): Backup? {
        val type = backupType.value
        // Unlike getBackupByType, an empty id returns null here, not an empty Backup().
        if (notification_id.isNullOrEmpty()) return null
        val db = this.readableDatabase
        // The INTEGER type column gives numeric affinity, so '$type' compares as a number. For a
        // value of 2 this is the same as type = 2.
        val cursor =
            db.rawQuery("SELECT * FROM $BACKUP_TABLE_NAME where notification_id = ? and $COL_BACKUP_TYPE = '$type'",
                arrayOf(notification_id))

        val result: MutableList<Backup> = mutableListOf()
        if (cursor.moveToFirst()) {
            do {
                val backup: Backup = Backup()
                backup.id = cursor.getString(cursor.getColumnIndex(COL_BACKUP_ID)).toInt()
                backup.notification_id = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_ID))
                backup.name = cursor.getString(cursor.getColumnIndex(COL_BACKUP_NAME))
                backup.sourcePath = cursor.getString(cursor.getColumnIndex(COL_BACKUP_SOURCE_PATH))
                backup.secretPath = cursor.getString(cursor.getColumnIndex(COL_BACKUP_SECRET_PATH))
                backup.downloadPath =
                    cursor.getString(cursor.getColumnIndex(COL_BACKUP_DOWNLOAD_PATH))
                backup.blob = cursor.getBlob(cursor.getColumnIndex(COL_BACKUP_BLOB))
                backup.type = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_TYPE))
                backup.deleted = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_DELETED))
                backup.date = cursor.getString(cursor.getColumnIndex(COL_BACKUP_DATE))
                result.add(backup)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return result.firstOrNull()
    }

    /**
     * Type and deleted are ignored. A file with several backups at one source path therefore gives
     * whichever matching row SQLite returns first.
     */
    fun getBackup(fileName: String?, pathName: String): Backup? {
        // This has the same split as getBackupByType: an empty Backup() for an empty name, and
        // null when no row matches.
        if (fileName.isNullOrEmpty()) return Backup()
        val db = this.readableDatabase
        val cursor =
            db.rawQuery("SELECT * FROM $BACKUP_TABLE_NAME where filename = ? and $COL_BACKUP_SOURCE_PATH = ?",
                arrayOf(fileName, pathName))

        val result: MutableList<Backup> = mutableListOf()
        if (cursor.moveToFirst()) {
            do {
                val backup: Backup = Backup()
                backup.id = cursor.getString(cursor.getColumnIndex(COL_BACKUP_ID)).toInt()
                backup.notification_id = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_ID))
                backup.name = cursor.getString(cursor.getColumnIndex(COL_BACKUP_NAME))
                backup.sourcePath = cursor.getString(cursor.getColumnIndex(COL_BACKUP_SOURCE_PATH))
                backup.secretPath = cursor.getString(cursor.getColumnIndex(COL_BACKUP_SECRET_PATH))
                backup.downloadPath =
                    cursor.getString(cursor.getColumnIndex(COL_BACKUP_DOWNLOAD_PATH))
                backup.blob = cursor.getBlob(cursor.getColumnIndex(COL_BACKUP_BLOB))
                backup.type = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_TYPE))
                backup.deleted = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_DELETED))
                backup.date = cursor.getString(cursor.getColumnIndex(COL_BACKUP_DATE))
                result.add(backup)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return result.firstOrNull()
    }

    /**
     * The source path is not matched, so backups of the same file name from different source paths
     * all come back, each with its blob.
     */
    fun getDeleteBackup(fileName: String?): List<Backup> {
        if (fileName.isNullOrEmpty()) return mutableListOf()
        val db = this.readableDatabase
        // This selects rows for this file name whose deleted flag is 0. A null or empty name
        // returns an empty list without querying.
        val cursor =
            db.rawQuery("SELECT * FROM $BACKUP_TABLE_NAME where filename = ? and deleted = '0'",
                arrayOf(fileName))

        val result: MutableList<Backup> = mutableListOf()
        if (cursor.moveToFirst()) {
            do {
                val backup: Backup = Backup()
                backup.id = cursor.getString(cursor.getColumnIndex(COL_BACKUP_ID)).toInt()
                backup.notification_id = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_ID))
                backup.name = cursor.getString(cursor.getColumnIndex(COL_BACKUP_NAME))
                backup.sourcePath = cursor.getString(cursor.getColumnIndex(COL_BACKUP_SOURCE_PATH))
                backup.secretPath = cursor.getString(cursor.getColumnIndex(COL_BACKUP_SECRET_PATH))
                backup.downloadPath =
                    cursor.getString(cursor.getColumnIndex(COL_BACKUP_DOWNLOAD_PATH))
                backup.blob = cursor.getBlob(cursor.getColumnIndex(COL_BACKUP_BLOB))
                backup.type = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_TYPE))
                backup.deleted = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_DELETED))
                backup.date = cursor.getString(cursor.getColumnIndex(COL_BACKUP_DATE))
                result.add(backup)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return result
    }

    /**
     * Unlike getNotificationCount there is no try/catch, so a failure while opening the database
     * reaches the caller.
     */
    suspend fun getDeleteBackupCount(): Int {
        val db = this.readableDatabase
        // This counts the rows with deleted = 1.
        val cursor =
            db.rawQuery("SELECT * FROM $BACKUP_TABLE_NAME where deleted = '1'", null)
        val result = cursor.count
        cursor.close()
        db.close()
        return result
    }

    /**
     * Returns every row flagged 1, in the order SQLite gives, with each blob loaded.
     */
    fun getDeleteBackups(): List<Backup> {
        val db = this.readableDatabase
        val cursor =
            db.rawQuery("SELECT * FROM $BACKUP_TABLE_NAME where deleted = '1'", null)

        val result: MutableList<Backup> = mutableListOf()
        if (cursor.moveToFirst()) {
            do {
                val backup: Backup = Backup()
                backup.id = cursor.getString(cursor.getColumnIndex(COL_BACKUP_ID)).toInt()
                backup.notification_id = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_ID))
                backup.name = cursor.getString(cursor.getColumnIndex(COL_BACKUP_NAME))
                backup.sourcePath = cursor.getString(cursor.getColumnIndex(COL_BACKUP_SOURCE_PATH))
                backup.secretPath = cursor.getString(cursor.getColumnIndex(COL_BACKUP_SECRET_PATH))
                backup.downloadPath =
                    cursor.getString(cursor.getColumnIndex(COL_BACKUP_DOWNLOAD_PATH))
                backup.blob = cursor.getBlob(cursor.getColumnIndex(COL_BACKUP_BLOB))
                backup.type = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_TYPE))
                backup.deleted = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_DELETED))
                backup.date = cursor.getString(cursor.getColumnIndex(COL_BACKUP_DATE))
                result.add(backup)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return result
    }

    /**
     * Unlike getLastBackup, this is limited to one type and catches exceptions. It returns null
     * both when nothing matches and when a failure occurs.
     */
    fun getLastBackupByType(backupType: BackupType): Backup? {
        return try {
            val type = backupType.value
            val db = this.readableDatabase
            // This gets the newest backup of this type by id. Exceptions are logged and return
            // null.
            val cursor = db.rawQuery(
                "SELECT * FROM $BACKUP_TABLE_NAME where type = '$type' ORDER BY id DESC LIMIT 1",
                null
            )

            val result: MutableList<Backup> = mutableListOf()
            if (cursor.moveToFirst()) {
                do {
                    val backup: Backup = Backup()
                    backup.id = cursor.getString(cursor.getColumnIndex(COL_BACKUP_ID)).toInt()
                    backup.notification_id =
                        cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_ID))
                    backup.name = cursor.getString(cursor.getColumnIndex(COL_BACKUP_NAME))
                    backup.sourcePath =
                        cursor.getString(cursor.getColumnIndex(COL_BACKUP_SOURCE_PATH))
                    backup.secretPath =
                        cursor.getString(cursor.getColumnIndex(COL_BACKUP_SECRET_PATH))
                    backup.downloadPath =
                        cursor.getString(cursor.getColumnIndex(COL_BACKUP_DOWNLOAD_PATH))
                    backup.blob = cursor.getBlob(cursor.getColumnIndex(COL_BACKUP_BLOB))
                    backup.type = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_TYPE))
                    backup.deleted = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_DELETED))
                    backup.date = cursor.getString(cursor.getColumnIndex(COL_BACKUP_DATE))
                    result.add(backup)
                } while (cursor.moveToNext())
            }
            cursor.close()
            db.close()
            if (result.isEmpty()) null else result.firstOrNull()
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            null
        }
    }


    /**
     * With date 500, a stored '1000' passes the text check because '1' sorts before '5', while a
     * stored '600' does not.
     */
    suspend fun getBackupsWithoutDelete(date: Long): List<Backup>? {
        try {
            val db = this.readableDatabase
            // A row qualifies when deleted is 0, there is no download path yet, and its date comes
            // before the given one by text comparison. An empty result returns null, not an empty
            // list.
            val cursor =
                db.rawQuery("SELECT * FROM $BACKUP_TABLE_NAME where $COL_BACKUP_DELETED = '0' and $COL_BACKUP_DOWNLOAD_PATH IS NULL and $COL_BACKUP_DATE < '$date'",
                    null)

            val result: MutableList<Backup> = mutableListOf()
            if (cursor.moveToFirst()) {
                do {
                    // In Kotlin, continue inside do-while jumps to the while condition, so
                    // cursor.moveToNext() still runs and the loop advances past a skipped row.
                    if (cursor.getInt(cursor.getColumnIndex(COL_BACKUP_DELETED)) == 1) continue
                    val backup: Backup = Backup()
                    backup.id = cursor.getString(cursor.getColumnIndex(COL_BACKUP_ID)).toInt()
                    backup.notification_id =
                        cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_ID))
                    backup.name = cursor.getString(cursor.getColumnIndex(COL_BACKUP_NAME))
                    backup.sourcePath =
                        cursor.getString(cursor.getColumnIndex(COL_BACKUP_SOURCE_PATH))
                    backup.secretPath =
                        cursor.getString(cursor.getColumnIndex(COL_BACKUP_SECRET_PATH))
                    backup.downloadPath =
                        cursor.getString(cursor.getColumnIndex(COL_BACKUP_DOWNLOAD_PATH))
                    backup.blob = cursor.getBlob(cursor.getColumnIndex(COL_BACKUP_BLOB))
                    backup.type = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_TYPE))
                    backup.deleted = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_DELETED))
                    backup.date = cursor.getString(cursor.getColumnIndex(COL_BACKUP_DATE))
                    result.add(backup)
                } while (cursor.moveToNext())
            }
            cursor.close()
            db.close()
            return if (result.isEmpty()) null else result
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            return null
        }
    }

    /**
     * Returns all rows in the order SQLite gives, deleted ones included. An exception gives an
     * empty list, the same as an empty table.
     */
    fun getBackups(): List<Backup> {
        try {
            val db = this.readableDatabase
            val cursor = db.rawQuery("SELECT * FROM $BACKUP_TABLE_NAME", null)

            val result: MutableList<Backup> = mutableListOf()
            if (cursor.moveToFirst()) {
                do {
                    val backup: Backup = Backup()
                    backup.id = cursor.getString(cursor.getColumnIndex(COL_BACKUP_ID)).toInt()
                    backup.notification_id =
                        cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_ID))
                    backup.name = cursor.getString(cursor.getColumnIndex(COL_BACKUP_NAME))
                    backup.sourcePath =
                        cursor.getString(cursor.getColumnIndex(COL_BACKUP_SOURCE_PATH))
                    backup.secretPath =
                        cursor.getString(cursor.getColumnIndex(COL_BACKUP_SECRET_PATH))
                    backup.downloadPath =
                        cursor.getString(cursor.getColumnIndex(COL_BACKUP_DOWNLOAD_PATH))
                    // blob is left null for every row here. getBackupByType and the other
                    // single-row readers fill it.
                    backup.blob = null
                    backup.type = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_TYPE))
                    backup.deleted = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_DELETED))
                    backup.date = cursor.getString(cursor.getColumnIndex(COL_BACKUP_DATE))
                    result.add(backup)
                } while (cursor.moveToNext())
            }
            cursor.close()
            db.close()
            if (result.isEmpty()) return mutableListOf()
            return result
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            return mutableListOf()
        }
    }

    /**
     * Returns the rows of one type, in the order SQLite gives, with blobs loaded.
     */
    fun getBackupsByType(backupType: BackupType): List<Backup>? {
        try {
            val type = backupType.value
            val db = this.readableDatabase
            val cursor =
                db.rawQuery("SELECT * FROM $BACKUP_TABLE_NAME where type = '$type'", null)

            val result: MutableList<Backup> = mutableListOf()
            if (cursor.moveToFirst()) {
                do {
                    // The same do-while continue rule applies, so skipping still advances the
                    // cursor. Rows flagged deleted = 1 are left out here, although the query
                    // itself does not filter on them.
                    if (cursor.getInt(cursor.getColumnIndex(COL_BACKUP_DELETED)) == 1) continue

                    val backup: Backup = Backup()
                    backup.id = cursor.getString(cursor.getColumnIndex(COL_BACKUP_ID)).toInt()
                    backup.notification_id =
                        cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_ID))
                    backup.name = cursor.getString(cursor.getColumnIndex(COL_BACKUP_NAME))
                    backup.sourcePath =
                        cursor.getString(cursor.getColumnIndex(COL_BACKUP_SOURCE_PATH))
                    backup.secretPath =
                        cursor.getString(cursor.getColumnIndex(COL_BACKUP_SECRET_PATH))
                    backup.downloadPath =
                        cursor.getString(cursor.getColumnIndex(COL_BACKUP_DOWNLOAD_PATH))
                    backup.blob = cursor.getBlob(cursor.getColumnIndex(COL_BACKUP_BLOB))
                    backup.type = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_TYPE))
                    backup.deleted = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_DELETED))
                    backup.date = cursor.getString(cursor.getColumnIndex(COL_BACKUP_DATE))
                    result.add(backup)
                } while (cursor.moveToNext())
            }
            cursor.close()
            db.close()
            // An empty result returns null. Exceptions are logged and also give null, so callers
            // cannot tell the two apart.
            return if (result.isEmpty()) null else result
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            return null
        }
    }

    /**
     * Type and deleted flag are ignored, so the newest row may be a deleted backup of any type. An
     * empty table gives null.
     */
    fun getLastBackup(): Backup? {
        val db = this.readableDatabase
        // AUTOINCREMENT never reuses ids, so the highest id is the most recently inserted row,
        // even after deletions.
        val cursor =
            db.rawQuery("SELECT * FROM $BACKUP_TABLE_NAME ORDER BY id DESC LIMIT 1", null)

        val result: MutableList<Backup> = mutableListOf()
        if (cursor.moveToFirst()) {
            do {
                val backup: Backup = Backup()
                backup.id = cursor.getString(cursor.getColumnIndex(COL_BACKUP_ID)).toInt()
                backup.notification_id = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_ID))
                backup.name = cursor.getString(cursor.getColumnIndex(COL_BACKUP_NAME))
                backup.sourcePath = cursor.getString(cursor.getColumnIndex(COL_BACKUP_SOURCE_PATH))
                backup.secretPath = cursor.getString(cursor.getColumnIndex(COL_BACKUP_SECRET_PATH))
                backup.downloadPath =
                    cursor.getString(cursor.getColumnIndex(COL_BACKUP_DOWNLOAD_PATH))
                backup.blob = cursor.getBlob(cursor.getColumnIndex(COL_BACKUP_BLOB))
                backup.type = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_TYPE))
                backup.deleted = cursor.getInt(cursor.getColumnIndex(COL_BACKUP_DELETED))
                backup.date = cursor.getString(cursor.getColumnIndex(COL_BACKUP_DATE))
                result.add(backup)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return if (result.isEmpty()) null else result.firstOrNull()
    }


    /**
     * Removes the row outright instead of setting deleted, so the flag-based readers will not see
     * it afterwards. The database stays open after this call.
     */
    fun deleteBackup(id: Int?) {
        // A null id logs and returns without touching the table.
        if (id == null) {
            Logger.i(Logger.TAG, "deleteBackup | Silinmedi")
            return
        }
        val db = this.writableDatabase
        // id is an Int, so the clause is a numeric match on the primary key and removes at most
        // one row.
        val result = db.delete(BACKUP_TABLE_NAME, "id=$id", null)
        Logger.i(Logger.TAG, if (result != -1) "deleteBackup | Silinme Başarılı" else "deleteBackup | Silinme başarısız.")
    }


    fun checkData() {

    }
}
