/*
 * Shared setup and polling helpers for the home tests. seed resets singletons and fakes two
 * installed packages with labels and icons. It marks install done, enables the listener in secure
 * settings, selects both apps and stores five notifications, then waits for the first-open
 * transfer to finish. start launches HomeActivity fully. The rest find the fragment shown in the
 * nav host and wait for its lists by advancing the main looper.
 */
package com.notification.saver.home

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.notification.saver.R
import com.notification.saver.TestSupport
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.model.Notification
import com.notification.saver.service.MyNotificationListener
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase
import com.notification.saver.ui.HomeActivity
import java.time.Duration
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * WhatsApp and Skype installed and selected, with notifications stored through DbRepository, then
 * HomeActivity launched as an installed app. Test classes use a tall screen so every row is laid out.
 */
internal object HomeFixture {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Builds a new DbRepository on every access, over the database instance returned by
     * DbRoomDatabase.getDatabase.
     */
    val repo get() = DbRepository(DbRoomDatabase.getDatabase(app).dbDao())
    /**
     * Fixed once when the object is first used, so seeded dates and later notes share the same
     * base time.
     */
    val now = System.currentTimeMillis()
    /** 05/03 14:07 local time. */
    val selamDate = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 14, 7, 0) }.timeInMillis
    /**
     * Kept as a field so a test can check the app row shows this very drawable.
     */
    val whatsappIcon = ColorDrawable(0xFF00FF00.toInt())

    /**
     * Polls cond for up to 150 rounds, advancing the main looper 20 ms per round so posted UI work
     * and delays run.
     */
    fun waitUntil(cond: () -> Boolean) =
        TestSupport.waitFor(150, { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }, cond)

    fun note(pkg: String, title: String, message: String, date: Long, removed: Int = 0) {
        runBlocking { repo.insertData(Notification(packageName = pkg, title = title, message = message, date = "$date", removed = removed)) }
    }

    fun seed() {
        // Resets shared singletons first, so state from an earlier test does not carry into the
        // seeded data.
        TestSupport.resetSingletons()
        val pm = shadowOf(app.packageManager)
        for ((p, l) in listOf("com.whatsapp" to "WhatsApp", "com.skype.raider" to "Skype")) {
            pm.installPackage(PackageInfo().apply {
                packageName = p
                applicationInfo = ApplicationInfo().apply { packageName = p; nonLocalizedLabel = l }
            })
        }
        pm.setApplicationIcon("com.whatsapp", whatsappIcon)
        pm.setApplicationIcon("com.skype.raider", ColorDrawable(0xFF0000FF.toInt()))
        val sp = SharedPreferencesManager(app)
        // INSTALL set to true lets HomeActivity start straight away, as an installed app.
        sp.save(SharedKey.INSTALL, true)
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            "${app.packageName}/${MyNotificationListener::class.java.name}")
        runBlocking { repo.insertAppData("com.whatsapp"); repo.insertAppData("com.skype.raider") }
        // WhatsApp gets Ali ×3 (one removed, one in March 2024) and Ayşe ×1; Skype gets Bob ×1.
        // The home list therefore shows 3 and 1, and the removed row is not counted.
        note("com.whatsapp", "Ali", "Selam", selamDate)
        note("com.whatsapp", "Ali", "📷 Fotoğraf", now - 30000)
        note("com.whatsapp", "Ali", "eski", now - 90000, removed = 1)
        note("com.whatsapp", "Ayşe", "Naber", now)
        note("com.skype.raider", "Bob", "🎤 Hi", now)
        // The first open of the database runs the old-data transfer, which ends in a REFRESH_UI broadcast.
        waitUntil { sp.getValueBoolean(SharedKey.TRANSFER, false) }
        // A short extra wait after the flag, so the broadcast that ends the transfer is out before
        // a test starts.
        Thread.sleep(100)
    }

    fun start(): ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java).setup()

    /**
     * The last child of the nav host's fragment manager is taken as the screen on show.
     */
    fun current(home: HomeActivity): Fragment =
        (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.fragments.last()

    fun <T : View> view(home: HomeActivity, id: Int): T = current(home).requireView().findViewById(id)

    fun open(home: HomeActivity, screen: Class<*>) = waitUntil { screen.isInstance(current(home)) }

    /** Waits until the list [id] of the current screen holds [count] laid-out rows and returns them. */
    fun rows(home: HomeActivity, id: Int, count: Int): List<View> {
        val rv = { view<RecyclerView>(home, id) }
        // Waits for the item count and for a holder at every position, so rows are laid out and
        // not just counted.
        waitUntil { rv().adapter?.itemCount == count && (0 until count).all { rv().findViewHolderForAdapterPosition(it) != null } }
        // Returns only rows that have holders. If the wait timed out, the list may be shorter or
        // longer than count, and the caller's size or rowWith check then fails.
        return (0 until (rv().adapter?.itemCount ?: 0)).mapNotNull { rv().findViewHolderForAdapterPosition(it)?.itemView }
    }

    fun List<View>.rowWith(id: Int, text: String): View =
        first { it.findViewById<android.widget.TextView>(id).text.toString() == text }
}
