/*
 * Shows one saved backup, passed in through the navigation arguments, either as an image or in a
 * media player, and lets the user copy its stored file into a download location and the gallery.
 * onViewCreated binds the views and then hands off by backup type to loadImageview or
 * loadVideoView. Each loader first checks whether a copy already exists at downloadPath. If it
 * does, a tap shows that path. If not, a tap copies the file, records the new path in the database
 * on an IO coroutine, registers the file with the gallery and then runs the button's done
 * animation on timers.
 */
package com.notification.saver.ui.backupdetail

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.notification.saver.R
import com.notification.saver.common.FileUtility
import com.notification.saver.common.Logger
import com.notification.saver.enums.BackupType
import com.notification.saver.model.Backup
import com.notification.saver.service.MyApplication
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase
import com.notification.saver.ui.HomeActivity

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BackupDetailFragment : Fragment() {
    private var ivBackUp: ImageView? = null
    private var backUpVideo: PlayerView? = null
    private var fullscreenContent: View? = null
    /**
     * Set from the arguments and read by both loaders; the save flow writes its downloadPath
     * before the record is updated.
     */
    var backup: Backup? = null
    /**
     * Built from the application context when the fragment is constructed, so it does not depend
     * on the fragment being attached.
     */
    internal var dbRepository = DbRepository(DbRoomDatabase.getDatabase(MyApplication.applicationContext()).dbDao())
    /**
     * Set to true once a backup argument arrives; nothing else in this class reads it.
     */
    private var visible: Boolean = false

    /**
     * Created only for video and audio backups; for images it stays null, so the release in
     * onDestroyView does nothing.
     */
    private var simpleExoPlayer: SimpleExoPlayer? = null

    internal var saveGalleryButton: CircularProgressButton? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as? HomeActivity)?.showNavView(false)

        return inflater.inflate(R.layout.fragment_backup_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // When there are no arguments or the backup is null, no views are looked up and the
            // layout stays as inflated.
            val backup = BackupDetailFragmentArgs.fromBundle(it).backup
            if (backup != null) {
                this.backup = backup

                visible = true

                saveGalleryButton = view.findViewById(R.id.btn_save_gallery)

                fullscreenContent = view.findViewById(R.id.fullscreen_content)

                ivBackUp = view.findViewById(R.id.iv_back_up)
                backUpVideo = view.findViewById(R.id.vv_back_up)

                // A null type maps to BOS; any type other than image, video or audio leaves the
                // views as inflated and the button with no listener.
                when (BackupType.GetType(this.backup?.type ?: BackupType.BOS.value)) {
                    BackupType.IMAGE -> loadImageview()
                    BackupType.VIDEO -> loadVideoView()
                    // Audio uses the same player view and setup as video.
                    BackupType.AUDIO -> loadVideoView()
                    else -> {
                    }
                }
            }
        }
    }

    private fun loadVideoView() {
        try {
            ivBackUp?.visibility = View.GONE
            backUpVideo?.visibility = View.VISIBLE
            // Built with the application context rather than the activity, and released in
            // onDestroyView.
            simpleExoPlayer = SimpleExoPlayer.Builder(MyApplication.applicationContext()).build()
            // If the fragment is detached, the app name falls back to an empty string.
            val userAgent = Util.getUserAgent(
                MyApplication.applicationContext(),
                activity?.resources?.getString(R.string.app_name) ?: ""
            )
            val videoDataSourceFactory: DataSource.Factory =
                DefaultDataSourceFactory(MyApplication.applicationContext(), userAgent)
            // The backup is played as a single progressive source from secretPath, which is parsed
            // as a Uri.
            val videoSource = ProgressiveMediaSource.Factory(videoDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(backup?.secretPath)))

            simpleExoPlayer?.addMediaSource(videoSource)
            // playWhenReady is never set here, so the media loads but waits for the user to start
            // it.
            simpleExoPlayer?.prepare()
            backUpVideo?.player = simpleExoPlayer
            backUpVideo?.requestFocus()
            backUpVideo?.setControllerVisibilityListener { }

            //check download path
            if (File(backup?.downloadPath ?: "").exists()) {
                saveGalleryButton?.text = activity?.getString(R.string.kaydedildi)
                saveGalleryButton?.setOnClickListener {
                    try {
                        Toast.makeText(context, "" + backup?.downloadPath, Toast.LENGTH_LONG).show()
                    } catch (except: Exception) {
                        Logger.e(Logger.TAG, except)
                    }
                }
            } else {
                saveGalleryButton?.setOnClickListener {
                    // The copy and everything after it run inside the callback given to
                    // startAnimation.
                    saveGalleryButton?.startAnimation {
                        val downloadFile =
                            FileUtility.createDownloadFile("Images", backup?.name ?: "")
                        // Copied as a stream, so a large video is never held in memory whole.
                        File(backup?.secretPath).copyTo(downloadFile, true)

                        // Also runs when the fragment has been detached since the tap;
                        // downloadPath is set inside this coroutine, so the record changes after
                        // the file is written, and nothing waits for the update.
                        CoroutineScope(Dispatchers.IO).launch {
                            backup?.downloadPath = downloadFile.path
                            dbRepository.updateBackup(backup)
                        }
                        // Called right after the copy, without waiting for the database update
                        // started above.
                        FileUtility.insertGallery(activity, downloadFile)

                        // Timing: the done animation appears 3000 ms after the copy, and the
                        // revert follows 800 ms later, so the button is disabled about 3.8 s after
                        // the copy.
                        val handler = Handler()
                        handler.postDelayed({
                            // If the activity is gone by then, the drawable is null, no done or
                            // revert animation runs, and the button is left as it was.
                            activity?.resources?.getDrawable(R.drawable.ic_done_white_48dp)
                                ?.let { drawable ->
                                    saveGalleryButton?.doneLoadingAnimation(
                                        ContextCompat.getColor(requireContext(), R.color.icon_color),
                                        drawable.toBitmap()
                                    )
                                    Handler().postDelayed({
                                        saveGalleryButton?.revertAnimation {
                                            saveGalleryButton?.text =
                                                activity?.getString(R.string.kaydedildi)
                                            // Disabling the button after the save stops a second
                                            // tap from copying the file again.
                                            saveGalleryButton?.isClickable = false
                                            saveGalleryButton?.isEnabled = false
                                        }
                                    }, 800)
                                }
                        }, 3000)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception during player setup is only logged; views and listeners set before it
            // stay in place.
            Logger.e(Logger.TAG, e)
        }
    }


    private fun loadImageview() {
        ivBackUp?.visibility = View.VISIBLE
        backUpVideo?.visibility = View.GONE
        activity?.apply {
            applicationContext?.apply {
                ivBackUp?.let {
                    // Glide is given the application context, so this load follows the
                    // application's lifecycle rather than the fragment's.
                    Glide.with(this).load(File(backup?.secretPath ?: "")).into(it)
                }
            }
        }

        if (File(backup?.downloadPath ?: "").exists()) {
            saveGalleryButton?.text = activity?.getString(R.string.kaydedildi)
            saveGalleryButton?.setOnClickListener {
                try {
                    Toast.makeText(context, "" + backup?.downloadPath, Toast.LENGTH_LONG).show()
                } catch (except: Exception) {
                    Logger.e(Logger.TAG, except)
                }
            }
        } else {
            saveGalleryButton?.setOnClickListener {
                saveGalleryButton?.startAnimation {
                    val downloadFile = FileUtility.createDownloadFile("Images", backup?.name ?: "")
                    // Unlike the video path, the image is read fully into memory as bytes before
                    // it is written.
                    val bytes = FileUtility.getImageBytes(File(backup?.secretPath))
                    // When getImageBytes returns null nothing is written, yet the path is still
                    // recorded and the gallery insert still runs.
                    if (bytes != null) FileUtility.saveFile(downloadFile, bytes)

                    CoroutineScope(Dispatchers.IO).launch {
                        backup?.downloadPath = downloadFile.path
                        dbRepository.updateBackup(backup)
                    }
                    FileUtility.insertGallery(activity, downloadFile)

                    val handler = Handler()
                    handler.postDelayed({
                        activity?.resources?.getDrawable(R.drawable.ic_done_white_48dp)
                            ?.let { drawable ->
                                saveGalleryButton?.doneLoadingAnimation(
                                    ContextCompat.getColor(requireContext(), R.color.icon_color),
                                    drawable.toBitmap()
                                )
                                Handler().postDelayed({
                                    saveGalleryButton?.revertAnimation {
                                        saveGalleryButton?.text = activity?.getString(R.string.kaydedildi)
                                        saveGalleryButton?.isClickable = false
                                        saveGalleryButton?.isEnabled = false
                                    }
                                }, 800)
                            }
                    }, 3000)
                }
            }
        }
    }

    override fun onDestroyView() {
        // The player view is paused before the player it shows is released.
        backUpVideo?.onPause()
        simpleExoPlayer?.release()
        super.onDestroyView()
    }
}
