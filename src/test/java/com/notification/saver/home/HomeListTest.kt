/*
 * UI tests of the three list screens over HomeFixture's seeded data. The app list is checked for
 * its counts, its icon and search by package name. The sender list is checked for grouping and
 * ordering, the filter spinner, saved profile images, swipe refresh, back navigation and the empty
 * view. The message list is checked for dates, the removed icon, the media button and copying.
 * Further tests show the chosen filter carrying over to the message list and the sender filter
 * always starting from the full list. One more shows a recycled app row keeping its new app when a
 * lookup answers late.
 */
package com.notification.saver.home

import android.content.ClipboardManager
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.notification.saver.R
import com.notification.saver.TestSupport
import com.notification.saver.home.HomeFixture.app
import com.notification.saver.home.HomeFixture.open
import com.notification.saver.home.HomeFixture.rowWith
import com.notification.saver.home.HomeFixture.rows
import com.notification.saver.home.HomeFixture.view
import com.notification.saver.home.HomeFixture.waitUntil
import com.notification.saver.manager.FileManager
import com.notification.saver.ui.HomeActivity
import com.notification.saver.ui.bildirimler.bildirimdetay.BildirimListFragment
import com.notification.saver.ui.bildirimler.seciliuygulamalar.SecilenUygulamalarListesiFragment
import com.notification.saver.ui.bildirimler.uygulamaici.GroupBildirimListAdapter
import com.notification.saver.ui.bildirimler.uygulamaici.GroupBildirimListFragment
import com.notification.saver.ui.uygulamalar.UygulamalarAdapter
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class HomeListTest {
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        HomeFixture.seed()
        home = HomeFixture.start().get()
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Positions 0, 1 and 4 are All, Today and Deleted. It waits for the header to show the name
     * because the filter is applied after the selection, not during it.
     */
    private fun pick(position: Int, name: String) {
        view<Spinner>(home, R.id.spinner).setSelection(position)
        waitUntil { view<TextView>(home, R.id.tv_filter_title).text == name }
    }

    private fun openSenders(app: String) {
        rows(home, R.id.apps_rv, 2).rowWith(R.id.app_name, app).performClick()
        open(home, GroupBildirimListFragment::class.java)
    }

    @Test
    fun homeListsSelectedAppsSearchesByPackageAndOpensSenders() {
        val apps = rows(home, R.id.apps_rv, 2)
        val whatsapp = apps.rowWith(R.id.app_name, "WhatsApp")
        // "3": WhatsApp has four seeded rows, one of them removed.
        assertEquals("3", text(whatsapp, R.id.app_notification_count))
        assertEquals("1", text(apps.rowWith(R.id.app_name, "Skype"), R.id.app_notification_count))
        assertSame(HomeFixture.whatsappIcon, whatsapp.findViewById<ImageView>(R.id.icon_iv).drawable)

        val search = view<SearchView>(home, R.id.app_search)
        // "RAIDER" matches only by package name, ignoring case; the label "Skype" does not contain
        // it.
        search.setQuery("RAIDER", false)
        assertEquals("Skype", text(rows(home, R.id.apps_rv, 1)[0], R.id.app_name))
        search.setQuery("", false)

        openSenders("WhatsApp")
        assertEquals("WhatsApp", view<TextView>(home, R.id.tv_header_title).text)
    }

    @Test
    fun senderListGroupsFiltersRefreshesAndGoesBack() {
        // A 16×16 PNG saved as Ali's profile image before the sender list opens.
        val png = ByteArrayOutputStream().also { ImageIO.write(java.awt.image.BufferedImage(16, 16, 1), "png", it) }
        FileManager.getInstance(app).addProfilImage("com.whatsapp", "Ali", png.toByteArray())
        openSenders("WhatsApp")
        var senders = rows(home, R.id.notification_rv, 2)
        assertEquals("All", view<TextView>(home, R.id.tv_filter_title).text)
        // Ayşe's latest note (now) is newer than Ali's (now − 30 s), so she is listed first. Ali's
        // count of 2 leaves out his removed row.
        assertEquals(listOf("Ayşe", "Ali"), senders.map { text(it, R.id.group_notification_name) })
        assertEquals("2", text(senders[1], R.id.group_notification_count))
        // Glide puts the saved profile image into Ali's row and the placeholder into Ayşe's.
        val icon = { row: View -> shadowOf((row.findViewById<ImageView>(R.id.icon_iv).drawable as BitmapDrawable).bitmap).createdFromResId }
        // Waits until Ali's row has a bitmap other than the placeholder, since Glide loads it
        // asynchronously.
        waitUntil { senders[1].findViewById<ImageView>(R.id.icon_iv).drawable is BitmapDrawable && icon(senders[1]) != R.mipmap.ic_launcher_round }
        assertNotEquals(R.mipmap.ic_launcher_round, icon(senders[1]))
        assertEquals(R.mipmap.ic_launcher_round, icon(senders[0]))

        pick(4, "Deleted")
        senders = rows(home, R.id.notification_rv, 1)
        assertEquals("Ali", text(senders[0], R.id.group_notification_name))
        // Under Deleted, only Ali has a row, and it holds one notification, "eski".
        assertEquals("1", text(senders[0], R.id.group_notification_count))

        pick(0, "All")
        HomeFixture.note("com.whatsapp", "Cem", "Yeni", HomeFixture.now + 1000)
        val swipe = view<SwipeRefreshLayout>(home, R.id.swipe_refresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals("Cem", text(rows(home, R.id.notification_rv, 3)[0], R.id.group_notification_name))

        view<View>(home, R.id.ly_back).performClick()
        open(home, SecilenUygulamalarListesiFragment::class.java)
        // Back on the app list, WhatsApp's count now includes Cem's row: 3 + 1 = 4.
        assertEquals("4", text(rows(home, R.id.apps_rv, 2).rowWith(R.id.app_name, "WhatsApp"), R.id.app_notification_count))

        openSenders("Skype")
        pick(4, "Deleted")
        // Skype's only row is not removed, so the Deleted filter leaves the list empty and shows
        // the empty view.
        assertEquals(View.VISIBLE, view<View>(home, R.id.ly_empty_container).visibility)
    }

    @Test
    fun messageListShowsDatesRemovedIconAndMediaButtonAndCopies() {
        openSenders("WhatsApp")
        rows(home, R.id.notification_rv, 2).rowWith(R.id.group_notification_name, "Ali").performClick()
        open(home, BildirimListFragment::class.java)
        assertEquals("Ali", view<TextView>(home, R.id.tv_header_title).text)
        val messages = rows(home, R.id.notification_rv, 3)
        val selam = messages.rowWith(R.id.notification_message, "Selam")
        val photo = messages.rowWith(R.id.notification_message, "📷 Fotoğraf")
        val removed = messages.rowWith(R.id.notification_message, "eski")
        // selamDate is shown day/month and hour:minute in local time.
        assertEquals("05/03 14:07", text(selam, R.id.notification_date))
        // The non-removed row keeps the icon's space (INVISIBLE), while rows without media drop
        // the image view entirely (GONE).
        assertEquals(View.INVISIBLE, selam.findViewById<View>(R.id.iv_remove_icon).visibility)
        assertEquals(View.VISIBLE, removed.findViewById<View>(R.id.iv_remove_icon).visibility)
        assertEquals(View.GONE, selam.findViewById<View>(R.id.notification_image).visibility)
        assertEquals(View.VISIBLE, photo.findViewById<View>(R.id.notification_image).visibility)

        // Tapping a message copies its text to the clipboard and shows a toast.
        selam.performClick()
        assertEquals("Selam", app.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text)
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun filterChosenInSenderListCarriesToMessageList() {
        openSenders("Skype")
        rows(home, R.id.notification_rv, 1)[0].performClick()
        open(home, BildirimListFragment::class.java)
        // Only WhatsApp messages get a media button.
        assertEquals(View.GONE, rows(home, R.id.notification_rv, 1)[0].findViewById<View>(R.id.notification_mobile_audio).visibility)
        home.onBackPressedDispatcher.onBackPressed()
        open(home, GroupBildirimListFragment::class.java)
        home.onBackPressedDispatcher.onBackPressed()
        open(home, SecilenUygulamalarListesiFragment::class.java)

        openSenders("WhatsApp")
        pick(4, "Deleted")
        rows(home, R.id.notification_rv, 1)[0].performClick()
        open(home, BildirimListFragment::class.java)
        // The filter title on the message list is set after the screen opens, so the test waits
        // for it.
        waitUntil { view<TextView>(home, R.id.tv_filter_title).text == "Deleted" }
        assertEquals("Deleted", view<TextView>(home, R.id.tv_filter_title).text)
        // Carrying Deleted over leaves only Ali's removed message.
        assertEquals("eski", text(rows(home, R.id.notification_rv, 1)[0], R.id.notification_message))
    }

    @Test
    fun todayAndDeletedFiltersKeepToTheirDateAndSender() {
        // A removed note from Ayşe dated today, so that the Deleted filter on Ali's messages has
        // another sender's row to leave out.
        HomeFixture.note("com.whatsapp", "Ayşe", "silindi", HomeFixture.now, removed = 1)
        openSenders("WhatsApp")
        pick(1, "Today")
        val ali = { rows(home, R.id.notification_rv, 2).rowWith(R.id.group_notification_name, "Ali") }
        // Under Today, Ali counts "📷 Fotoğraf" and the removed "eski"; Selam, from March 2024, is
        // excluded.
        waitUntil { text(ali(), R.id.group_notification_count) == "2" }
        assertEquals("2", text(ali(), R.id.group_notification_count))
        ali().performClick()
        open(home, BildirimListFragment::class.java)
        val messages = { rows(home, R.id.notification_rv, 2).map { text(it, R.id.notification_message) }.toSet() }
        waitUntil { messages() == setOf("📷 Fotoğraf", "eski") }
        assertEquals(setOf("📷 Fotoğraf", "eski"), messages())
        pick(4, "Deleted")
        // Deleted narrows Ali's messages to "eski" and must not pick up Ayşe's "silindi".
        waitUntil { messages() == setOf("eski") }
        assertEquals(setOf("eski"), messages())
    }

    /** Lets pending reloads of the shown screen end. */
    private fun settle() = TestSupport.waitFor(15, { shadowOf(Looper.getMainLooper()).idle() }) { false }

    @Test
    fun senderSearchStartsFromTheWholeList() {
        openSenders("WhatsApp")
        rows(home, R.id.notification_rv, 2)
        settle()
        val groups = view<RecyclerView>(home, R.id.notification_rv).adapter as GroupBildirimListAdapter
        // "ali" gives 1 row, "ay" gives 1 (Ayşe), and "" gives 2 again, so each query filters the
        // full list rather than the previous result.
        for ((query, count) in listOf("ali" to 1, "ay" to 1, "" to 2)) {
            groups.filter.filter(query)
            assertEquals(query, count, groups.itemCount)
        }
    }

    @Test
    fun appSelectionRowReusedBeforeItsLookupEndsKeepsItsNewApp() {
        rows(home, R.id.apps_rv, 2)
        settle()
        val looper = shadowOf(Looper.getMainLooper())
        // A holder inflated on its own, never attached to the list, so no later bind can replace
        // this one.
        val row = UygulamalarAdapter.ModelViewHolder(LayoutInflater.from(home).inflate(R.layout.item_app, null))
        val info = { p: String -> home.packageManager.getApplicationInfo(p, 0) }
        row.bindItems(info("com.whatsapp"), home, HomeFixture.repo)
        // Gives the WhatsApp bind's lookup time to start before the row is bound again to Skype.
        Thread.sleep(500)
        row.bindItems(info("com.skype.raider"), home, HomeFixture.repo)
        // WhatsApp's lookup answers after the row shows Skype; a tap then must not unselect WhatsApp.
        TestSupport.waitFor(150, { looper.runOneTask() }) { shadowOf(row.select_app_btn).onClickListener != null }
        row.select_app_btn.performClick()
        settle()
        // The tap after both lookups must leave WhatsApp still selected.
        assertTrue(runBlocking { HomeFixture.repo.isSelectAppByPackageName("com.whatsapp") })
    }
}
