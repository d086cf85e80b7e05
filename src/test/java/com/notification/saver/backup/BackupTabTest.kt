/*
 * Robolectric tests for the backup tab of HomeActivity and the detail screen it opens. Each test
 * seeds Backup rows through dao, each with a real copy file, and opens the tab from the bottom
 * bar. It then idles the main looper until the views reach the expected state. setUp and noCrash
 * bracket every test: uncaught coroutine errors are collected and must be empty at the end, and
 * media records what saving puts into the MediaStore gallery.
 */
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
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.notification.saver.R
import com.notification.saver.enums.BackupType
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.model.Backup
import com.notification.saver.observer.ObserverDataRepository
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
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BackupTabTest {
    private lateinit var app: Application
    private lateinit var media: FakeMediaProvider
    private lateinit var home: HomeActivity
    private lateinit var homeCtl: ActivityController<HomeActivity>
    /**
     * Fixed epoch-millisecond time stored, as its decimal string, as the date of every seeded row;
     * the date label of each row is checked against its formatted form.
     */
    private val date = 1_704_103_200_000L
    private val crashes = mutableListOf<Throwable>()
    /**
     * Read when the test instance is built, before setUp replaces it, so noCrash can restore the
     * handler the runner had.
     */
    private val handler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun setUp() {
        // Loads and saves run in coroutines: what they throw reaches this handler, not the test.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes += e } }
        // Singletons outlive a test in the Robolectric sandbox, so they are reset before the new
        // application is taken.
        resetSingletons()
        app = RuntimeEnvironment.getApplication()
        media = setupMediaStore()
        SharedPreferencesManager(app).save(SharedKey.INSTALL, true)
    }

    @After
    fun noCrash() {
        Thread.setDefaultUncaughtExceptionHandler(handler)
        // Runs after the handler is restored, so a failure here cannot itself be swallowed by the
        // collecting handler.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    /** A backup row whose copy exists in the app's storage; returns it as stored. */
    private fun backup(type: BackupType, name: String, deleted: Int = 0, downloadPath: String? = null): Backup {
        // The copy's content is its own name, so save tests can compare bytes of the source and
        // the saved file.
        val copy = File(app.getExternalFilesDir("bildirimkaydedici/x"), name).apply { writeText(name) }
        // The copy's path goes in as secretPath, which the save and detail tests read as the
        // source file; type, deleted and the date string follow.
        val b = Backup(null, null, name, "/src/$name", copy.path, downloadPath, null, type.value, deleted, date.toString())
        runBlocking { dao.insertBackup(b) }
        // Re-read from the database so the caller gets the row as stored; last with the name picks
        // the newest insert if a name repeats.
        return runBlocking { dao.getBackupsByType(type.value) }.last { it.name == name }
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Each check first advances the main looper 50 ms; the result is whatever waitFor returns, so
     * callers wrap it in assertTrue when reaching the state is the assertion.
     */
    private fun settle(done: () -> Boolean) = waitFor(100) { idle(50); done() }

    private fun current() = (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment

    private fun openTab(): RecyclerView {
        homeCtl = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home = homeCtl.get()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_backup
        // Selecting the item only starts navigation; the fragment and its view appear after the
        // looper runs.
        settle { current() is BackupFragment && current()!!.view != null }
        return current()!!.requireView().findViewById(R.id.apps_rv)
    }

    /**
     * Throws on the !! if any position has no bound holder, so callers first settle until the last
     * position is laid out.
     */
    private fun RecyclerView.rows(): List<View> = (0 until (adapter?.itemCount ?: 0)).map { findViewHolderForAdapterPosition(it)!!.itemView }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun tabShowsBackupsNewestFirstInTwoColumnsAndSearchFilters() {
        backup(BackupType.IMAGE, "IMG-20240101-WA0001.jpg")
        backup(BackupType.VIDEO, "VID-20240101-WA0002.mp4")
        backup(BackupType.IMAGE, "IMG-20240101-WA0009.jpg", deleted = 1)
        backup(BackupType.AUDIO, "PTT-20240101-WA0003.opus")
        val rv = openTab()
        // Four rows are seeded, but the one with deleted = 1 must not appear, leaving three.
        assertTrue(settle { rv.adapter?.itemCount == 3 && rv.findViewHolderForAdapterPosition(2) != null })
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)
        val rows = rv.rows()
        // Newest insert comes first, and names are shown without their extension.
        assertEquals(listOf("PTT-20240101-WA0003", "VID-20240101-WA0002", "IMG-20240101-WA0001"), rows.map { it.text(R.id.tv_file_name) })
        // Locale.ROOT makes the expected label independent of the test machine's locale.
        val shown = SimpleDateFormat("dd MM HH:mm:ss", Locale.ROOT).format(Date(date))
        assertTrue(rows.all { it.text(R.id.tv_file_date) == shown })
        // Each backup type gets its own holder class: audio, video and image rows in that order.
        assertTrue(rv.findViewHolderForAdapterPosition(0) is BackupListAdapter.AudioViewHolder)
        assertTrue(rv.findViewHolderForAdapterPosition(1) is BackupListAdapter.VideoViewHolder)
        assertTrue(rv.findViewHolderForAdapterPosition(2) is BackupListAdapter.ModelViewHolder)
        // Audio rows get a player, not only video rows.
        assertTrue(rows[0].findViewById<PlayerView>(R.id.vv_back_up).player != null)
        val tab = current()!!.requireView()
        assertEquals(View.GONE, tab.findViewById<View>(R.id.ly_empty_container).visibility)

        val search = tab.findViewById<SearchView>(R.id.app_search)
        search.setQuery("vid", false)
        // Only the video file name contains "vid"; the match ignores case, since the name is upper
        // case.
        assertTrue(settle { rv.adapter?.itemCount == 1 })
        assertEquals(listOf("VID-20240101-WA0002"), rv.rows().map { it.text(R.id.tv_file_name) })
        search.setQuery("", false)
        assertTrue(settle { rv.adapter?.itemCount == 3 })

        // Clearing the query rebinds the rows, so the holder at position 2 may not exist yet.
        settle { rv.findViewHolderForAdapterPosition(2) != null }
        rv.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.iv_detail).performClick()
        assertTrue(settle { current() is BackupDetailFragment })
        // Position 2 is the oldest row, the image, so the detail screen must carry that backup.
        assertEquals("IMG-20240101-WA0001.jpg", (current() as BackupDetailFragment).backup?.name)
    }

    @Test
    fun emptyTabShowsTheEmptyView() {
        // A deleted row only: nothing is listed even though the table is not empty.
        backup(BackupType.IMAGE, "IMG-20240101-WA0009.jpg", deleted = 1)
        val rv = openTab()
        val tab = current()!!.requireView()
        assertTrue(settle { tab.findViewById<View>(R.id.ly_empty_container).visibility == View.VISIBLE })
        assertEquals(0, rv.adapter?.itemCount ?: 0)
        // With no rows the search field is hidden, not only the list emptied.
        assertEquals(View.GONE, tab.findViewById<View>(R.id.app_search).visibility)
    }

    @Test
    fun saveButtonCopiesTheBackupIntoTheFolderOfItsTypeAndTheGallery() {
        val saved = backup(BackupType.IMAGE, "IMG-20240101-WA0001.jpg")
        val video = backup(BackupType.VIDEO, "VID-20240101-WA0002.mp4")
        val rv = openTab()
        assertTrue(settle { rv.findViewHolderForAdapterPosition(1) != null })
        // The image was inserted first, so it sits at position 1 and the video at 0; each type is
        // saved into its own folder.
        for ((position, b, folder) in listOf(Triple(1, saved, "Images"), Triple(0, video, "Videos"))) {
            val button = rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<CircularProgressButton>(R.id.btn_id)
            button.performClick()
            assertTrue(settle { button.text == app.getString(R.string.kaydedildi) })
            // After saving, the button stays disabled so the same row cannot be saved twice.
            assertFalse(button.isEnabled)
            val target = File(app.getExternalFilesDir("BildirimKaydedici/$folder"), b.name!!)
            assertArrayEquals(File(b.secretPath!!).readBytes(), target.readBytes())
            // Each type has a single row, and its downloadPath is updated to the saved file.
            assertEquals(target.path, runBlocking { dao.getBackupsByType(b.type!!) }.single().downloadPath)
        }
        // Gallery inserts happen once per save, in click order.
        assertEquals(listOf(saved.name, video.name), media.inserted.map { it.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) })
    }

    /**
     * Reads the player's released flag through reflection on ExoPlayer's private fields "player"
     * and "playerReleased", because no public accessor is used here.
     */
    private fun SimpleExoPlayer.released(): Boolean {
        val impl = SimpleExoPlayer::class.java.getDeclaredField("player").apply { isAccessible = true }.get(this)
        return impl.javaClass.getDeclaredField("playerReleased").apply { isAccessible = true }.getBoolean(impl)
    }

    @Test
    fun rowPlayersAreTrackedReleasedWhenTheirRowChangesAndRebuiltAfterAPause() {
        val done = File(app.getExternalFilesDir("BildirimKaydedici/Audios"), "PTT-1.opus").apply { writeText("x") }
        backup(BackupType.AUDIO, "PTT-1.opus", downloadPath = done.path)
        backup(BackupType.VIDEO, "VID-2.mp4")
        backup(BackupType.IMAGE, "IMG-3.jpg")
        val rv = openTab()
        // mapNotNull skips image rows and positions with no bound holder, so only rows that carry
        // a player are counted.
        fun players() = (0 until (rv.adapter?.itemCount ?: 0)).mapNotNull {
            rv.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<PlayerView?>(R.id.vv_back_up)?.player as SimpleExoPlayer?
        }
        // Rows are IMG-3, VID-2 and PTT-1 from newest to oldest; the image row has no player,
        // which leaves two.
        assertTrue(settle { rv.adapter?.itemCount == 3 && players().size == 2 })
        // The video row binds after an image row, the audio row is already saved: both players are kept.
        val first = players()
        // The adapter's own list must hold exactly the players the bound rows show.
        assertEquals(first.toSet(), (rv.adapter as BackupListAdapter).simpleExoPlayerList.toSet())

        // A search drops the audio row and binds the video row again: both earlier players are released.
        current()!!.requireView().findViewById<SearchView>(R.id.app_search).setQuery("vid", false)
        // The new player must differ from both earlier ones, proving the video row was given a
        // fresh player on rebinding.
        assertTrue(settle { rv.adapter?.itemCount == 1 && players().size == 1 && players()[0] !in first })
        assertTrue(first.all { it.released() })

        // onPause releases the row's player; after the resume the row plays with a new one.
        val shown = players().single()
        // Pause and resume in one step, with no idling in between.
        homeCtl.pause().resume()
        assertTrue(settle { players().singleOrNull()?.let { it !== shown } == true })
        assertTrue(shown.released())
        // The replacement player must still be live after the resume.
        assertFalse(players().single().released())
    }

    @Test
    fun refreshKeepsOneGridSpacingAndOnlyAShownTabTakesUpdates() {
        backup(BackupType.IMAGE, "IMG-20240101-WA0001.jpg")
        val rv = openTab()
        assertTrue(settle { rv.adapter?.itemCount == 1 })
        val before = rv.adapter
        (current() as BackupFragment).onRefresh()
        assertTrue(settle { rv.adapter !== before && rv.adapter?.itemCount == 1 })
        // Refreshing builds a new adapter, but the grid spacing decoration is not added a second
        // time.
        assertEquals(1, rv.itemDecorationCount)

        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_home
        assertTrue(settle { current() != null && current() !is BackupFragment })
        // Reflection on the repository's private observer list, to check that a hidden tab has
        // unregistered.
        val observers = ObserverDataRepository::class.java.getDeclaredField("observers").apply { isAccessible = true }
            .get(ObserverDataRepository.getInstance()) as List<*>
        assertTrue(observers.none { it is BackupFragment })

        // An update that reaches a fragment with no activity is dropped, not a crash.
        BackupFragment().onUpdate(null)
        // A fragment never attached gets an update; the wait only gives a crash time to reach the
        // collecting handler, and its result is ignored because noCrash asserts that none arrived.
        waitFor(20) { idle(50); synchronized(crashes) { crashes.isNotEmpty() } }
    }

    private fun openDetail(): BackupDetailFragment {
        val rv = openTab()
        // Opens the newest row, so tests that use openDetail seed one backup.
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
        // The bottom bar is hidden while the detail screen shows.
        assertTrue(settle { home.findViewById<View>(R.id.nav_view).visibility == View.GONE })
        assertEquals(View.GONE, view.findViewById<View>(R.id.iv_back_up).visibility)
        val player = view.findViewById<PlayerView>(R.id.vv_back_up).player!!
        // The player plays the private copy at secretPath, not the original source path.
        assertEquals(b.secretPath, player.currentMediaItem?.localConfiguration?.uri.toString())

        val button = view.findViewById<CircularProgressButton>(R.id.btn_save_gallery)
        button.performClick()
        assertTrue(settle { button.text == app.getString(R.string.kaydedildi) })
        // After the save, the row's downloadPath points to a file with the same bytes as the copy.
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
        // A row with a downloadPath already shows the saved label when the detail opens.
        assertEquals(app.getString(R.string.kaydedildi), button.text.toString())
        button.performClick()
        // Clicking an already saved item shows its saved path in a toast and inserts nothing into
        // the gallery.
        assertEquals(done.path, ShadowToast.getTextOfLatestToast())
        assertTrue(media.inserted.isEmpty())
    }
}
