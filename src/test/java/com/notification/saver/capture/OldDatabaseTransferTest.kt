/*
 * Tests the one-time copy from the old SQLite database into Room. Before each test, the old file
 * gets one selected app, one notification with removed = 1 and one backup with deleted = 1. The
 * first test opens a fresh Room database and waits for the TRANSFER flag. It then expects those
 * rows carried over, the old file deleted and a TIMEISUP broadcast sent. The second test shows
 * that with TRANSFER already set nothing is copied and the old file is kept.
 */
package com.notification.saver.capture

import com.notification.saver.TestSupport.waitFor
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.model.Backup
import com.notification.saver.model.Notification
import com.notification.saver.service.MyNotificationListener
import com.notification.saver.sqlite.OldDBHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** MyApplication.aktarimiBaslat, run by Room when its database file is first created. */
@RunWith(RobolectricTestRunner::class)
class OldDatabaseTransferTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = SharedPreferencesManager(app)
    private val oldFile = app.getDatabasePath(OldDBHelper.DATABASE_NAME)

    @Before
    fun oldDatabase() {
        val old = OldDBHelper(app)
        old.insertAppData("com.whatsapp")
        old.insertData(Notification(packageName = "com.whatsapp", title = "Ali", message = "hi", date = "100", removed = 1))
        old.insertBackup(Backup(name = "a.opus", type = 3, deleted = 1, date = "100"))
        // Closed before any Room database is opened, so the transfer finds the rows already
        // written to the file.
        old.close()
    }

    @Test
    fun firstRoomDatabaseTakesOverOldRows() {
        val repo = CaptureTestSupport.fresh(app)
        // Any query opens the database, which creates the file and so starts the transfer; the
        // result itself is ignored.
        runBlocking { repo.getSelectAppCount() }

        assertTrue(waitFor { prefs.getValueBoolean(SharedKey.TRANSFER, false) })
        runBlocking {
            assertEquals(listOf("com.whatsapp"), repo.readSelectPackageNamesData().map { it.packageName })
            assertEquals(listOf("hi"), repo.getDeletedNotificationByPackageName("com.whatsapp").map { it.message })
            // The only copied notification has removed = 1, so it appears among deleted
            // notifications but not in this count.
            assertEquals(0, repo.getNotificationCountByPackageName("com.whatsapp"))
            assertEquals(1, repo.getDeleteBackupCount())
        }
        assertFalse(oldFile.exists())
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == MyNotificationListener.TIMEISUP })
    }

    @Test
    fun transferRunsOnlyOnce() {
        prefs.save(SharedKey.TRANSFER, true)
        val repo = CaptureTestSupport.fresh(app)

        // The same first open happens here, but with TRANSFER preset the copy is skipped and the
        // app table stays empty.
        assertEquals(0, runBlocking { repo.getSelectAppCount() })
        assertTrue(oldFile.exists())
    }
}
