/*
 * Covers HomeActivity behaviour beyond the lists. A TIMEISUP broadcast shows the refresh cue, and
 * tapping the cue hides it and reloads the open message list. The issue button names the first
 * missing setup step and opens KurulumActivity with coming_setting. Content stays hidden when the
 * pin lookup fails while the lock is on. ObserverDataRepository's observers shrink as screens are
 * left and are gone once home is destroyed.
 */
package com.notification.saver.home

import android.Manifest
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.beautycoder.pflockscreen.viewmodels.PFPinCodeViewModel
import com.beautycoder.pflockscreen.viewmodels.PFResult
import com.notification.saver.R
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.home.HomeFixture.app
import com.notification.saver.home.HomeFixture.current
import com.notification.saver.home.HomeFixture.open
import com.notification.saver.home.HomeFixture.rowWith
import com.notification.saver.home.HomeFixture.rows
import com.notification.saver.manager.Constants
import com.notification.saver.observer.ObserverDataRepository
import com.notification.saver.service.MyNotificationListener
import com.notification.saver.ui.HomeActivity
import com.notification.saver.ui.bildirimler.bildirimdetay.BildirimListFragment
import com.notification.saver.ui.bildirimler.uygulamaici.GroupBildirimListFragment
import com.notification.saver.ui.bildirimler.seciliuygulamalar.SecilenUygulamalarListesiFragment
import com.notification.saver.ui.kurulum.KurulumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class HomeCueAndIssueTest {
    @Before
    fun setUp() = HomeFixture.seed()

    @Test
    fun refreshUiShowsCueWhoseTapRefreshesOpenList() {
        val home = HomeFixture.start().get()
        rows(home, R.id.apps_rv, 2).rowWith(R.id.app_name, "WhatsApp").performClick()
        open(home, GroupBildirimListFragment::class.java)
        rows(home, R.id.notification_rv, 2).rowWith(R.id.group_notification_name, "Ali").performClick()
        open(home, BildirimListFragment::class.java)
        rows(home, R.id.notification_rv, 3)
        val cue = home.findViewById<View>(R.id.anim_notification)
        // The cue starts hidden, so the later VISIBLE can only come from the broadcast.
        assertEquals(View.GONE, cue.visibility)

        // The row is stored before the broadcast, so the reload triggered by tapping the cue finds
        // it.
        HomeFixture.note("com.whatsapp", "Ali", "Yeni mesaj", HomeFixture.now + 1000)
        app.sendBroadcast(Intent(MyNotificationListener.TIMEISUP).putExtra("Data", ""))
        // Idling the main looper delivers the broadcast to the registered receiver.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, cue.visibility)
        cue.performClick()
        assertEquals(View.GONE, cue.visibility)
        // Four rows now: the three seeded messages of Ali plus "Yeni mesaj".
        rows(home, R.id.notification_rv, 4).rowWith(R.id.notification_message, "Yeni mesaj")
    }

    /**
     * Checks that the button is shown with the given warning text and that tapping it starts
     * KurulumActivity with coming_setting set to true.
     */
    private fun assertIssueOpensSettingsSetup(home: HomeActivity, warning: Int) {
        val button = home.findViewById<TextView>(R.id.issue_check_btn)
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals(home.getString(warning), button.text)
        button.performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(KurulumActivity::class.java.name, started.component?.className)
        assertEquals(true, started.getBooleanExtra("coming_setting", false))
    }

    @Test
    fun issueButtonWarnsAndOpensSetupInSettingsMode() {
        val controller = HomeFixture.start()
        // With nothing granted, the first issue reported is the missing permission.
        assertIssueOpensSettingsSetup(controller.get(), R.string.warning_permission)

        // Auto-start, the three media permissions and the persisted WhatsApp URI permission
        // together clear every issue before the listener check.
        SharedPreferencesManager(app).save(SharedKey.PREF_KEY_APP_AUTO_START, true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO)
        app.contentResolver.takePersistableUriPermission(Uri.parse(Constants.WHATSAPP_URI_CONTENT_PATH),
            Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The issue check runs again on resume, which is why each step pauses and resumes the
        // activity.
        controller.pause().resume()
        assertIssueOpensSettingsSetup(controller.get(), R.string.warning_notification_listener_service)

        // Reporting MyNotificationListener as running clears the last issue, even though seed had
        // already enabled it in secure settings.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app, MyNotificationListener::class.java)
        }))
        controller.pause().resume()
        assertEquals(View.GONE, controller.get().findViewById<View>(R.id.issue_check_btn).visibility)
    }

    @Implements(PFPinCodeViewModel::class)
    class PinLookupFails {
        @Implementation
        fun isPinCodeEncryptionKeyExist(): LiveData<PFResult<Boolean>> = MutableLiveData(PFResult(Exception("no key"), null))
    }

    @Test
    @Config(shadows = [PinLookupFails::class])
    fun lockedAppStaysHiddenWhenPinStateCannotBeRead() {
        SharedPreferencesManager(app).save(SharedKey.PASS_CODE_ACTIVE_STATUS, true)
        val home = HomeFixture.start().get()
        // The container must be anything but visible, either gone or invisible.
        assertNotEquals(View.VISIBLE, home.findViewById<View>(R.id.container).visibility)
    }

    @Test
    fun leftScreensAndClosedHomeStopListeningForUpdates() {
        val controller = HomeFixture.start()
        val home = controller.get()
        rows(home, R.id.apps_rv, 2).rowWith(R.id.app_name, "WhatsApp").performClick()
        open(home, GroupBildirimListFragment::class.java)
        rows(home, R.id.notification_rv, 2).rowWith(R.id.group_notification_name, "Ali").performClick()
        open(home, BildirimListFragment::class.java)
        home.onBackPressedDispatcher.onBackPressed()
        open(home, GroupBildirimListFragment::class.java)
        home.onBackPressedDispatcher.onBackPressed()
        open(home, SecilenUygulamalarListesiFragment::class.java)
        // Reads the private observers list by reflection and keeps the reference, so the check
        // after destroy looks at the same list object.
        val observers = ObserverDataRepository::class.java.getDeclaredField("observers").apply { isAccessible = true }
            .get(ObserverDataRepository.getInstance()) as List<*>
        // After backing out twice, only the activity and the app-list fragment now on screen
        // remain registered.
        assertEquals(listOf(home, current(home)), observers)
        controller.pause().stop().destroy()
        assertEquals(emptyList<Any>(), observers)
    }
}
