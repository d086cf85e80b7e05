package com.notification.saver

import android.widget.TextView
import com.notification.saver.ui.kurulum.KurulumActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.ui.HomeActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun freshInstallShowsSetup() {
        val activity = Robolectric.buildActivity(KurulumActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val pager = activity.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.pager)
        assertEquals(6, pager.adapter?.itemCount)
    }

    @Test
    fun installedAppOpensHome() {
        val app = RuntimeEnvironment.getApplication()
        SharedPreferencesManager(app).save(SharedKey.INSTALL, true)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val nav = home.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(R.id.navigation_home, nav.selectedItemId)
    }
}
