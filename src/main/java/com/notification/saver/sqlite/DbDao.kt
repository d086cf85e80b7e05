/*
 * Declares the Room queries for three tables: the Notification table, the new_Appinfo package list
 * and the new_Backup records. Notifications count as active while their removed column holds the
 * text 'false' and as removed for any other non-null value, so most reads and deletes split on
 * that test. Backup rows are grouped by an integer type and are soft-deleted by setting deleted to
 * 'true'. Every method is a suspend function, so calls must come from a coroutine.
 */
package com.notification.saver.sqlite

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.notification.saver.model.Backup
import com.notification.saver.model.Notification
import com.notification.saver.model.PackageModel

@Dao
interface DbDao {

    /**
     * Counts every notification row, active and removed alike.
     */
    @Query("SELECT COUNT(*) FROM Notification")
    suspend fun getNotificationCount(): Int

    /**
     * With REPLACE, an incoming row whose key clashes with a stored one replaces that row, so
     * re-inserting the same packages never fails.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAppData(appInfo: List<PackageModel>)

    /**
     * Returns the SQLite rowid of the inserted row; under REPLACE the old row is deleted first and
     * a new row is written.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAppData(packageModel: PackageModel): Long

    /**
     * Returns the first matching row, or null when none matches; a null packageName compares as
     * NULL in SQL and so also yields null.
     */
    @Query("SELECT * FROM new_Appinfo WHERE packageName = :packageName LIMIT 1")
    suspend fun isSelectAppByPackageName(packageName: String?): PackageModel?

    @Query("DELETE FROM new_Appinfo WHERE packageName = :packageName")
    suspend fun deleteAppPackage(packageName: String?)

    /**
     * Returns the new rowid; a clashing key replaces the stored notification instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertData(notification: Notification): Long

    /**
     * Matches by primary key and returns the number of rows changed, 0 when no row has that key.
     */
    @Update
    suspend fun updateNotification(notification: Notification): Int

    @Query("DELETE FROM Notification")
    suspend fun deleteAllNotificationData()

    /**
     * Only removed rows dated at or before the argument go; active notifications are kept whatever
     * their date.
     */
    @Query("DELETE FROM Notification WHERE removed != 'false' AND date <= :date")
    suspend fun deleteAllNotificationDataWithDate(date: String?)

    /**
     * Deletes every type 1 backup row outright, whether or not it was flagged deleted.
     */
    @Query("DELETE FROM new_Backup WHERE type = 1")
    suspend fun deleteAllMedia()

    /**
     * The time argument is matched against the id column; when several rows match, only one is
     * returned, and null when none does.
     */
    @Query("SELECT * FROM Notification WHERE packageName = :packageName AND id = :time")
    suspend fun getNotificationByDate(packageName: String?, time: String?): Notification?

    /**
     * The row of a notification by its `when`, which the date column holds (getNotificationByDate
     * compares it with the id).
     */
    @Query("SELECT * FROM Notification WHERE packageName = :packageName AND date = :date LIMIT 1")
    suspend fun getNotificationByDateColumn(packageName: String?, date: String?): Notification?

    @Query("SELECT * FROM Notification WHERE packageName = :packageName AND id = :time")
    suspend fun getNotificationsByDate(packageName: String?, time: String?): MutableList<Notification>

    /**
     * The package's notifications from the given date on, newest first (getNotificationsByDate
     * compares the id with the date).
     */
    @Query("SELECT * FROM Notification WHERE packageName = :packageName AND date >= :date ORDER BY id DESC")
    suspend fun getNotificationsFromDate(packageName: String?, date: String?): MutableList<Notification>

    /**
     * Exact title match, with the date bound inclusive.
     */
    @Query("SELECT * FROM Notification WHERE packageName = :packageName AND title = :title AND date >= :date")
    suspend fun getNotificationsByTitleFromDate(packageName: String?, title: String?, date: String?): MutableList<Notification>

    /**
     * Only rows whose removed flag is not 'false' are returned, with no date limit.
     */
    @Query("SELECT * FROM Notification WHERE packageName = :packageName AND title = :title AND removed != 'false'")
    suspend fun getDeletedNotificationsByTitle(packageName: String?, title: String?): MutableList<Notification>

    /**
     * Joins each notification to backups through notification_id; a notification linked to several
     * backups with that date appears once per backup.
     */
    @Query("SELECT Notification.* FROM Notification INNER JOIN new_Backup ON Notification.id = new_Backup.notification_id WHERE Notification.packageName = :packageName AND new_Backup.date = :time")
    suspend fun getNotificationByPackageNameAndTitleDate(
        packageName: String?,
        time: String?
    ): MutableList<Notification>

    /**
     * Unfiltered read of the whole table, which can be large.
     */
    @Query("SELECT * FROM Notification")
    suspend fun getNotifications(): MutableList<Notification>

    /**
     * At most 50 active rows, newest date first.
     */
    @Query("SELECT * FROM Notification WHERE packageName = :packageName AND removed = 'false' ORDER BY date DESC LIMIT 50 ")
    suspend fun getNotificationByPackageName(packageName: String?): MutableList<Notification>

    /**
     * Counts only active rows, so it can be lower than the number of rows for the package.
     */
    @Query("SELECT COUNT(*) FROM Notification WHERE removed = 'false' AND packageName = :packageName")
    suspend fun getNotificationCountByPackageName(packageName: String?): Int

