/*
 * Robolectric tests of media backup. They cover MediaStore changes on WhatsApp image and video
 * paths, flagging a vanished source with a recovery notification, FileManager.addFile when the
 * source is missing, reading video bytes from a file uri, and copying a voice note when a WhatsApp
 * voice-message notification arrives. setUp resets singletons, installs FakeMediaProvider and
 * initialises WorkManager. Each test then creates files on shadow storage, lists them in the
 * provider and calls mediaChanged. The copying is expected off the test thread, so assertions poll
 * with waitFor and read the backup table and the shadow NotificationManager.
 */
package com.notification.saver.backup

import com.notification.saver.TestSupport.resetSingletons
import com.notification.saver.TestSupport.waitFor
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Process
import android.provider.MediaStore
import android.service.notification.StatusBarNotification
import androidx.work.Configuration
import androidx.work.WorkManager
import android.net.Uri
import com.notification.saver.R
import com.notification.saver.common.FileUtility
import com.notification.saver.enums.BackupType
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.manager.Constants
import com.notification.saver.manager.FileManager
import com.notification.saver.model.PackageModel
import com.notification.saver.service.MyNotificationListener
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaBackupTest {
    private lateinit var app: Application
    private lateinit var media: FakeMediaProvider

    @Before
    fun setUp() {
        // Runs first, so anything set up afterwards works against this test's application rather
        // than an earlier one.
        resetSingletons()
        app = RuntimeEnvironment.getApplication()
        media = setupMediaStore()
        // The manifest's startup provider is not run here; WorkManager keeps its first instance.
        try { WorkManager.initialize(app, Configuration.Builder().build()) } catch (e: IllegalStateException) {}
    }

    /**
     * Only the tests that create the service expect mediaChanged to lead to copies.
     */
    private fun startListener() = Robolectric.buildService(MyNotificationListener::class.java).create().get()

    /**
     * Notifies both the image and the video content uri, so an observer on either one is
     * triggered.
     */
    private fun mediaChanged() {
        app.contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        app.contentResolver.notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null)
    }

    /**
     * Counts only notifications titled with R.string.media_kurtarildi; all other posted
     * notifications are ignored.
     */
    private fun recoveredNotifications() = shadowOf(app.getSystemService(NotificationManager::class.java))
        .allNotifications.filter { it.extras.getString(Notification.EXTRA_TITLE) == app.getString(R.string.media_kurtarildi) }

    @Test
    fun newChatImageAndVideoAreCopiedWhileCaptureIsOn() {
        startListener()
        // The file is appended to the image list, so it is the newest row the provider returns.
        val image = storageFile("WhatsApp/Media/WhatsApp Images/IMG-20240101-WA0001.jpg").also { media.images += it }
        val video = storageFile("WhatsApp/Media/WhatsApp Video/VID-20240101-WA0001.mp4").also { media.videos += it }
        mediaChanged()
        // waitFor polls until both rows exist; a false result fails the test.
        assertTrue(waitFor { backups(BackupType.IMAGE.value).size == 1 && backups(BackupType.VIDEO.value).size == 1 })
        for ((type, source, folder) in listOf(Triple(BackupType.IMAGE, image, "Images"), Triple(BackupType.VIDEO, video, "Videos"))) {
            val b = backups(type.value).single()
            assertEquals(source.path, b.sourcePath)
            // The copy is expected in the app's external files dir under bildirimkaydedici/Images
            // or bildirimkaydedici/Videos, keeping the source file name.
            assertEquals(File(app.getExternalFilesDir("bildirimkaydedici/$folder"), source.name).path, b.secretPath)
            assertArrayEquals(source.readBytes(), File(b.secretPath!!).readBytes())
            assertEquals(0, b.deleted)
            // date is the source's lastModified in milliseconds, written as a decimal string.
            assertEquals(source.lastModified().toString(), b.date)
        }

        // Not a WhatsApp path (nor may the test's temp path hold that word), then capture
        // switched off: nothing more is copied.
        media.images += storageFile("DCIM/Camera/IMG_1.jpg")
        mediaChanged()
        // A condition that never holds makes waitFor run to its limit, which gives any copy time
        // to happen before the counts are checked.
        waitFor(40) { false }
        // Turning off MEDIARECEIVER is what must keep the next WhatsApp image from being copied.
        SharedPreferencesManager(app).save(SharedKey.MEDIARECEIVER, false)
        media.images += storageFile("WhatsApp/Media/WhatsApp Images/IMG-20240101-WA0002.jpg")
        mediaChanged()
        waitFor(40) { false }
        // One row and one file: neither the camera image nor the image added after the switch-off
        // was copied.
        assertEquals(1, backups(BackupType.IMAGE.value).size)
        assertEquals(1, app.getExternalFilesDir("bildirimkaydedici/Images")!!.list()!!.size)
    }

    @Test
    fun vanishedImageSourceIsFlaggedDeletedAndRecoveredIsNotified() {
        startListener()
        val gone = storageFile("WhatsApp/Media/WhatsApp Images/IMG-20240101-WA0001.jpg").also { media.images += it }
        mediaChanged()
        assertTrue(waitFor { backups(BackupType.IMAGE.value).size == 1 })
        // The second image is added only after the first row exists, so each change brings exactly
        // one new row.
        val kept = storageFile("WhatsApp/Media/WhatsApp Images/IMG-20240101-WA0002.jpg").also { media.images += it }
        mediaChanged()
        assertTrue(waitFor { backups(BackupType.IMAGE.value).size == 2 })

        // Deleting the file and dropping it from the provider list makes the source vanish from
        // both disk and MediaStore.
        gone.delete()
        media.images.remove(gone)
        // kept stays on disk and in the provider with only its time changed, so it is the control
        // that must keep deleted 0.
        kept.setLastModified(System.currentTimeMillis() - 10000)
        mediaChanged()
        assertTrue(waitFor { backups(BackupType.IMAGE.value).any { it.deleted == 1 } })
        // Rows are keyed by file name; the two names differ, so no row is lost in the map.
        val byName = backups(BackupType.IMAGE.value).associateBy { it.name }
        assertEquals(1, byName[gone.name]!!.deleted)
        // A source that is still there is not taken for deleted.
        assertEquals(1, recoveredNotifications().size)
        // Waits again so that a late update to kept would show in the next assertion.
        waitFor(10) { false }
        assertEquals(0, backups(BackupType.IMAGE.value).single { it.name == kept.name }.deleted)
    }

    @Test
    fun sourceGoneBeforeItsCopyGivesARowWithoutCopyAndNoCrash() {
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Collects uncaught exceptions from any thread, under a lock because background threads
        // may report at the same time; the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes += e } }
        try {
            for (type in listOf(BackupType.IMAGE, BackupType.VIDEO, BackupType.AUDIO)) {
                // These cacheDir paths are never created, so each source is already missing when
                // the copy is tried.
                FileManager.getInstance(app).addFile(type, File(app.cacheDir, "WhatsApp/gone-${type.value}"))
            }
            assertTrue(waitFor { listOf(BackupType.IMAGE, BackupType.VIDEO, BackupType.AUDIO).all { backups(it.value).size == 1 } })
            // Each type is expected to get exactly one row whose secretPath is null.
            assertEquals(listOf(null, null, null), listOf(BackupType.IMAGE, BackupType.VIDEO, BackupType.AUDIO).map { backups(it.value).single().secretPath })
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        // Checked after the wait, so a crash on any thread during the copies fails the test.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun videoBytesAreReadFromAFileUri() {
        val video = storageFile("WhatsApp/Media/WhatsApp Video/VID-20240101-WA0003.mp4")
        assertArrayEquals(video.readBytes(), FileUtility.convertVideoToBytes(app, Uri.fromFile(video)))
    }

    /**
     * The same notification object is later posted and removed, so both calls refer to one
     * notification (package com.whatsapp, id 7, title Ali, fixed when).
     */
    private fun whatsApp(text: String) = StatusBarNotification(
        "com.whatsapp", "com.whatsapp", 7, null, 0, 0,
        Notification.Builder(app, "c").setContentTitle("Ali").setContentText(text).setSmallIcon(R.drawable.ic_notification_icon)
            .setWhen(1_700_000_000_000).build(), Process.myUserHandle(), null, 0
    )

    @Test
    fun voiceNoteMessageCopiesTheVoiceNoteWithItsNotificationIdAndItsRemovalFlagsIt() {
        setupDocs()
        // Stores Constants.WHATSAPP_URI_CONTENT_PATH as the WhatsApp folder uri, after setupDocs
        // has registered the documents provider.
        SharedPreferencesManager(app).save(SharedKey.WHATSAPP_URI, Constants.WHATSAPP_URI_CONTENT_PATH)
        // Adds an app row for com.whatsapp, so notifications from that package are stored.
        runBlocking { dao.insertAppData(PackageModel(packageName = "com.whatsapp")) }
        val notes = "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes"
        // The older note sits in an earlier month folder with a time 60 s in the past; the test
        // expects the newer note in 202402 to be copied.
        storageFile("$notes/202401/PTT-20240101-WA0000.opus").setLastModified(System.currentTimeMillis() - 60000)
        val note = storageFile("$notes/202402/PTT-20240102-WA0001.opus")
        val listener = startListener()

        val sbn = whatsApp("\uD83C\uDFA4 Voice message (0:05)")
        listener.onNotificationPosted(sbn)
        assertTrue(waitFor { backups(BackupType.AUDIO.value).isNotEmpty() })
        val b = backups(BackupType.AUDIO.value).single()
        val stored = runBlocking { dao.getNotifications() }.single()
        // The backup row points to the stored notification by its id, written as a string.
        assertEquals(stored.id.toString(), b.notification_id)
        assertEquals(note.name, b.name)
        assertEquals(File(app.getExternalFilesDir("bildirimkaydedici/Audios"), note.name).path, b.secretPath)
        assertArrayEquals(note.readBytes(), File(b.secretPath!!).readBytes())

        // Deleting the copied source before the removal callback is what should flag the row
        // deleted and post one recovery notification.
        note.delete()
        listener.onNotificationRemoved(sbn)
        assertTrue(waitFor { backups(BackupType.AUDIO.value).single().deleted == 1 })
        assertEquals(1, recoveredNotifications().size)
    }
}
