/*
 * Walks from the home app list to WhatsApp's sender list and then to Ali's messages, recording the
 * AD_COUNT preference on each screen. Without Play services the counter is never written: each
 * reading is the -1 default and the key is absent. When GoogleApiAvailability is shadowed to
 * report SUCCESS, the counter advances per screen and wraps, and no activity is started. The
 * h1000dp qualifier keeps every row laid out, so rows can find them.
 */
package com.notification.saver.home

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.notification.saver.R
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.home.HomeFixture.app
import com.notification.saver.home.HomeFixture.open
import com.notification.saver.home.HomeFixture.rowWith
import com.notification.saver.home.HomeFixture.rows
import com.notification.saver.ui.HomeActivity
import com.notification.saver.ui.bildirimler.bildirimdetay.BildirimListFragment
import com.notification.saver.ui.bildirimler.uygulamaici.GroupBildirimListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
class HomeAdsTest {
    /** Play services present, so the app's ad paths run against the ad stand-in. */
    @Implements(GoogleApiAvailability::class)
    class PlayServicesPresent {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    /**
     * -1 is returned only while the key has never been written, which is how an untouched counter
     * is recognised.
     */
    private val adCount get() = SharedPreferencesManager(app).getValueInt(SharedKey.AD_COUNT, -1)

    @Before
    fun setUp() = HomeFixture.seed()

    /** Home, sender list, message list: each shows its rows; returns the AD_COUNT seen on each screen. */
    private fun browse(home: HomeActivity): List<Int> {
        val counts = mutableListOf<Int>()
        // Each count is read before the tap, so it is the value left by opening the current
        // screen.
        rows(home, R.id.apps_rv, 2).rowWith(R.id.app_name, "WhatsApp").also { counts += adCount }.performClick()
        open(home, GroupBildirimListFragment::class.java)
        rows(home, R.id.notification_rv, 2).rowWith(R.id.group_notification_name, "Ali").also { counts += adCount }.performClick()
        open(home, BildirimListFragment::class.java)
        // Ali has three seeded messages, including the removed one.
        assertEquals(3, rows(home, R.id.notification_rv, 3).size)
        counts += adCount
        return counts
    }

    @Test
    fun withoutPlayServicesNoAdPathRunsAndListsShow() {
        val home = HomeFixture.start().get()
        // All three screens leave the counter unwritten when Play services are reported missing.
        assertEquals(listOf(-1, -1, -1), browse(home))
        assertFalse(SharedPreferencesManager(app).sharedPref.contains(SharedKey.AD_COUNT.name))
    }

    @Test
    @Config(shadows = [PlayServicesPresent::class])
    fun interstitialCounterCountsAndStandInShowsNoAd() {
        val home = HomeFixture.start().get()
        // Starts at 24; at AD_INTERSTITIAL (25) it resets to 0 and would show the ad, which never loaded.
        assertEquals(listOf(25, 0, 1), browse(home))
        assertNull(shadowOf(home).nextStartedActivity)
    }
}
