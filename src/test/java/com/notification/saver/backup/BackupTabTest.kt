package com.notification.saver.backup

import com.notification.saver.TestSupport.resetSingletons
import com.notification.saver.TestSupport.waitFor
import android.app.Application
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.notification.saver.R
import com.notification.saver.enums.BackupType
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.model.Backup
import com.notification.saver.ui.HomeActivity
import com.notification.saver.ui.backup.BackupFragment
import com.notification.saver.ui.backup.BackupListAdapter
import com.notification.saver.ui.backupdetail.BackupDetailFragment
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BackupTabTest {
    private lateinit var app: Application
    private lateinit var media: FakeMediaProvider
    private lateinit var home: HomeActivity
    private val date = 1_704_103_200_000L

    @Before
    fun setUp() {
        resetSingletons()
        app = RuntimeEnvironment.getApplication()
        media = setupMediaStore()
        SharedPreferencesManager(app).save(SharedKey.INSTALL, true)
    }

    /** A backup row whose copy exists in the app's storage; returns it as stored. */
    private fun backup(type: BackupType, name: String, deleted: Int = 0, downloadPath: String? = null): Backup {
        val copy = File(app.getExternalFilesDir("bildirimkaydedici/x"), name).apply { writeText(name) }
        val b = Backup(null, null, name, "/src/$name", copy.path, downloadPath, null, type.value, deleted, date.toString())
        runBlocking { dao.insertBackup(b) }
        return runBlocking { dao.getBackupsByType(type.value) }.last { it.name == name }
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun settle(done: () -> Boolean) = waitFor(100) { idle(50); done() }

    private fun current() = (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment

    private fun openTab(): RecyclerView {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_backup
        settle { current() is BackupFragment && current()!!.view != null }
        return current()!!.requireView().findViewById(R.id.apps_rv)
    }

    private fun RecyclerView.rows(): List<View> = (0 until (adapter?.itemCount ?: 0)).map { findViewHolderForAdapterPosition(it)!!.itemView }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun tabShowsBackupsNewestFirstInTwoColumnsAndSearchFilters() {
        backup(BackupType.IMAGE, "IMG-20240101-WA0001.jpg")
        backup(BackupType.VIDEO, "VID-20240101-WA0002.mp4")
        backup(BackupType.IMAGE, "IMG-20240101-WA0009.jpg", deleted = 1)
        backup(BackupType.AUDIO, "PTT-20240101-WA0003.opus")
        val rv = openTab()
        assertTrue(settle { rv.adapter?.itemCount == 3 && rv.findViewHolderForAdapterPosition(2) != null })
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)
        val rows = rv.rows()
        assertEquals(listOf("PTT-20240101-WA0003", "VID-20240101-WA0002", "IMG-20240101-WA0001"), rows.map { it.text(R.id.tv_file_name) })
        val shown = SimpleDateFormat("dd MM HH:mm:ss", Locale.ROOT).format(Date(date))
        assertTrue(rows.all { it.text(R.id.tv_file_date) == shown })
        assertTrue(rv.findViewHolderForAdapterPosition(0) is BackupListAdapter.AudioViewHolder)
        assertTrue(rv.findViewHolderForAdapterPosition(1) is BackupListAdapter.VideoViewHolder)
        assertTrue(rv.findViewHolderForAdapterPosition(2) is BackupListAdapter.ModelViewHolder)
        assertTrue(rows[0].findViewById<PlayerView>(R.id.vv_back_up).player != null)
        val tab = current()!!.requireView()
        assertEquals(View.GONE, tab.findViewById<View>(R.id.ly_empty_container).visibility)

        val search = tab.findViewById<SearchView>(R.id.app_search)
        search.setQuery("vid", false)
        assertTrue(settle { rv.adapter?.itemCount == 1 })
        assertEquals(listOf("VID-20240101-WA0002"), rv.rows().map { it.text(R.id.tv_file_name) })
        search.setQuery("", false)
        assertTrue(settle { rv.adapter?.itemCount == 3 })

        settle { rv.findViewHolderForAdapterPosition(2) != null }
        rv.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.iv_detail).performClick()
        assertTrue(settle { current() is BackupDetailFragment })
        assertEquals("IMG-20240101-WA0001.jpg", (current() as BackupDetailFragment).backup?.name)
    }

    @Test
    fun emptyTabShowsTheEmptyView() {
        backup(BackupType.IMAGE, "IMG-20240101-WA0009.jpg", deleted = 1)
        val rv = openTab()
        val tab = current()!!.requireView()
        assertTrue(settle { tab.findViewById<View>(R.id.ly_empty_container).visibility == View.VISIBLE })
        assertEquals(0, rv.adapter?.itemCount ?: 0)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.app_search).visibility)
    }

    @Test
    fun saveButtonCopiesTheBackupIntoTheFolderOfItsTypeAndTheGallery() {
        val saved = backup(BackupType.IMAGE, "IMG-20240101-WA0001.jpg")
        val rv = openTab()
        assertTrue(settle { rv.findViewHolderForAdapterPosition(0) != null })
        val button = rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CircularProgressButton>(R.id.btn_id)
        button.performClick()
        assertTrue(settle { button.text == app.getString(R.string.kaydedildi) })
        assertFalse(button.isEnabled)
        val target = File(app.getExternalFilesDir("BildirimKaydedici/Images"), saved.name!!)
        assertArrayEquals(File(saved.secretPath!!).readBytes(), target.readBytes())
        assertEquals(target.path, runBlocking { dao.getBackupsByType(BackupType.IMAGE.value) }.single().downloadPath)
        assertEquals(saved.name, media.inserted.single().getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
    }

    private fun openDetail(): BackupDetailFragment {
        val rv = openTab()
        settle { rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_detail).performClick()
        assertTrue(settle { current() is BackupDetailFragment && current()!!.view != null })
        return current() as BackupDetailFragment
    }

    @Test
    fun detailPlaysAVideoHidesTheBottomBarAndSavesToTheGallery() {
        val b = backup(BackupType.VIDEO, "VID-20240101-WA0002.mp4")
        val detail = openDetail()
        val view = detail.requireView()
        assertTrue(settle { home.findViewById<View>(R.id.nav_view).visibility == View.GONE })
        assertEquals(View.GONE, view.findViewById<View>(R.id.iv_back_up).visibility)
        val player = view.findViewById<PlayerView>(R.id.vv_back_up).player!!
        assertEquals(b.secretPath, player.currentMediaItem?.localConfiguration?.uri.toString())

        val button = view.findViewById<CircularProgressButton>(R.id.btn_save_gallery)
        button.performClick()
        assertTrue(settle { button.text == app.getString(R.string.kaydedildi) })
        val stored = runBlocking { dao.getBackupsByType(BackupType.VIDEO.value) }.single().downloadPath!!
        assertArrayEquals(File(b.secretPath!!).readBytes(), File(stored).readBytes())
        assertEquals(b.name, media.inserted.single().getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
    }

    @Test
    fun detailShowsAnImageAndTheSavedPathOfAnAlreadySavedOne() {
        val done = File(app.getExternalFilesDir("BildirimKaydedici/Images"), "IMG-1.jpg").apply { writeText("x") }
        backup(BackupType.IMAGE, "IMG-1.jpg", downloadPath = done.path)
        val view = openDetail().requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_back_up).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.vv_back_up).visibility)
        val button = view.findViewById<CircularProgressButton>(R.id.btn_save_gallery)
        assertEquals(app.getString(R.string.kaydedildi), button.text.toString())
        button.performClick()
        assertEquals(done.path, ShadowToast.getTextOfLatestToast())
        assertTrue(media.inserted.isEmpty())
    }
}
