/*
 * Drives the media dialog of a saved WhatsApp conversation under Robolectric. setUp seeds four
 * messages from one contact, with backup files dated around them, and then taps into that
 * contact's message list. tapMedia presses a message's media button and returns the opened
 * MediaDialog, and media waits for the dialog's list to reach the expected size. The tests cover
 * images loading, video and voice notes getting a player, a warning when nothing is stored, and
 * players being released when a row is rebound or the dialog closes.
 */
package com.notification.saver.home

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.notification.saver.R
import com.notification.saver.enums.BackupType
import com.notification.saver.home.HomeFixture.app
import com.notification.saver.home.HomeFixture.current
import com.notification.saver.home.HomeFixture.now
import com.notification.saver.home.HomeFixture.open
import com.notification.saver.home.HomeFixture.rowWith
import com.notification.saver.home.HomeFixture.rows
import com.notification.saver.home.HomeFixture.waitUntil
import com.notification.saver.model.Backup
import com.notification.saver.ui.HomeActivity
import com.notification.saver.ui.bildirimler.bildirimdetay.BildirimListFragment
import com.notification.saver.ui.bildirimler.bildirimdetay.MediaDialog
import com.notification.saver.ui.bildirimler.uygulamaici.GroupBildirimListFragment
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class MediaDialogTest {
    private lateinit var home: HomeActivity
    /**
     * One hour in milliseconds; every seeded time is now minus whole hours plus a millisecond
     * offset.
     */
    private val hour = 3_600_000L

    /**
     * Writes a 64-byte file named after the date into the external backup folder, then stores a
     * Backup row that points at it, with the date as a string.
     */
    private fun backup(type: BackupType, date: Long) {
        val file = File(app.getExternalFilesDir("backup"), "$date").apply { writeBytes(ByteArray(64)) }
        runBlocking { HomeFixture.repo.insertBackup(Backup(sourcePath = file.path, type = type.value, date = "$date")) }
    }

    @Before
    fun setUp() {
        HomeFixture.seed()
        HomeFixture.note("com.whatsapp", "Veli", "📷 Fotoğraf", now - 4 * hour)
        // Together with the next line, these are the two images the photo test expects: 1 s and 2
        // min after the message.
        backup(BackupType.IMAGE, now - 4 * hour + 1000)
        backup(BackupType.IMAGE, now - 4 * hour + 120_000)
        backup(BackupType.IMAGE, now - 4 * hour + 300_000) // past the three minutes images are looked for
        HomeFixture.note("com.whatsapp", "Veli", "🎥 Video", now - 3 * hour)
        // This is five minutes after the video message, yet the video tests expect it listed, so
        // videos are matched further out than images.
        backup(BackupType.VIDEO, now - 3 * hour + 300_000)
        HomeFixture.note("com.whatsapp", "Veli", "🎤 Sesli mesaj", now - 2 * hour)
        // This is 30 s before the voice note, and the audio test still expects it listed.
        backup(BackupType.AUDIO, now - 2 * hour - 30_000)
        HomeFixture.note("com.whatsapp", "Veli", "📷 Kayıp", now - hour)
        home = HomeFixture.start().get()
        rows(home, R.id.apps_rv, 2).rowWith(R.id.app_name, "WhatsApp").performClick()
        open(home, GroupBildirimListFragment::class.java)
        rows(home, R.id.notification_rv, 3).rowWith(R.id.group_notification_name, "Veli").performClick()
        open(home, BildirimListFragment::class.java)
    }

    /** Taps the media button of [message] and returns the first row of the dialog's list. */
    private fun tapMedia(message: String, button: Int): MediaDialog {
        // Finds the row by its message text and clicks the given button inside it; the method
        // returns the dialog itself, not a row.
        rows(home, R.id.notification_rv, 4).rowWith(R.id.notification_message, message).findViewById<View>(button).performClick()
        open(home, MediaDialog::class.java)
        return current(home) as MediaDialog
    }

    private fun media(dialog: DialogFragment, count: Int): View {
        val rv = { dialog.requireView().findViewById<RecyclerView>(R.id.rv_images) }
        // Waits for exactly count items and a bound row 0; the assertion then reports the count if
        // the wait gave up.
        waitUntil { rv().adapter?.itemCount == count && rv().findViewHolderForAdapterPosition(0) != null }
        assertEquals(count, rv().adapter?.itemCount)
        return rv().findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun photoMessageShowsImagesStoredNearItsTime() {
        val image = media(tapMedia("📷 Fotoğraf", R.id.notification_image), 2).findViewById<ImageView>(R.id.notification_image)
        // The drawable arrives after loading, so the test polls for it.
        waitUntil { image.drawable != null }
        assertNotNull(image.drawable)
    }

    @Test
    fun videoAndVoiceNotePlayInPlayerView() {
        val dialog = tapMedia("🎥 Video", R.id.notification_mobile_video)
        val video = media(dialog, 1).findViewById<PlayerView>(R.id.notification_mobile_video)
        assertEquals(View.VISIBLE, video.visibility)
        assertNotNull(video.player)
        // Back closes only the dialog, and the list must be on top again before the audio row is
        // tapped.
        dialog.requireDialog().onBackPressed()
        assertEquals(true, open(home, BildirimListFragment::class.java))

        val audio = media(tapMedia("🎤 Sesli mesaj", R.id.notification_mobile_audio), 1).findViewById<PlayerView>(R.id.notification_mobile_audio)
        waitUntil { audio.player != null }
        assertEquals(View.VISIBLE, audio.visibility)
        assertNotNull(audio.player)
    }

    @Test
    fun noStoredMediaShowsWarningThatOkCloses() {
        tapMedia("📷 Kayıp", R.id.notification_image)
        val warning = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull() }
        // The warning is the newest AlertDialog shown; it is looked up on each poll because it
        // appears only after the dialog has searched.
        waitUntil { warning()?.isShowing == true }
        warning()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(true, open(home, BildirimListFragment::class.java))
    }

    @Test
    fun videoPlayersSkipMissingFilesAndAreReleasedWhenReplacedOrClosed() {
        // Adds a backup with no file 6 min after the video and a real one at 7 min; with the one
        // from setUp, that makes three entries.
        runBlocking { HomeFixture.repo.insertBackup(Backup(sourcePath = "/missing", type = BackupType.VIDEO.value, date = "${now - 3 * hour + 360_000}")) }
        backup(BackupType.VIDEO, now - 3 * hour + 420_000)
        val dialog = tapMedia("🎥 Video", R.id.notification_mobile_video)
        media(dialog, 3)
        val rv = dialog.requireView().findViewById<RecyclerView>(R.id.rv_images)
        val player = { p: Int -> rv.findViewHolderForAdapterPosition(p)?.itemView?.findViewById<PlayerView>(R.id.notification_mobile_video)?.player as ExoPlayer? }
        // A released ExoPlayer stops its playback thread, so a dead thread means the player was
        // released.
        val alive = { p: ExoPlayer -> p.playbackLooper.thread.isAlive }
        rv.scrollToPosition(2)
        waitUntil { player(2) != null }
        val replaced = player(2)!!
        // Rebinding row 2 must bring a new player and release the old one, and the wait needs both
        // to happen.
        rv.adapter!!.notifyItemChanged(2)
        waitUntil { player(2).let { it != null && it !== replaced } && !alive(replaced) }
        assertEquals(false, alive(replaced))
        val last = player(2)!!
        dialog.requireDialog().onBackPressed()
        waitUntil { !alive(last) }
        assertEquals(false, alive(last))
    }
}
