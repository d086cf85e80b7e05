/*
 * Tests DailyWorker both when WorkManager runs it and when doWork is called directly. setUp resets
 * state with workers enabled and writes a profile image. The copy helper writes a file with a
 * backup row of a given type, deleted flag and age. runWorker stores notifications, enqueues the
 * worker, waits for the profile image to disappear and returns the titles of posted notifications.
 * The tests expect old, unrecovered audio copies to be removed while other files stay, and a
 * reminder only when the stored count exceeds Constants.NOTIFICATION_LIMIT.
 */
package com.notification.saver.capture

import android.app.NotificationManager
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.notification.saver.R
import com.notification.saver.TestSupport.waitFor
import com.notification.saver.enums.BackupType
import com.notification.saver.manager.Constants
import com.notification.saver.model.Backup
import com.notification.saver.model.Notification
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.worker.DailyWorker
import java.io.File
import java.util.UUID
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

@RunWith(RobolectricTestRunner::class)
class DailyWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var repo: DbRepository
    private lateinit var profile: File

    @Before
    fun setUp() {
        // runWorkers = true, so WorkManager actually runs enqueued work in this process.
        repo = CaptureTestSupport.fresh(app, runWorkers = true)
        // Deleting this file is the worker step runWorker waits for.
        profile = File(app.getExternalFilesDir("bildirimkaydedici/ProfilImages"), "com.whatsappAli.png")
        profile.writeText("png")
    }

    /**
     * The default age is two days, 2 × 86,400,000 = 172,800,000 ms; the row's date is now minus
     * the age, as a string.
     */
    private fun copy(name: String, type: BackupType, deleted: Int, age: Long = 2 * 86_400_000L): File {
        val file = File(app.getExternalFilesDir("bildirimkaydedici"), name).apply { writeText("data") }
        runBlocking {
            repo.insertBackup(Backup(secretPath = file.path, type = type.value, deleted = deleted,
                date = (System.currentTimeMillis() - age).toString()))
        }
        return file
    }

    /** Stores [count] notifications, runs DailyWorker through WorkManager and waits for its last step. */
    private fun runWorker(count: Int): List<String?> {
        // Dates are just the indexes "0", "1", …; only the row count matters here.
        runBlocking { repo.insertNotifications(List(count) { Notification(packageName = "p", date = "$it") }) }
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequestBuilder<DailyWorker>().build())
        assertTrue(waitFor { !profile.exists() })
        // "android.title" is the key of Notification.EXTRA_TITLE.
        return shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getString("android.title") }
    }

    @Test
    fun dailyWorkClearsOldAudioCopiesWarnsAndClearsProfileImages() {
        // Of the four copies, only the first is old, unrecovered audio: recent is one minute old,
        // recovered has deleted = 1, and image is not audio.
        val audio = copy("voice.opus", BackupType.AUDIO, 0)
        val recent = copy("today.opus", BackupType.AUDIO, 0, age = 60_000)
        val recovered = copy("recovered.opus", BackupType.AUDIO, 1)
        val image = copy("photo.jpg", BackupType.IMAGE, 0)

        // One notification over the limit, which should bring the reminder.
        val shown = runWorker(Constants.NOTIFICATION_LIMIT + 1)

        // Polled, not assumed, since the profile image may go before the audio file.
        assertTrue(waitFor { !audio.exists() })
        assertTrue(recovered.exists() && image.exists() && recent.exists())
        // Exactly one notification, titled R.string.hatirlatma.
        assertEquals(listOf(app.getString(R.string.hatirlatma)), shown)
    }

    /** Success is reported only once the cleanup is done: the process may be stopped right after it. */
    @Test
    fun doWorkReturnsAfterItsCleanup() {
        val audio = copy("voice.opus", BackupType.AUDIO, 0)
        val w = WorkManagerImpl.getInstance(app)
        // Builds WorkerParameters by hand from the running WorkManagerImpl, so DailyWorker can be
        // constructed and called outside WorkManager.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            w.configuration.executor, w.workTaskExecutor, w.configuration.workerFactory,
            WorkProgressUpdater(w.workDatabase, w.workTaskExecutor), WorkForegroundUpdater(w.workDatabase, w.processor, w.workTaskExecutor))

        // doWork runs on the test thread and must return success.
        assertEquals(ListenableWorker.Result.success(), DailyWorker(app, params).doWork())
        // Checked without polling: both files must already be gone when doWork returns.
        assertFalse(audio.exists() || profile.exists())
    }

    @Test
    fun noReminderAtTheLimit() {
        // At exactly the limit, no notification is posted.
        assertEquals(emptyList<String>(), runWorker(Constants.NOTIFICATION_LIMIT))
    }
}
