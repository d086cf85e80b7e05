/*
 * Shows the media saved around a notification as a horizontal carousel inside a transparent
 * dialog, one snapping page per item. onCreateView reads the message and date arguments and
 * classifies the message with MediaCharacterType. Images go to checkAndShowImage; video, GIF and
 * audio go to checkAndShowMobileMedia. Both query the backup table for that date and type on an IO
 * coroutine, then on the main thread either show a warning that dismisses the dialog or pass the
 * rows to fetchBackupImages or fetchBackupVideos. Each bound playable file gets its own ExoPlayer,
 * kept in simpleExoPlayerList, which onPause pauses and onDestroyView releases.
 */
package com.notification.saver.ui.bildirimler.bildirimdetay

import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.notification.saver.R
import com.notification.saver.common.Logger
import com.notification.saver.common.Utility
import com.notification.saver.databinding.DialogFragmentMediaBinding
import com.notification.saver.databinding.ImageItemBinding
import com.notification.saver.databinding.VideoItemBinding
import com.notification.saver.enums.BackupType
import com.notification.saver.enums.MediaCharacterType
import com.notification.saver.generic.GenericRecyclerviewAdapter
import com.notification.saver.model.Backup
import com.notification.saver.service.MyApplication
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MediaDialog : DialogFragment() {

    /**
     * Inflated in onCreateView; every use goes through a safe call, so a step runs only while it
     * is set.
     */
    private var binding: DialogFragmentMediaBinding? = null
    /**
     * Index matches adapter position, with null where no player was built. It is created fresh by
     * each fetchBackupVideos call and stays null for images, so the lifecycle loops below then do
     * nothing.
     */
    var simpleExoPlayerList: MutableList<SimpleExoPlayer?>? = null

    /**
     * Both come from the navigation arguments. date is passed straight to the repository as its
     * range key.
     */
    private var message: String? = ""
    private var date: String? = ""

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogFragmentMediaBinding.inflate(inflater)

        // With no arguments, message stays null and the classification below falls back to an
        // empty string.
        message = arguments?.let { MediaDialogArgs.fromBundle(it).message }
        date = arguments?.let { MediaDialogArgs.fromBundle(it).date }

        // GIFs are looked up as VIDEO backups and played like videos. Any other type leaves the
        // carousel without an adapter.
        when (MediaCharacterType.GetType(message ?: "")) {
            MediaCharacterType.IMAGE -> {
                checkAndShowImage()
            }
            MediaCharacterType.VIDEO ->{
                checkAndShowMobileMedia(BackupType.VIDEO)
            }
            MediaCharacterType.AUDIO ->{
                checkAndShowMobileMedia(BackupType.AUDIO)
            }
            MediaCharacterType.GIF -> {
                checkAndShowMobileMedia(BackupType.VIDEO)
            }
            else -> {}
        }

        // Transparent window background, so only the layout's own shapes are drawn.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return binding?.root
    }

    private fun checkAndShowImage(){
        try {
            // Square frame sized from the screen width minus 100. For example, a width of 1080
            // gives a 980 by 980 frame.
            val width = Utility.getScreenWidth(context)-100
            binding?.notificationFrameImage?.layoutParams?.width = width
            binding?.notificationFrameImage?.layoutParams?.height = width
            binding?.notificationFrameImage?.visibility = View.VISIBLE

            // The database read runs on IO. The result is handled on Main because views and
            // dialogs may only be touched there.
            CoroutineScope(Dispatchers.IO).launch {
                var items = DbRoomDatabase.getDatabase(MyApplication.applicationContext()).dbDao()?.let {
                    val repository = DbRepository(it)
                    repository.getBackupsByTypeAndDateRange(date, BackupType.IMAGE)
                }
                withContext(Dispatchers.Main) {
                    // Elvis binds tighter than ==, so this reads (size ?: 0) == 0. A missing DAO
                    // (null items) and an empty result both lead to the warning.
                    if (items?.size ?: 0 == 0) {
                        // If the fragment is no longer attached, context is null and nothing is
                        // shown.
                        context?.let { context ->
                            val dialog: AlertDialog = MaterialAlertDialogBuilder(context)
                                    .setTitle(context.resources.getString(R.string.uyari))
                                    .setMessage("Üzgünüz :(\nDosyayı yakalayamadık.\nBu hataya sebep olabilecek bazı durumlar:\n·WhatsApp otomatik indirmeniz kapalı olabilir. \n·Gönderici medyayı internetiniz kapalıyken göndermiş olabilir.")
                                    .setPositiveButton(context.resources.getString(R.string.tamam)) { _, _ ->
                                        dismiss()
                                    }
                                    .setCancelable(false)
                                    .show()
                            // The message TextView exists only after show(), so its size can be
                            // overridden only at this point, in pixels from the dimension
                            // resource.
                            dialog.window?.findViewById<TextView>(android.R.id.message)?.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    resources.getDimension(R.dimen.alert_dialog_text_size_14))

                        }
                    } else {
                        // items is non-null and non-empty on this branch.
                        fetchBackupImages(items)
                    }
                }
            }
        }catch (ex:Exception){
            // This catch covers only the synchronous setup. Exceptions thrown inside the launched
            // coroutine are not caught here.
            Logger.e(Logger.TAG, ex)
        }

    }

    /**
     * Same flow as checkAndShowImage, but the frame is not made visible. backupType selects both
     * the query and, later, the audio or video player view.
     */
    private fun checkAndShowMobileMedia(backupType: BackupType){
        try {
            val width = Utility.getScreenWidth(context)-100
            binding?.notificationFrameImage?.layoutParams?.width = width
            binding?.notificationFrameImage?.layoutParams?.height = width

            CoroutineScope(Dispatchers.IO).launch {
                var items = DbRoomDatabase.getDatabase(MyApplication.applicationContext()).dbDao()?.let {
                    val repository = DbRepository(it)
                    repository.getBackupsByTypeAndDateRange(date, backupType)
                }
                withContext(Dispatchers.Main) {
                    if (items?.size ?: 0 == 0) {
                        context?.let { context ->
                            val dialog: AlertDialog = MaterialAlertDialogBuilder(context)
                                    .setTitle(context.resources.getString(R.string.uyari))
                                    .setMessage("Üzgünüz :(\nDosyayı yakalayamadık.\nBu hataya sebep olabilecek bazı durumlar:\n·WhatsApp otomatik indirmeniz kapalı olabilir. \n·Gönderici medyayı internetiniz kapalıyken göndermiş olabilir.")
                                    .setPositiveButton(context.resources.getString(R.string.tamam)) { _, _ ->
                                        dismiss()
                                    }
                                    .setCancelable(false)
                                    .show()
                            dialog.window?.findViewById<TextView>(android.R.id.message)?.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    resources.getDimension(R.dimen.alert_dialog_text_size_14))
                        }
                    } else {
                        fetchBackupVideos(items, backupType)
                    }
                }
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Tries sourcePath, then downloadPath, then secretPath. If none exists it still returns the
     * last File, so callers may get a file that does not exist. It returns null only if
     * constructing a File throws.
     */
    private fun getBackupFile(backup: Backup?): File? {
        try {
            var file = File(backup?.sourcePath ?: "")
            if (!file.exists())
                file = File(backup?.downloadPath ?: "")
            if (!file.exists())
                file = File(backup?.secretPath ?: "")
            return file
        }catch (ex:Exception){
            ex.printStackTrace()
        }
        return null
    }

    fun fetchBackupImages(backupList:List<Backup>?){
        // Keeps the first row for each sourcePath, so duplicate captures of one file become one
        // page.
        val backups = backupList?.distinctBy { it.sourcePath }
        val fileList = mutableListOf<File>()
        backups?.forEach {
            val file = getBackupFile(it)
            file?.let {
                fileList.add(file)
            }
        }
        // The adapter receives a copy of the list, so later changes to fileList do not reach it.
        val imageAdapter = GenericRecyclerviewAdapter<File>(fileList.toList())
        imageAdapter.setmLayout(R.layout.image_item)
            .setAdapterListener { itemBinding: ImageItemBinding, item: File, _: Int ->
                val imageView = itemBinding.notificationImage
                // Glide loads by File and uses the application context rather than the fragment.
                Glide.with(MyApplication.applicationContext())
                    .load(item)
                    .into(imageView)
            }

        // With more than one item, shrink each page so the next one peeks in
        binding?.rvImages?.layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            // checkLayoutParams is called for each child's params, so this sets the child's width
            // to 75% of the RecyclerView width. For example, 980 becomes 735. Returning true
            // accepts the params.
            override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
                if (fileList.count() != 1)
                    lp.width = (width * 0.75).toInt()
                return true
            }
        }

        // PagerSnapHelper settles on one page per fling.
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(binding?.rvImages)
        binding?.rvImages?.adapter = imageAdapter
    }

    fun fetchBackupVideos(backupList:List<Backup>?, backupType: BackupType){
        // Replaces any earlier list. Indices from this point refer to this adapter's positions.
        simpleExoPlayerList = mutableListOf()
        val backups = backupList?.distinctBy { it.sourcePath }
        val fileList = mutableListOf<File>()
        backups?.forEach {
            val file = getBackupFile(it)
            file?.let {
                fileList.add(file)
            }
        }
        val videoAdapter = GenericRecyclerviewAdapter<File>(fileList.toList())
        videoAdapter.setmLayout(R.layout.video_item)
            .setAdapterListener { itemBinding: VideoItemBinding, item: File, i: Int ->
                if (item.exists()) {
                    val exoPlayer = SimpleExoPlayer.Builder(MyApplication.applicationContext()).build()
                    // The user agent is built from the app name, or an empty name if the context
                    // is unavailable.
                    val userAgent = Util.getUserAgent(MyApplication.applicationContext(), MyApplication.applicationContext()?.resources?.getString(R.string.app_name) ?: "")
                    val dataSourceFactory = DefaultDataSourceFactory(MyApplication.applicationContext(), userAgent)
                    val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(item.path ?: "")))
                    exoPlayer.addMediaSource(mediaSource)
                    // prepare begins loading the source, but playWhenReady is not set here, so
                    // playback waits for the user.
                    exoPlayer.prepare()

                    if (BackupType.AUDIO == backupType){
                        val playerView = itemBinding.notificationMobileAudio
                        playerView.visibility = View.VISIBLE
                        // Attaching is deferred to a later message-loop turn, after the visibility
                        // change has been posted.
                        playerView.post {
                            itemBinding.notificationMobileAudio.player = exoPlayer
                            itemBinding.notificationMobileAudio.requestFocus()
                        }
                    }else{
                        // The video height is the screen width minus 300. For example, 1080 gives
                        // 780.
                        val height = Utility.getScreenWidth(context)-300
                        itemBinding.notificationMobileVideo.layoutParams?.height = height
                        itemBinding.notificationMobileVideo.player = exoPlayer
                        itemBinding.notificationMobileVideo.requestFocus()
                        itemBinding.notificationMobileVideo.visibility = View.VISIBLE
                    }

                    // Only one player may play at a time
                    exoPlayer.addListener(object: Player.Listener{
                        // i is the position captured at bind time. When this player starts, every
                        // player at another index is paused, and null slots are skipped.
                        override fun onIsPlayingChanged(isPlaying: Boolean) {
                            if(isPlaying){
                                simpleExoPlayerList?.forEachIndexed { index, simpleExoPlayer ->
                                    if (i!=index)
                                        simpleExoPlayer?.pause()
                                }
                            }
                            super.onIsPlayingChanged(isPlaying)
                        }
                    })

                    // Keeps list index equal to adapter position: a position whose file is missing
                    // holds null, and a rebound position releases and replaces its earlier player.
                    while ((simpleExoPlayerList?.size ?: i) < i) simpleExoPlayerList?.add(null)
                    // A rebound position first releases the player it held before, so the old
                    // decoder is freed before it is replaced.
                    simpleExoPlayerList?.getOrNull(i)?.release()
                    // Example: the list has size 1 and i is 3. The loop above pads it to size 3,
                    // so i equals the size and the player is appended at index 3.
                    if (i >= (simpleExoPlayerList?.size ?: 0))
                        simpleExoPlayerList?.add(i, exoPlayer)
                    else
                        simpleExoPlayerList?.set(i, exoPlayer)
                }
            }

        // With more than one item, shrink each page so the next one peeks in
        binding?.rvImages?.layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
                if (fileList.count() != 1)
                    // Same width trick as the image carousel, but 85%. For example, 980 becomes
                    // 833.
                    lp.width = (width * 0.85).toInt()
                return true
            }
        }
        // addItemDecoration adds a decoration rather than replacing one, so calling this again
        // stacks spacing.
        binding?.rvImages?.addItemDecoration(DefaultItemDecorator(30,10))

        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(binding?.rvImages)
        binding?.rvImages?.adapter = videoAdapter
    }

    override fun onPause() {
        // Pausing every player when the dialog leaves the foreground stops audio from continuing
        // behind it.
        simpleExoPlayerList?.forEach {
            it?.pause()
        }
        super.onPause()
    }

    /**
     * Releases the players with the view they play in.
     */
    override fun onDestroyView() {
        // Each non-null player is released before the view goes away. The list itself keeps the
        // released instances.
        simpleExoPlayerList?.forEach {
            it?.release()
        }
        super.onDestroyView()
    }
}
