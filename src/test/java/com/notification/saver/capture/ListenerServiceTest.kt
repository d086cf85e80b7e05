/*
 * Robolectric tests of MyNotificationListener's lifecycle, each starting from
 * CaptureTestSupport.fresh(app). Creating the service must put it in the foreground on the
 * "example.permanence" channel. It must register one content observer on each of the external
 * image and video stores, unless MEDIARECEIVER is off. It must also queue the unique work
 * "MyUniqueWorkName" without replacing it on a second create. Destroying it must remove the
 * observers and broadcast "restartservice" to Restarter, which leads to the listener being started
 * again.
 */
package com.notification.saver.capture

import android.app.NotificationManager
import android.provider.MediaStore
import androidx.work.WorkManager
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.receiver.Restarter
import com.notification.saver.service.MyNotificationListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ListenerServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    private val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

    /**
     * Runs only onCreate and returns the controller, so a test can call destroy on the same
     * instance later.
     */
    private fun create() = Robolectric.buildService(MyNotificationListener::class.java).create()

    @Test
    fun createGoesForegroundWatchesMediaAndQueuesDailyWorkOnce() {
        CaptureTestSupport.fresh(app)
        val service = create().get()

        assertEquals(2, shadowOf(service).lastForegroundNotificationId)
        assertEquals("example.permanence", shadowOf(service).lastForegroundNotification.channelId)
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("example.permanence"))
        assertEquals(1, shadowOf(service.contentResolver).getContentObservers(images).size)
        assertEquals(1, shadowOf(service.contentResolver).getContentObservers(videos).size)

        val work = WorkManager.getInstance(app)
        val queued = work.getWorkInfosForUniqueWork("MyUniqueWorkName").get().single().id
        // A second service instance calls create again; the single work entry must keep the first
        // id, so the queued work is kept rather than replaced or added twice.
        create()
        assertEquals(queued, work.getWorkInfosForUniqueWork("MyUniqueWorkName").get().single().id)
    }

    @Test
    fun noMediaObserversWhileMediaReceiverIsOff() {
        CaptureTestSupport.fresh(app)
        // Written before create, because the observers are registered or skipped while the service
        // is being created.
        SharedPreferencesManager(app).save(SharedKey.MEDIARECEIVER, false)
        val service = create().get()

        assertTrue(shadowOf(service.contentResolver).getContentObservers(images).isEmpty())
        assertTrue(shadowOf(service.contentResolver).getContentObservers(videos).isEmpty())
    }

    @Test
    fun destroySendsRestartAndRestarterStartsService() {
        CaptureTestSupport.fresh(app)
        val controller = create()
        val resolver = controller.get().contentResolver

        controller.destroy()
        // Idling the main looper delivers the restart broadcast, so the started-service check
        // below can see what the receiver did with it.
        ShadowLooper.idleMainLooper()

        assertTrue(shadowOf(resolver).getContentObservers(images).isEmpty())
        val restart = shadowOf(app).broadcastIntents.single { it.action == "restartservice" }
        assertEquals(Restarter::class.java.name, restart.component?.className)
        assertEquals(MyNotificationListener::class.java.name, shadowOf(app).nextStartedService?.component?.className)
    }
}