    /**
     * EXISTS yields 1 or 0; only active rows count, so a removed copy with the same fields does
     * not make a new one a duplicate, and any null argument gives 0.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM Notification WHERE removed = 'false' AND (packageName = :packageName AND title = :title AND message = :message AND date = :date) LIMIT 1);")
    suspend fun checkDuplicateMessage(
        packageName: String?,
        title: String?,
        message: String?,
        date: String?
    ): Int

    /**
     * A row counts here if it is flagged removed or if its title is the literal 'DELETED'; the 50
     * newest are kept.
     */
    @Query("SELECT * FROM Notification where packageName = :packageName AND (removed != 'false' OR title = 'DELETED') ORDER BY date DESC LIMIT 50")
    suspend fun getDeletedNotificationByPackageName(
        packageName: String?
    ): MutableList<Notification>

    /**
     * Filters only by package and removed flag; there is no title parameter.
     */
    @Query("SELECT * FROM Notification WHERE packageName = :packageName AND removed != 'false'")
    suspend fun getDeletedNotificationsByPackageNameAndTitle(
        packageName: String?
    ): MutableList<Notification>

    /**
     * Returns rows regardless of their removed flag.
     */
    @Query("SELECT * FROM Notification WHERE packageName = :packageName AND title = :title")
    suspend fun getNotificationByPackageNameAndTitle(
        packageName: String?,
        title: String?
    ): MutableList<Notification>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNotifications(notifications: List<Notification>)

    /**
     * Uses the default ABORT strategy, so a backup whose key already exists throws instead of
     * replacing the stored one.
     */
    @Insert
    suspend fun insertBackup(backup: Backup)

    /**
     * Matches the stored row by primary key; a backup with no matching key changes nothing.
     */
    @Update
    suspend fun updateBackup(backup: Backup)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBackups(backups: List<Backup>)

    /**
     * Returns the backups still marked deleted = 'false', that is the ones not yet flagged.
     */
    @Query("SELECT * FROM new_Backup WHERE deleted = 'false'")
    suspend fun getDeleteBackups(): MutableList<Backup>

    @Query("SELECT * FROM new_Backup WHERE type = :type")
    suspend fun getBackupsByType(type: Int): MutableList<Backup>

    /**
     * Last means highest id, not latest date; null when that type has no rows.
     */
    @Query("SELECT * FROM new_Backup WHERE type = :type ORDER BY id DESC LIMIT 1")
    suspend fun getLastBackupByType(type: Int): Backup?

    @Query("UPDATE new_Backup SET deleted = 'true' WHERE id = :id")
    suspend fun deleteBackup(id: Int?)

    /**
     * Type 3 rows strictly after the date and still unflagged.
     */
    @Query("SELECT * FROM new_Backup WHERE type = 3 AND date > :date AND deleted = 'false' ")
    suspend fun getBackupsWithoutDelete(date: String?): MutableList<Backup>

    /**
     * Audio backups from before the given date that were never flagged deleted: the copies that
     * DailyWorker removes (getBackupsWithoutDelete takes the newer ones instead).
     */
    @Query("SELECT * FROM new_Backup WHERE type = 3 AND date < :date AND deleted = 'false'")
    suspend fun getBackupsWithoutDeleteBefore(date: String?): MutableList<Backup>

    /**
     * BETWEEN includes both ends; if date is greater than date2, nothing matches.
     */
    @Query("SELECT * FROM new_Backup WHERE date BETWEEN :date AND :date2 AND type = :backupType")
    suspend fun getBackupsByTypeAndDateRange(
        date: String?,
        date2: String?,
        backupType: Int
    ): MutableList<Backup>

    /**
     * Among the backups in the range, the one with the highest id wins, or null when the range is
     * empty.
     */
    @Query("SELECT * FROM new_Backup WHERE date BETWEEN :date AND :date2 AND type = :backupType ORDER BY ID DESC LIMIT 1")
    suspend fun getBackupByTypeAndDateRange(
        date: String?,
        date2: String?,
        backupType: Int
    ): Backup?

    @Query("SELECT * FROM new_Backup WHERE type = :backupType AND date = :date LIMIT 1")
    suspend fun getBackupByTypeAndDate(date: String?, backupType: Int): Backup?

    @Query("SELECT * FROM new_Backup WHERE type = :backupType AND notification_id = :notification_id LIMIT 1")
    suspend fun getBackupByTypeNotificationId(notification_id: String?, backupType: Int): Backup?

    @Query("SELECT * FROM new_Backup WHERE type = :backupType AND (filename = :fileName OR sourcePath = :pathName) LIMIT 1")
    suspend fun getBackupByType(fileName: String?, pathName: String?, backupType: Int): Backup?

    @Query("SELECT COUNT(*) FROM new_Backup where deleted = 'true'")
    suspend fun getDeleteBackupCount(): Int

    /**
     * Returns all stored package rows unfiltered.
     */
    @Query("SELECT * FROM new_Appinfo")
    suspend fun readSelectPackageNamesData(): MutableList<PackageModel>

    @Query("SELECT COUNT(*) FROM new_Appinfo")
    suspend fun getSelectAppCount(): Int

    @Query("DELETE FROM new_Appinfo")
    suspend fun deleteAllSelectPackages()
}
