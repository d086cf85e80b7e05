/*
 * Checks DbRepository against an in-memory Room database. Each test method inserts rows, then
 * asserts what the query methods return. Together they cover the duplicate-message check, the
 * removed flag, date-limited deletes, per-type backup time windows around a fixed timestamp,
 * fallbacks for null or empty inputs, and counting deleted backups.
 */
package com.notification.saver.capture

import androidx.room.Room
import com.notification.saver.enums.BackupType
import com.notification.saver.model.Backup
import com.notification.saver.model.Notification
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** DbRepository's rules on a real (in-memory) Room database. */
@RunWith(RobolectricTestRunner::class)
class DbRepositoryTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty
     * database, which close() shuts afterwards.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), DbRoomDatabase::class.java).build()
    private val repo = DbRepository(db.dbDao())
    /**
     * A fixed millisecond timestamp; backup dates are built as offsets from it.
     */
    private val now = 1_700_000_000_000L

    @After
    fun close() = db.close()

    private fun note(title: String, message: String, date: String, removed: Int = 0) =
        Notification(packageName = "p", title = title, message = message, date = date, removed = removed)

    @Test
    fun duplicateCheckNeedsLiveRowWithTitle() = runBlocking {
        repo.insertData(note("Ali", "hi", "100"))
        repo.insertData(note("Veli", "hi", "100", removed = 1))
        repo.insertData(note("", "hi", "100"))

        // Only the first row matches: same package, title and message, with the stored date "100"
        // matched by the number 100.
        assertTrue(repo.checkDuplicateMessage("p", "Ali", "hi", 100))
        assertFalse(repo.checkDuplicateMessage("p", "Ali", "hi", 101))
        // Veli's row is flagged removed, and the row with an empty title never counts as a
        // duplicate.
        assertFalse(repo.checkDuplicateMessage("p", "Veli", "hi", 100))
        assertFalse(repo.checkDuplicateMessage("p", "", "hi", 100))
    }

    @Test
    fun removedFlagSplitsLiveAndDeletedLists() = runBlocking {
        repo.insertData(note("Ali", "live", "100"))
        repo.insertData(note("Ali", "gone", "200"))
        repo.insertData(Notification(packageName = "q", title = "DELETED", message = "other app", date = "300"))

        // The row is looked up by package and date; setting removed = 1 and updating it moves it
        // to the deleted list.
        val row = repo.getNotificationByDate("p", 200)!!
        row.removed = 1
        repo.updateNotification(row)

        // Counts only live rows of package p; package q's row is left out.
        assertEquals(1, repo.getNotificationCountByPackageName("p"))
        assertEquals(listOf("live"), repo.getNotificationByPackageName("p").map { it.message })
        assertEquals(listOf("gone"), repo.getDeletedNotificationByPackageName("p").map { it.message })
        assertNull(repo.getNotificationByDate("p", -1))
    }

    @Test
    fun dateLimitedDeleteTakesRemovedRowsUpToDateAndMinusOneTakesAll() = runBlocking {
        repo.insertData(note("a", "old removed", "100", removed = 1))
        repo.insertData(note("a", "new removed", "300", removed = 1))
        repo.insertData(note("a", "old live", "100"))

        // With 200, the removed row dated 100 goes, the removed row dated 300 stays, and the live
        // row stays whatever its date.
        repo.deleteAllNotificationDataWithDate(200)
        assertEquals(listOf("new removed", "old live"), repo.getNotifications().map { it.message })

        // -1 deletes every row, live ones included.
        repo.deleteAllNotificationDataWithDate(-1)
        assertEquals(0, repo.getNotificationCount())
    }

    @Test
    fun backupWindowsImageThreeMinutesOthersTen() = runBlocking {
        for (type in listOf(BackupType.IMAGE, BackupType.VIDEO)) {
            // For each type: 61 s and 60 s before now, then 3, 4 and 10 minutes after. Names join
            // the type and the offset, as in IMAGE-60000.
            for (offset in listOf(-61_000L, -60_000L, 180_000L, 240_000L, 600_000L)) {
                repo.insertBackup(Backup(name = "$type$offset", type = type.value, date = "${now + offset}"))
            }
        }
        val names = { type: BackupType -> runBlocking { repo.getBackupsByTypeAndDateRange("$now", type)?.map { it.name } } }

        // Images span from 60 s before now to 180 s after; videos extend to 600 s after.
        assertEquals(listOf("IMAGE-60000", "IMAGE180000"), names(BackupType.IMAGE))
        assertEquals(listOf("VIDEO-60000", "VIDEO180000", "VIDEO240000", "VIDEO600000"), names(BackupType.VIDEO))
        // The single-row query is expected to return the image 600 s later, a row the list query
        // leaves out.
        assertEquals("IMAGE600000", repo.getBackupByTypeAndDateRange("$now", BackupType.IMAGE)?.name)
    }

    @Test
    fun emptyInputsGiveDocumentedFallbacks() = runBlocking {
        // With a null id and a path, a row object with a null id comes back, not null; an empty
        // date gives the same.
        assertNull(repo.getBackupByType(null, "path", BackupType.IMAGE)!!.id)
        assertNull(repo.getBackupByTypeAndDateRange("", BackupType.IMAGE)!!.id)
        // A non-numeric date gives null, while a null date gives an empty list.
        assertNull(repo.getBackupByTypeAndDateRange("x", BackupType.IMAGE))
        assertEquals(emptyList<Backup>(), repo.getBackupsByTypeAndDateRange(null, BackupType.IMAGE))
        assertNull(repo.getBackupsByTypeAndDateRange("x", BackupType.IMAGE))
        assertNull(repo.getBackupByTypeNotificationId("", BackupType.AUDIO))
        // Both calls take null without throwing, and nothing is counted as deleted.
        repo.updateBackup(null)
        repo.deleteBackup(null)
        assertEquals(0, repo.getDeleteBackupCount())
    }

    @Test
    fun deletedBackupIsCountedAndLeavesTheLists() = runBlocking {
        for (name in listOf("kept", "gone")) repo.insertBackup(Backup(name = name, type = 3, date = "${now + 1}"))
        repo.insertBackup(Backup(name = "photo", type = 1, date = "${now + 1}"))

        // The row deleted is expected to be "gone", the later of the two type-3 rows.
        repo.deleteBackup(repo.getLastBackupByType(BackupType.AUDIO)?.id)

        assertEquals(1, repo.getDeleteBackupCount())
        // getDeleteBackups is expected to return the rows that remain, kept and photo.
        assertEquals(listOf("kept", "photo"), repo.getDeleteBackups().map { it.name })
        // Only kept is expected: neither the deleted row nor the type-1 row.
        assertEquals(listOf("kept"), repo.getBackupsWithoutDelete(now + 2)?.map { it.name })
    }
}
