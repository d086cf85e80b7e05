/*
 * Wraps every DbDao call for notifications, selected app packages and backups in a try/catch that
 * logs through Logger and returns a fallback instead of throwing: -1, 0, false, an empty list or
 * null, depending on the method. Several notification queries treat a time of -1 as "no date
 * filter" and fall back to the undated query or the full delete. Times are passed to the DAO as
 * decimal strings. Package inserts first look each name up with haveSelectAppByPackageName so that
 * names already stored are skipped. Backup lookups build time windows in milliseconds around a
 * given timestamp.
 */
package com.notification.saver.sqlite

import android.content.pm.ApplicationInfo
import com.notification.saver.common.Logger
import com.notification.saver.enums.BackupType
import com.notification.saver.model.Backup
import com.notification.saver.model.Notification
import com.notification.saver.model.PackageModel

/**
 * Holds no state besides the injected DAO, so every result comes straight from the database or
 * from a catch-block fallback.
 */
class DbRepository(private val dbDao: DbDao) {

    /**
     * Returns the DAO's Long result unchanged, or -1 when the call throws.
     */
    suspend fun insertData(notification: Notification): Long {
        return try {
            dbDao.insertData(notification)
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            -1
        }
    }


    /**
     * The DAO's Int result is widened to Long so this method shares the -1 failure value of
     * insertData.
     */
    suspend fun updateNotification(notification: Notification): Long {
        return try {
            dbDao.updateNotification(notification).toLong()
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            -1
        }
    }

    /**
     * An empty list is returned both for an empty table and for a failed query, so callers cannot
     * tell the two apart.
     */
    suspend fun getNotifications(): MutableList<Notification> {
        return try {
            dbDao.getNotifications()
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            mutableListOf()
        }
    }

    /**
     * A failed count reads as 0, the same as an empty table.
     */
    suspend fun getNotificationCount(): Int {
        return try {
            dbDao.getNotificationCount()
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            0
        }
    }

    suspend fun getDeletedNotificationByPackageName(packageName: String?): MutableList<Notification> {
        return try {
            dbDao.getDeletedNotificationByPackageName(packageName)
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            mutableListOf()
        }
    }

    suspend fun getNotificationByPackageName(packageName: String?): MutableList<Notification> {
        return try {
            dbDao.getNotificationByPackageName(packageName)
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            mutableListOf()
        }
    }

    /**
     * A time of -1 returns null without touching the database. Any other value is sent as text, so
     * 5000L becomes "5000".
     */
    suspend fun getNotificationByDate(packageName: String?, time: Long): Notification? {
        if (time == -1L) return null

        return try {
            dbDao.getNotificationByDateColumn(packageName, time.toString())
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            null
        }
    }


    /**
     * Unlike getNotificationByDate, the -1 sentinel falls back to every notification for the
     * package rather than returning nothing.
     */
    suspend fun getNotificationsByDate(
        packageName: String?,
        time: Long
    ): MutableList<Notification>? {
        if (time == -1L) return getNotificationByPackageName(packageName)

        return try {
            dbDao.getNotificationsFromDate(packageName, time.toString())
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            mutableListOf()
        }
    }

    suspend fun getDeletedNotificationsByPackageNameAndTitle(
        packageName: String?,
        title: String
    ): MutableList<Notification> {
        return try {
            dbDao.getDeletedNotificationsByTitle(packageName, title)
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            mutableListOf()
        }
    }

    suspend fun getNotificationByPackageNameAndTitle(
        packageName: String?,
        title: String?
    ): MutableList<Notification> {
        return try {
            dbDao.getNotificationByPackageNameAndTitle(packageName, title)
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            mutableListOf()
        }
    }

    /**
     * A time of -1 delegates to the title-only query, mirroring getNotificationsByDate.
     */
    suspend fun getNotificationByPackageNameAndTitleDate(
        packageName: String?,
        title: String?,
        time: Long
    ): MutableList<Notification> {
        if (time == -1L) return getNotificationByPackageNameAndTitle(
            packageName,
            title
        )

        return try {
            dbDao.getNotificationsByTitleFromDate(
                packageName, title,
                time.toString()
            )
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            mutableListOf()
        }
    }

