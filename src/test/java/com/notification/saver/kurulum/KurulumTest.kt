/*
 * Runs the setup wizard KurulumActivity as a user would under Robolectric, on a screen tall enough
 * to lay out every permission row. Each test starts from the cleared singletons and no listener
 * access set in sifirla, builds the activity through kur, and reaches pages through the
 * ViewPager2's inner RecyclerView; bekle runs the main looper in short steps until a condition
 * holds. The wizard counts as locked or open by whether swiping works and the next arrow shows.
 * Permissions are granted through Robolectric shadows and secure settings, and a pause and resume
 * then makes the activity check them again. Settings mode, entered with the coming_setting extra,
 * shows only the pages still missing.
 */
package com.notification.saver.kurulum

import com.notification.saver.TestSupport
import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.notification.saver.R
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.manager.Constants
import com.notification.saver.service.MyNotificationListener
import com.notification.saver.sqlite.DbRoomDatabase
import com.notification.saver.ui.HomeActivity
import com.notification.saver.ui.kurulum.KurulumActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Setup wizard driven as a user: pages, app selection, permissions, folder pick, finish, settings mode. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp") // tall enough for all five permission rows
class KurulumTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Creates a new SharedPreferencesManager on each read, so assertions see what the activity has
     * saved.
     */
    private val tercih get() = SharedPreferencesManager(app)
    /**
     * The listener's flattened component name, which is the form the
     * enabled_notification_listeners setting holds.
     */
    private val dinleyici get() = ComponentName(app, MyNotificationListener::class.java).flattenToString()
    private val ayarlardan get() = Intent(app, KurulumActivity::class.java).putExtra("coming_setting", true)

    // The Room singleton outlives a test's application, and NotificationManagerCompat keeps the last listener
    // list while the setting is unset: each test starts with an empty database and no listener access.
    @Before
    fun sifirla() {
        TestSupport.resetSingletons()
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "")
    }

    /**
     * Passes TestSupport.waitFor 150 tries, each running main-looper tasks due within 20 ms, plus
     * the condition; callers assert the result.
     */
    private fun bekle(kosul: () -> Boolean) =
        TestSupport.waitFor(150, { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS) }, kosul)

    /**
     * setup() runs create, start, postCreate, resume and visible, so the pages are laid out before
     * the test reads them.
     */
    private fun kur(intent: Intent? = null) = Robolectric.buildActivity(KurulumActivity::class.java, intent).setup()
    private fun KurulumActivity.pager() = findViewById<ViewPager2>(R.id.pager)
    /**
     * The pager's first child is its inner RecyclerView, and the !! fails when page i has no bound
     * holder, so callers must wait or jump to the page first.
     */
    private fun KurulumActivity.sayfa(i: Int): View =
        (pager().getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Locked means swiping is off and the next arrow is gone; acik requires the opposite of both,
     * so a half state fails either check.
     */
    private fun KurulumActivity.kilitli() =
        !pager().isUserInputEnabled && findViewById<View>(R.id.lav_action_bar).visibility == View.GONE
    private fun KurulumActivity.acik() =
        pager().isUserInputEnabled && findViewById<View>(R.id.lav_action_bar).visibility == View.VISIBLE
    private fun satirlar(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }
    /**
     * The resource id the drawable was created from, which tells ic_checked apart from
     * ic_unchecked.
     */
    private fun resim(v: View) = shadowOf((v as ImageView).drawable).createdFromResId
    /**
     * Returns one allow button per laid-out permission row on page 4, in list order.
     */
    private fun KurulumActivity.izinButonlari() =
        satirlar(sayfa(4).findViewById(R.id.rv_permissions)).map { it.findViewById<View>(R.id.btn_allow_permission) }

    /**
     * Installs a package in the shadow PackageManager with the given label and flags, plus an
     * icon, so it can appear in the app list.
     */
    private fun uygulamaKur(paket: String, etiket: String, bayrak: Int = 0) {
        val bilgi = ApplicationInfo().apply { packageName = paket; nonLocalizedLabel = etiket; flags = bayrak }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = paket; applicationInfo = bilgi })
        shadowOf(app.packageManager).setApplicationIcon(paket, ColorDrawable())
    }

    /**
     * Grants the four runtime permissions, enables this app's listener and saves auto start as
     * chosen; when klasor is set, it also persists read and write access to the WhatsApp folder
     * URI.
     */
    private fun izinleriVer(klasor: Boolean) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", dinleyici)
        tercih.save(SharedKey.PREF_KEY_APP_AUTO_START, true)
        if (klasor) app.contentResolver.takePersistableUriPermission(Uri.parse(Constants.WHATSAPP_URI_CONTENT_PATH),
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }

    @Test
    fun ilkAcilisAltiSayfaVeKosulBaglantilari() {
        val a = kur().get()
        // Six pages: intro, app choice, two explanations, permissions and finish, as the id list
        // below checks.
        bekle { (a.pager().getChildAt(0) as RecyclerView).childCount == 6 }
        assertEquals(ViewPager2.ORIENTATION_VERTICAL, a.pager().orientation)
        listOf(R.id.chkTermsTxt, R.id.apps_rv, R.id.btn_battery, R.id.btn_battery, R.id.rv_permissions, R.id.btn_kurulum_bitti)
            .forEachIndexed { i, id -> assertNotNull("page $i", a.sayfa(i).findViewById(id)) }
        assertEquals("Hello", a.sayfa(0).findViewById<TextView>(R.id.textView9).text.toString())

        val metin = a.sayfa(0).findViewById<TextView>(R.id.chkTermsTxt).text as Spanned
        assertEquals("By continuing you accept the Terms of Use and the Privacy Policy.", metin.toString())
        // Clicks each link, lets its dialog show, and pairs the link text with the title of the
        // newest dialog.
        val baglantilar = metin.getSpans(0, metin.length, ClickableSpan::class.java).map { span ->
            span.onClick(a.sayfa(0))
            bekle { true }
            metin.subSequence(metin.getSpanStart(span), metin.getSpanEnd(span)).toString() to
                ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()
        }
        assertEquals(listOf("Terms of Use" to app.getString(R.string.termsandcondition_title),
            "Privacy Policy" to app.getString(R.string.privacy_policy_title)), baglantilar)
    }

    @Test
    fun uygulamaSecimiListelerSuzerSecerVeKilitler() {
        uygulamaKur("com.example.mail", "Mail")
        uygulamaKur("com.example.harita", "Harita")
        // A system app, which the list must leave out.
        uygulamaKur("com.example.sistem", "Sistem", ApplicationInfo.FLAG_SYSTEM)
        val dao = DbRoomDatabase.getDatabase(app).dbDao()
        val a = kur().get()
        a.findViewById<View>(R.id.lav_action_bar).performClick() // next arrow from the intro page
        val sayfa = a.sayfa(1)
        val rv = sayfa.findViewById<RecyclerView>(R.id.apps_rv)
        fun satir(etiket: String) = satirlar(rv).first { it.findViewById<TextView>(R.id.app_name).text == etiket }
        fun etiketler() = satirlar(rv).map { it.findViewById<TextView>(R.id.app_name).text.toString() }
        // Page 1 stays locked until an app is picked.
        assertTrue(bekle { a.pager().currentItem == 1 && a.kilitli() && etiketler().containsAll(listOf("Mail", "Harita")) })
        assertFalse("Sistem" in etiketler())
        assertNotNull(satir("Mail").findViewById<ImageView>(R.id.icon_iv).drawable)

        // An upper-case query still finds Mail, so the filter ignores case.
        sayfa.findViewById<SearchView>(R.id.app_search).setQuery("MAIL", false)
        // Also waits for the click listener, since the filtered row may be bound anew.
        assertTrue(bekle { etiketler() == listOf("Mail") && satir("Mail").findViewById<View>(R.id.select_app_btn).hasOnClickListeners() })
        val sec = satir("Mail").findViewById<View>(R.id.select_app_btn)
        sec.performClick()
        assertTrue(bekle { a.acik() && resim(sec) == R.drawable.ic_checked })
        // Picking an app writes its package to the database at once; unpicking removes it and
        // locks the page again.
        assertEquals(listOf("com.example.mail"), runBlocking { dao.readSelectPackageNamesData() }.map { it.packageName })
        sec.performClick()
        assertTrue(bekle { a.kilitli() && resim(sec) == R.drawable.ic_unchecked })
        assertTrue(runBlocking { dao.readSelectPackageNamesData() }.isEmpty())

        // Clears the filter so that select-all acts on both apps.
        sayfa.findViewById<SearchView>(R.id.app_search).setQuery("", false)
        val tumu = sayfa.findViewById<View>(R.id.btn_all_select_app)
        tumu.performClick()
        // Rows redraw their check mark from the database
        assertTrue(bekle { a.acik() && resim(tumu) == R.drawable.ic_checked &&
            listOf("Mail", "Harita").all { resim(satir(it).findViewById(R.id.select_app_btn)) == R.drawable.ic_checked } })
        assertTrue(runBlocking { dao.readSelectPackageNamesData() }.map { it.packageName }
            .containsAll(listOf("com.example.mail", "com.example.harita")))
        // A second press clears every choice and locks the page again.
        tumu.performClick()
        assertTrue(bekle { a.kilitli() && resim(tumu) == R.drawable.ic_unchecked })
        assertTrue(runBlocking { dao.readSelectPackageNamesData() }.isEmpty())
    }

    @Test
    fun aciklamaSayfalariVePilAyari() {
        val a = kur().get()
        bekle { (a.pager().getChildAt(0) as RecyclerView).childCount == 6 }
        val (birinci, ikinci) = a.sayfa(2) to a.sayfa(3)
        // Pages 2 and 3 share a layout and differ only in text: each shows the dikkat heading over
        // its own explanation.
        assertEquals(listOf(R.string.dikkat, R.string.warning_bildirim_aciklamasi_1, R.string.dikkat, R.string.warning_bildirim_aciklamasi_2).map(app::getString),
            listOf(birinci, ikinci).flatMap { s -> listOf(R.id.aciklama_baslik_tv, R.id.aciklama_tv).map { s.findViewById<TextView>(it).text.toString() } })
        assertEquals(R.drawable.dort, resim(ikinci.findViewById(R.id.rule_iv)))
        // Only the second explanation page shows the battery button.
        assertEquals(View.GONE, birinci.findViewById<View>(R.id.btn_battery).visibility)
        val pil = ikinci.findViewById<View>(R.id.btn_battery)
        assertEquals(View.VISIBLE, pil.visibility)
        pil.performClick()
        // The button opens the battery optimization settings and shows the
        // warning_pil_optimizasyonu toast.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(a).nextStartedActivity.action)
        assertEquals(app.getString(R.string.warning_pil_optimizasyonu), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun izinlerSayfasiSatirlariVeKilidi() {
        val c = kur()
        val a = c.get()
        // Jumps straight to page 4 without animation.
        a.pager().setCurrentItem(4, false)
        // There are five rows on the default maker; on samsung the auto-start row is dropped, as
        // samsungdaOtomatikBaslatmaSatiriDuserVeKaydedilir checks.
        assertTrue(bekle { a.kilitli() && a.izinButonlari().size == 5 })
        assertEquals(listOf(R.string.otomatik_baslatma, R.string.multimedya_dosyalari, R.string.bildirim_okuma,
            R.string.bildirim_izni, R.string.whatsapp_izni).map(app::getString),
            satirlar(a.sayfa(4).findViewById(R.id.rv_permissions)).map { it.findViewById<TextView>(R.id.tv_permission_title).text.toString() })
        val butonlar = a.izinButonlari()
        assertTrue(butonlar.all { it.visibility == View.VISIBLE })

        butonlar[0].performClick() // auto start: the maker's screen opens where one exists; the choice is saved
        assertTrue(tercih.getValueBoolean(SharedKey.PREF_KEY_APP_AUTO_START, false))
        // A granted row hides its button.
        assertEquals(View.GONE, butonlar[0].visibility)
        // The media row asks through the runtime permission dialog with request code 1001, the
        // notification row asks for POST_NOTIFICATIONS alone, and the listener row opens the
        // system listener settings.
        butonlar[1].performClick()
        assertEquals(1001, shadowOf(a).lastRequestedPermission.requestCode)
        butonlar[3].performClick()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        butonlar[2].performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(a).nextStartedActivity.action)

        // Back from system settings with all but the WhatsApp folder: still locked
        izinleriVer(klasor = false)
        // Simulates coming back from settings: the rows are checked again on resume.
        c.pause().resume()
        assertTrue(bekle { a.izinButonlari().map { it.visibility } == listOf(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE) })
        assertTrue(a.kilitli())
        // Once the folder is granted too, every row hides and the wizard unlocks.
        izinleriVer(klasor = true)
        c.pause().resume()
        assertTrue(bekle { a.acik() && a.izinButonlari().all { it.visibility == View.GONE } })
    }

    @Test
    fun samsungdaOtomatikBaslatmaSatiriDuserVeKaydedilir() {
        // On samsung the auto-start row is left out, and the choice is saved as true without a
        // click.
        ShadowBuild.setManufacturer("samsung")
        val a = kur().get()
        a.pager().setCurrentItem(4, false)
        assertTrue(bekle { a.izinButonlari().size == 4 })
        assertEquals(app.getString(R.string.multimedya_dosyalari),
            a.sayfa(4).findViewById<RecyclerView>(R.id.rv_permissions).getChildAt(0).findViewById<TextView>(R.id.tv_permission_title).text.toString())
        assertTrue(tercih.getValueBoolean(SharedKey.PREF_KEY_APP_AUTO_START, false))
    }

    @Test
    fun whatsappKlasoruSecimi() {
        val c = kur()
        val a = c.get()
        a.pager().setCurrentItem(4, false)
        assertTrue(bekle { a.izinButonlari().size == 5 })
        a.izinButonlari()[4].performClick()
        // The folder row asks for a document tree with request code 6.
        val istek = shadowOf(a).nextStartedActivityForResult
        assertEquals(6, istek.requestCode)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, istek.intent.action)

        val baska = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload")
        // A tree other than the WhatsApp folder gets a toast, and nothing is saved or persisted.
        shadowOf(a).receiveResult(istek.intent, Activity.RESULT_OK, Intent().setData(baska))
        assertEquals("wrong path", ShadowToast.getTextOfLatestToast())
        assertNull(tercih.getValueString(SharedKey.WHATSAPP_URI))
        assertTrue(a.contentResolver.persistedUriPermissions.isEmpty())

        // The WhatsApp folder itself is stored in preferences, and its read and write grant is
        // persisted.
        shadowOf(a).receiveResult(istek.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(Constants.WHATSAPP_URI_CONTENT_PATH)))
        assertEquals(Constants.WHATSAPP_URI_CONTENT_PATH, tercih.getValueString(SharedKey.WHATSAPP_URI))
        val izin = a.contentResolver.persistedUriPermissions.single()
        assertEquals(Constants.WHATSAPP_URI_CONTENT_PATH, izin.uri.toString())
        assertTrue(izin.isReadPermission && izin.isWritePermission)
        // After resume, the folder row counts as granted.
        c.pause().resume()
        assertTrue(bekle { a.izinButonlari().getOrNull(4)?.visibility == View.GONE })
    }

    @Test
    fun bitisSayfasiKaydederVeSonrakiAcilisAnaEkrana() {
        val a = kur().get()
        a.pager().setCurrentItem(5, false)
        // The finish page stays locked, and by this point the listener service has been started.
        assertTrue(bekle { a.kilitli() })
        assertEquals(MyNotificationListener::class.java.name, shadowOf(a).nextStartedService.component!!.className)
        // Finishing saves INSTALL, starts HomeActivity and closes the wizard.
        a.sayfa(5).findViewById<View>(R.id.btn_kurulum_bitti).performClick()
        assertTrue(bekle { a.isFinishing })
        assertTrue(tercih.getValueBoolean(SharedKey.INSTALL, false))
        assertEquals(HomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        // Next launch: onCreate finishes at once (Android then skips onStart/onResume), so only create() runs
        val b = Robolectric.buildActivity(KurulumActivity::class.java).create().get()
        assertTrue(b.isFinishing)
        assertNull(b.findViewById(R.id.pager)) // activity_loading, not the pager
        // Both launches start the listener service, the second one from create() alone.
        assertEquals(HomeActivity::class.java.name, shadowOf(b).nextStartedActivity.component!!.className)
        assertEquals(MyNotificationListener::class.java.name, shadowOf(b).nextStartedService.component!!.className)
    }

    @Test
    fun ayarlardanYalnizEksikSayfalarVeBitisKapatir() {
        assertEquals(3, kur(ayarlardan).get().pager().adapter!!.itemCount) // permissions and service both missing
        izinleriVer(klasor = true)
        // The shadow ActivityManager reports the listener as running, so with every permission
        // granted only the finish page is left.
        val servis = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, MyNotificationListener::class.java) }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(servis))
        val a = kur(ayarlardan).get()
        assertEquals(1, a.pager().adapter!!.itemCount)
        // In settings mode, finishing only closes the wizard and starts no home screen.
        a.sayfa(0).findViewById<View>(R.id.btn_kurulum_bitti).performClick()
        assertTrue(bekle { a.isFinishing })
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun ayarlardanDonusteGosterilenIzinSayfasiAcilir() {
        // Permissions pass, the service is down: the list is the permissions page and the finish page
        izinleriVer(klasor = true)
        // Only create() runs here, so the page list is built while access is still on; the access
        // is then removed before the activity resumes.
        val c = Robolectric.buildActivity(KurulumActivity::class.java, ayarlardan).create()
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "") // access turned off meanwhile
        c.start().postCreate(null).resume().visible()
        val a = c.get()
        assertTrue(bekle { a.kilitli() })
        // Restoring access and resuming unlocks the wizard.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", dinleyici)
        c.pause().resume()
        assertTrue(bekle { a.acik() })
    }
}