    suspend fun getNotificationCountByPackageName(packageName: String?): Int {
        return try {
            dbDao.getNotificationCountByPackageName(packageName)
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            0
        }
    }

    /**
     * A null or empty title short-circuits to false before any query, so untitled notifications
     * are never reported as duplicates. Otherwise the result is true when the DAO reports a count
     * above zero for the package, title, message and date text.
     */
    suspend fun checkDuplicateMessage(
        packageName: String?,
        title: String?,
        message: String?,
        date: Long
    ): Boolean {
        return try {
            if (title.isNullOrEmpty()) false
            else dbDao.checkDuplicateMessage(packageName, title, message, date.toString()) > 0
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            false
        }
    }

    suspend fun deleteAllNotificationData() {
        try {
            dbDao.deleteAllNotificationData()
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
    }

    /**
     * Only exactly -1 triggers the unconditional delete. Any other value, null included, is
     * converted with toString and passed to the dated delete.
     */
    suspend fun deleteAllNotificationDataWithDate(date: Long?) {
        if (date == -1L) {
            deleteAllNotificationData()
            return
        }
        try {
            dbDao.deleteAllNotificationDataWithDate(date.toString())
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
    }

    suspend fun deleteAllMedia() {
        try {
            dbDao.deleteAllMedia()
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when the package already has a row, so calling it again with the same name adds
     * no second row. The info log is written only when an insert is actually issued.
     */
    suspend fun insertAppData(package_name: String) {
        try {
            if (haveSelectAppByPackageName(package_name)) return
            val model = PackageModel()
            model.packageName = package_name
            dbDao.insertAppData(model)
            Logger.i(Logger.FILE_TAG, "insertAppData")
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
    }

    /**
     * Each package is checked against stored rows one by one, and then one batch insert is made.
     * The check only sees rows already in the database, so two entries with the same name in one
     * list both pass and both go into the batch.
     */
    suspend fun insertAppData(list: MutableList<ApplicationInfo>) {
        try {
            val insertList: MutableList<PackageModel> = mutableListOf()
            list.forEach { appInfo ->
                val packageName = appInfo.packageName ?: ""
                if (!haveSelectAppByPackageName(packageName)) {
                    Logger.i(Logger.FILE_TAG, "insertAppData ${appInfo.packageName}")
                    val model = PackageModel()
                    // The model takes the raw packageName, which may be null, not the "" used for
                    // the lookup.
                    model.packageName = appInfo.packageName
                    insertList.add(model)
                }
            }

            // The batch insert runs even when every package was already present and the list is
            // empty.
            dbDao.insertAppData(insertList)

        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
    }

    /**
     * Same flow as the list overload, but it accepts a null list, which inserts an empty batch,
     * and null entries. A null entry is looked up as "" and, if no such row exists, is added as a
     * model whose packageName is null.
     */
    suspend fun safeInsertAppData(list: List<ApplicationInfo?>?) {
        try {
            val insertList: MutableList<PackageModel> = mutableListOf()
            list?.forEach { appInfo ->
                val packageName = appInfo?.packageName ?: ""
                if (!haveSelectAppByPackageName(packageName)) {
                    Logger.i(Logger.FILE_TAG, "insertAppData ${appInfo?.packageName}")
                    val model = PackageModel()
                    model.packageName = appInfo?.packageName
                    insertList.add(model)
                }
            }

            dbDao.insertAppData(insertList)

        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
    }

    /**
     * Null or empty input returns before any database access.
     */
    suspend fun insertAppDatas(list: List<PackageModel?>?) {
        if (list.isNullOrEmpty()) return
        try {
            val insertList: MutableList<PackageModel?> = mutableListOf()
            list.forEach { packageModel ->
                val packageName = packageModel?.packageName ?: ""
                // A null model is looked up as "" and, if that finds no row, is left out of the batch.
                if (!haveSelectAppByPackageName(packageName)) {
                    insertList.add(packageModel)
                }
            }

            // filterNotNull drops the null models that the loop let through, so the DAO only
            // receives real models.
            dbDao.insertAppData(insertList.filterNotNull())

        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
    }

    /**
     * No duplicate check is made here, unlike the package inserts. Null entries are removed before
     * the batch insert.
     */
    suspend fun insertNotifications(list: List<Notification?>?) {
        if (list.isNullOrEmpty()) return
        try {
            dbDao.insertNotifications(list.filterNotNull())

        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
    }

    /**
     * Same shape as insertNotifications: an early return on null or empty input, then null entries
     * are filtered out.
     */
    suspend fun insertBackups(list: List<Backup?>?) {
        if (list.isNullOrEmpty()) return
        try {
            dbDao.insertBackups(list.filterNotNull())

        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
    }


    //PackageModel

    suspend fun readSelectPackageNamesData(): MutableList<PackageModel> {
        return try {
            dbDao.readSelectPackageNamesData()
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            mutableListOf()
        }
    }

    /**
     * The selection is read twice, once for the log text and once for the result.
     * readSelectPackageNamesData catches its own errors, so a failed read yields an empty list and
     * therefore false.
     */
    suspend fun hasSelectApp(): Boolean {
        return try {
            Logger.i(
                Logger.FILE_TAG,
                "hasSelectApp: ${!readSelectPackageNamesData().isNullOrEmpty()}"
            )
            !readSelectPackageNamesData().isNullOrEmpty()
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)

            e.printStackTrace()
            false
        }
    }

    suspend fun getSelectAppCount(): Int {
        return try {
            dbDao.getSelectAppCount()
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)


            e.printStackTrace()
            0
        }
    }

    /**
     * True when the DAO returns any row for the name. A lookup that throws reads as false, the
     * same as "not selected".
     */
    suspend fun isSelectAppByPackageName(package_name: String): Boolean {
        return try {
            dbDao.isSelectAppByPackageName(package_name) != null
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)


            e.printStackTrace()
            false
        }
    }

    /**
     * Same body as isSelectAppByPackageName. It is the check that all the insert methods above use
     * to skip names that are already stored.
     */
    suspend fun haveSelectAppByPackageName(package_name: String): Boolean {
        return try {
            dbDao.isSelectAppByPackageName(package_name) != null
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)


            e.printStackTrace()
            false
        }
    }

    /**
     * True means only that no exception was thrown. It does not mean a matching row existed.
     */
    suspend fun deleteAppPackage(packageName: String): Boolean {
        return try {
            Logger.i(Logger.FILE_TAG, "deleteAppPackage")
            dbDao.deleteAppPackage(packageName)
            true
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            false
        }
    }

    suspend fun deleteAllSelectPackages() {
        try {
            dbDao.deleteAllSelectPackages()
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
    }

    suspend fun insertBackup(backup: Backup) {
        try {
            dbDao.insertBackup(backup)
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
    }

    /**
     * A null backup is logged and skipped rather than passed to the DAO.
     */
    suspend fun updateBackup(backup: Backup?) {
        if (backup == null) {
            Logger.i(Logger.TAG, "updateBackup | Kayıt Başarısız")
            return
        }
        try {
            dbDao.updateBackup(backup)
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
    }

    /**
     * An empty or null fileName returns a fresh Backup() instead of null, so callers get a
     * non-null object without a query. Here null comes only from the catch block or from the DAO
     * itself.
     */
    suspend fun getBackupByType(
        fileName: String?,
        pathName: String?,
        backupType: BackupType
    ): Backup? {
        val type = backupType.value
        if (fileName.isNullOrEmpty()) return Backup()
        return try {
            dbDao.getBackupByType(fileName, pathName, type)
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            null
        }
    }

    /**
     * An empty date returns a fresh Backup(). Otherwise the text is parsed as milliseconds, and
     * the window runs from 60000 before to 600000 after. For example, "600000" gives a start of
     * "540000" and an end of "1200000".
     */
    suspend fun getBackupByTypeAndDateRange(date: String?, backupType: BackupType): Backup? {
        return try {
            val type = backupType.value

            if (date.isNullOrEmpty()) return Backup()

            // Searches from one minute before to ten minutes after the given time
            val centralDate = date.toLongOrNull()
            val startDate = centralDate?.minus(60000)
            val endDate = centralDate?.plus(10 * 60000)
            val startText = startDate?.toString() ?: ""
            val endText = endDate?.toString() ?: ""

            // Both bounds derive from the same parsed value, so they are either both set or both
            // empty. Both are empty only when the date text is not a valid Long, and in that case
            // null is returned.
            if (startText.isEmpty() && endText.isEmpty()) return null


            dbDao.getBackupByTypeAndDateRange(startText, endText, type)

        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            null
        }
    }


    /**
     * An empty date returns an empty list, and an unparseable date returns null. The window starts
     * 60000 before the given time. It ends 180000 after for IMAGE and 600000 after for every other
     * type. For example, "600000" gives 540000 to 780000 for images and 540000 to 1200000
     * otherwise.
     */
    suspend fun getBackupsByTypeAndDateRange(date: String?, backupType: BackupType): List<Backup>? {
        return try {
            val type = backupType.value

            if (date.isNullOrEmpty()) return mutableListOf()

            // Images use a three-minute window after the given time, other types ten minutes
            val centralDate = date.toLongOrNull()
            val startDate = centralDate?.minus(60000)
            val middleDate = centralDate?.plus(3 * 60000)
            val endDate = centralDate?.plus(10 * 60000)
            val startText = startDate?.toString() ?: ""
            val middleText = middleDate?.toString() ?: ""
            val endText = endDate?.toString() ?: ""

            if (startText.isEmpty() && middleText.isEmpty() && endText.isEmpty()) return null

            // Only IMAGE uses the shorter middle bound; endText is computed but unused on this
            // path.
            if (backupType == BackupType.IMAGE) {
                dbDao.getBackupsByTypeAndDateRange(startText, middleText, type)
            } else {
                dbDao.getBackupsByTypeAndDateRange(startText, endText, type)
            }

        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            null
        }
    }


    /**
     * A null or empty id returns null before the DAO is called.
     */
    suspend fun getBackupByTypeNotificationId(
        notification_id: String?,
        backupType: BackupType
    ): Backup? {
        val type = backupType.value
        if (notification_id.isNullOrEmpty()) return null
        return try {
            dbDao.getBackupByTypeNotificationId(notification_id, type)
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            null
        }
    }

    suspend fun getDeleteBackupCount(): Int {
        return try {
            dbDao.getDeleteBackupCount()
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            0
        }
    }

    suspend fun getDeleteBackups(): MutableList<Backup> {
        return try {
            dbDao.getDeleteBackups()
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            mutableListOf()
        }
    }

    suspend fun getLastBackupByType(backupType: BackupType): Backup? {
        return try {
            val type = backupType.value
            dbDao.getLastBackupByType(type)
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            null
        }
    }

    /**
     * The date is passed to the DAO as decimal text. Null is returned on failure, not an empty
     * list.
     */
    suspend fun getBackupsWithoutDelete(date: Long): MutableList<Backup>? {
        return try {
            dbDao.getBackupsWithoutDeleteBefore(date.toString())
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            null
        }
    }

    suspend fun getBackupsByType(backupType: BackupType): MutableList<Backup>? {
        return try {
            val type = backupType.value
            dbDao.getBackupsByType(type)
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
            null
        }
    }

    /**
     * A null id is logged and ignored. A non-null id goes straight to the DAO delete.
     */
    suspend fun deleteBackup(id: Int?) {
        if (id == null) {
            Logger.i(Logger.TAG, "deleteBackup | Silinmedi")
            return
        }
        try {
            dbDao.deleteBackup(id)
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
    }
}
