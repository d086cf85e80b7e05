/*
 * Shows a RecyclerView list that mixes Backup records with native ads, and picks one of four row
 * layouts from each item's class and Backup type. onBindViewHolder hands binding to a coroutine on
 * the main thread. Each row holder then fills its views from the Backup at its current adapter
 * position, and a tap on the row's detail icon goes to selectListener. Audio and video rows each
 * build a player and keep it in simpleExoPlayerList, which onViewRecycled and onPause read from
 * later. The save button copies the backup's secretPath file into a download folder, stores the
 * new path through dbRepository, adds the file to the gallery and plays a done animation, while
 * getFilter narrows appFilterList by file name and appList keeps the full list.
 */
package com.notification.saver.ui.backup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.RecyclerView
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.nativead.NativeAd
import com.notification.saver.R
import com.notification.saver.common.FileUtility
import com.notification.saver.common.Logger
import com.notification.saver.common.Utility
import com.notification.saver.common.Utility.Companion.populateNativeAdView
import com.notification.saver.enums.BackupType
import com.notification.saver.model.Backup
import com.notification.saver.service.MyApplication
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase
import com.notification.saver.viewholder.UnifiedNativeAdViewHolder
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * appList is the full, unfiltered source. getItemViewType casts any item that is not a NativeAd to
 * Backup, so the list is expected to hold only these two kinds.
 */
class BackupListAdapter(val appList: List<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder. Code 0 is the
     * plain row for any Backup whose type is neither video nor audio.
     */
    private var MENU_ITEM_VIEW_TYPE =0
    private val UNIFIED_NATIVE_AD_VIEW_TYPE =1
    private val MENU_ITEM_VIDEO_VIEW_TYPE = 2
    private val MENU_ITEM_AUDIO_VIEW_TYPE = 3
    /**
     * Holds the players created by audio and video rows. A row removes its old player from here
     * when it rebinds or is recycled, and onPause goes over all players that remain.
     */
    var simpleExoPlayerList: MutableList<SimpleExoPlayer> = mutableListOf()
    /**
     * Supplies strings, drawables and the folder-view start to the row holders. While it is null,
     * the safe calls skip these steps, and a save leaves downloadPath neither set nor stored.
     */
    var activity: Activity? = null
    /**
     * The list the RecyclerView actually shows. It starts as the same list as appList, and
     * publishResults replaces it after each filter run, so getItemCount and binding both read it.
     */
    var appFilterList = appList
    /**
     * Receives the Backup of a row whose detail icon is tapped. With no listener set, such taps do
     * nothing.
     */
    var selectListener: SelectListener? = null
    var dbRepository: DbRepository

    /**
     * The repository is built on the app-wide Room database, so it can be used before activity is
     * set.
     */
    init {
        val dao = DbRoomDatabase.getDatabase(MyApplication.applicationContext()).dbDao()
        dbRepository = DbRepository(dao)
    }

    /**
     * A NativeAd gets the ad type. For a Backup, its type value is compared with BackupType.VIDEO
     * and then AUDIO, and any other value falls back to the plain type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (appList[position] is NativeAd) {
            UNIFIED_NATIVE_AD_VIEW_TYPE
        } else if ((appFilterList[position] as Backup).type == BackupType.VIDEO.value) {
            MENU_ITEM_VIDEO_VIEW_TYPE
        } else if ((appFilterList[position] as Backup).type == BackupType.AUDIO.value) {
            MENU_ITEM_AUDIO_VIEW_TYPE
        } else
            MENU_ITEM_VIEW_TYPE

    }

    /**
     * Inflates the layout for the view type and wraps it in the matching holder. The final else
     * repeats the plain case, so an unknown code still gets a ModelViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        if (viewType == UNIFIED_NATIVE_AD_VIEW_TYPE) {
            val unifiedNativeLayoutView = LayoutInflater.from(parent.context)
                .inflate(R.layout.ad_video_unified, parent, false)

            holder = UnifiedNativeAdViewHolder(unifiedNativeLayoutView)
        } else if (viewType == MENU_ITEM_VIEW_TYPE) {
            val v1 = LayoutInflater.from(parent.context).inflate(R.layout.backup_item, parent, false)
            holder = ModelViewHolder(v1)
        } else if (viewType == MENU_ITEM_AUDIO_VIEW_TYPE) {
            val v1 =
                LayoutInflater.from(parent.context).inflate(R.layout.backup_audio_item, parent, false)
            holder = AudioViewHolder(v1)
        } else if (viewType == MENU_ITEM_VIDEO_VIEW_TYPE) {
            val v1 =
                LayoutInflater.from(parent.context).inflate(R.layout.backup_video_item, parent, false)
            holder = VideoViewHolder(v1)
        } else {
            val v1 = LayoutInflater.from(parent.context).inflate(R.layout.backup_item, parent, false)
            holder = ModelViewHolder(v1)
        }

        return holder
    }

    /**
     * Implemented by the host and assigned to selectListener to learn which backup's detail icon
     * was tapped.
     */
    interface SelectListener {
        fun onClick(backup: Backup)
    }

    /**
     * Counts the filtered list, so after a search only the matching rows are laid out.
     */
    override fun getItemCount(): Int {
        return appFilterList.size
    }

    /**
     * The binding coroutine runs on the main thread only after this method returns. Each branch
     * therefore reads holder.adapterPosition at that moment instead of the position argument.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                if (holder is ModelViewHolder) {
                    try {

                        // getOrNull with as? turns a stale position or an ad into a null item, and
                        // bindItems carries that null through its safe calls.
                        holder.bindItems(
                            appFilterList.getOrNull(holder.adapterPosition) as? Backup,
                            activity,
                            dbRepository
                        )
                        holder.iv_detail.setOnClickListener { view ->
                            selectListener?.let { listener ->
                                val item = appFilterList.getOrNull(holder.adapterPosition)
                                // A tap while the row has no position (-1) is ignored.
                                listener.onClick(item as? Backup ?: return@let)
                            }
                        }
                    } catch (e: Exception) {
                        Logger.e(Logger.TAG,e)

                        e.printStackTrace()
                    }
                }
                if (holder is AudioViewHolder) {
                    try {

                        // This branch indexes directly, so a position of -1 throws, and the catch
                        // below logs it without binding the row.
                        holder.bindItems(
                            appFilterList[holder.adapterPosition] as? Backup,
                            activity,
                            dbRepository, simpleExoPlayerList
                        )
                        holder.iv_detail.setOnClickListener { view ->
                            selectListener?.let { listener ->
                                val item = appFilterList.getOrNull(holder.adapterPosition)
                                listener.onClick(item as? Backup ?: return@let)
                            }
                        }
                    } catch (e: Exception) {
                        Logger.e(Logger.TAG,e)

                        e.printStackTrace()
                    }
                }
                // No try is needed around the bind itself, because VideoViewHolder.bindItems
                // catches and logs its own exceptions.
                if (holder is VideoViewHolder) {
                    holder.bindItems(
                        appFilterList.getOrNull(holder.adapterPosition) as? Backup,
                        activity,
                        dbRepository, simpleExoPlayerList
                    )
                    holder.iv_detail.setOnClickListener { view ->
                        selectListener?.let { listener ->
                            val item = appFilterList.getOrNull(
                                holder.adapterPosition
                            )
                            listener.onClick(item as? Backup ?: return@let)

                        }
                    }
                }

                // Ad rows take the NativeAd at the current position. A null from a stale position
                // is passed on to populateNativeAdView as it is, and any exception is only logged.
                if (holder is UnifiedNativeAdViewHolder) {
                    try {
                        val nativeAd =
                            appFilterList.getOrNull(holder.adapterPosition) as? NativeAd
                        populateNativeAdView(nativeAd, holder.adView)
                    } catch (ex: Exception) {
                        Logger.e(Logger.TAG,ex)
                    }
                }
            }
        }
    }

    /**
     * Builds a new Filter on each call. The Filter reads appList, so successive searches always
     * start from the full list and never narrow an earlier result.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Android runs performFiltering on a worker thread, so the shown appFilterList is only
             * replaced in publishResults, on the main thread.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val searchString = constraint.toString()
                val shown: List<Any>
                // An empty query, for example a cleared search field, restores appList unchanged,
                // ads included.
                if (searchString.isEmpty()) {
                    shown = appList
                } else {
                    val filteredList = ArrayList<Any>()
                    // Backup items match on their file name, ignoring case; NativeAd items are
                    // dropped. For example, "vid" matches "VID-20240101-WA0002.mp4".
                    for (item in appList) {
                        if (item is Backup) {
                            val fileName = item.name.toString().lowercase(Locale.ROOT)
                            val query = searchString.lowercase(Locale.ROOT)
                            if (fileName.contains(query)) {
                                filteredList.add(item)
                            }
                        }
                    }

                    // When nothing matches, an empty list is shown, so the RecyclerView draws no
                    // rows.
                    shown = if (filteredList.isEmpty()) ArrayList() else filteredList
                }

                val filterResults = FilterResults()
                filterResults.values = shown
                return filterResults
            }

            /**
             * Swaps in the list made by performFiltering and redraws every row, which also
             * recomputes each row's view type.
             */
            override fun publishResults(p0: CharSequence?, p1: FilterResults?) {
                appFilterList = p1?.values as MutableList<Any>
                notifyDataSetChanged()
            }

        }
    }

    /**
     * Called by the host when it pauses. It goes over each player tracked in simpleExoPlayerList
     * and leaves the list itself in place.
     */
    fun onPause() {
        simpleExoPlayerList?.let { list ->
            for (i in list) {
                i?.let {
                    it.release()
                }
                i?.let { i.pause() }
            }
        }

    }

    /**
     * Releases the player of this holder's own row, whatever its adapter position is now.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Rows without a vv_back_up view, or whose PlayerView holds no player, are skipped.
        // Otherwise the player is released and dropped from the list so that onPause does not
        // reach it again.
        if (simpleExoPlayerList != null) {
            holder.itemView.findViewById<PlayerView?>(R.id.vv_back_up)?.player?.let { it.release(); simpleExoPlayerList.remove(it) }
        }
        super.onViewRecycled(holder)

    }

    /**
     * Row for image backups and any other non-audio, non-video type. It shows a thumbnail through
     * Glide and a save button.
     */
    class ModelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFileName: TextView = view.findViewById(R.id.tv_file_name)
        val tvFileDate: TextView = view.findViewById(R.id.tv_file_date)
        val iv_back_up: ImageView = view.findViewById(R.id.iv_back_up)
        val btn_id: CircularProgressButton = view.findViewById(R.id.btn_id)
        val iv_detail: ImageView = view.findViewById(R.id.iv_detail)
        /**
         * Fills the row from item and wires the save button. Any exception is logged and can leave
         * the row only partly filled.
         */
        fun bindItems(item: Backup?, activity: Activity?, dbRepository: DbRepository?) {
            try {

                // Shows the name up to its first dot: "IMG-0001.jpg" gives "IMG-0001", and
                // "a.b.jpg" gives only "a".
                tvFileName.text = item?.name?.split(".")?.getOrNull(0)
                // The stored date is parsed to a Long and formatted as day, month, then hours,
                // minutes and seconds.
                tvFileDate.text = Utility.getDate(item?.date?.toLong(), "dd MM HH:mm:ss")

                // The thumbnail is read from the backup's secretPath. It is loaded with the
                // application context, so the Glide request follows the application's lifecycle
                // rather than the activity's.
                activity?.applicationContext?.let { Glide.with(it).load(File(item?.secretPath?:"")).into(iv_back_up) }

                // If the file at downloadPath still exists, the row counts as saved, and its
                // button opens the save folder instead of copying again.
                if (File(item?.downloadPath?:"").exists()){
                    btn_id.text = activity?.getString(R.string.kaydedildi)
                    btn_id.setOnClickListener { view ->
                        try {
                            // Builds a Uri for the external storage folder that saves go to and
                            // sends a view intent with the "resource/folder" type. If no app
                            // handles it, the exception is logged.
                            val selectedUri = Uri.parse(
                                Environment.getExternalStorageDirectory()
                                    .toString() + "/BildirimKaydedici/")

                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.setDataAndType(
                                selectedUri,
                                "resource/folder"
                            )
                            activity?.startActivity(intent)
                        } catch (e: Exception) {
                            Logger.e(Logger.TAG,e)

                            e.printStackTrace()
                        }
                    }
                }else{
                    // Not saved yet: a tap starts the button's progress animation, and the copy
                    // runs in its callback.
                    btn_id.setOnClickListener { view ->
                        btn_id?.startAnimation {
                            // The target file is created under the "Images" folder with the
                            // backup's full name.
                            val file =
                                FileUtility.createDownloadFile("Images", item?.name ?: "")
                            val byteArray =
                                FileUtility.getImageBytes(File(item?.secretPath ?: ""))
                            // If the bytes cannot be read, nothing is written, but the database
                            // update, the gallery insert and the animation still run.
                            byteArray?.let { bytes -> FileUtility.saveFile(file, bytes) }

                            activity?.let {
                                // The new path is stored through the repository on the IO
                                // dispatcher, which keeps the database write off the main thread.
                                CoroutineScope(Dispatchers.IO).launch {
                                    item?.downloadPath = file.path
                                    dbRepository?.updateBackup(item)
                                }
                            }



                            // The gallery insert is called right away, so it can run before the
                            // database update has finished.
                            FileUtility.insertGallery(activity, file)
                            val handler = Handler()
                            // After 3000 ms the button shows the done icon in icon_color. 800 ms
                            // later it reverts to the saved label and is disabled, so this row
                            // cannot start a second copy.
                            handler.postDelayed({

                                activity?.resources?.getDrawable(R.drawable.ic_done_white_48dp)
                                    ?.toBitmap()?.let {
                                        btn_id?.doneLoadingAnimation(ContextCompat.getColor(btn_id.context, R.color.icon_color), it)
                                        Handler().postDelayed({
                                            btn_id?.revertAnimation {
                                                btn_id.text = activity?.getString(R.string.kaydedildi)
                                                btn_id.isClickable = false
                                                btn_id.isEnabled = false

                                            }
                                        }, 800)
                                    }



                            }, 3000)


                        }
                    }

                }

            } catch (ex: Exception) {
                Logger.e(Logger.TAG,ex)
            }
        }
    }


    /**
     * Row for audio backups, with an inline player over the backup's secretPath and a save button.
     */
    class AudioViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFileName: TextView = view.findViewById(R.id.tv_file_name)
        val tvFileDate: TextView = view.findViewById(R.id.tv_file_date)
        val btn_id: CircularProgressButton = view.findViewById(R.id.btn_id)
        val playerView: PlayerView = view.findViewById(R.id.vv_back_up)
        val iv_detail: ImageView = view.findViewById(R.id.iv_detail)
        /**
         * Builds and prepares the new player before swapping it into playerView, then wires the
         * save button, and only then records the player in the shared list.
         */
        fun bindItems(
            item: Backup?,
            activity: Activity?,
            dbRepository: DbRepository?,
            simpleExoPlayerList: MutableList<SimpleExoPlayer>?
        ) {
            try {

                tvFileName.text = item?.name?.split(".")?.getOrNull(0)
                tvFileDate.text = Utility.getDate(item?.date?.toLong(), "dd MM HH:mm:ss")
                // A new player is built on every bind; the row's earlier one is released below.
                val exoPlayer = SimpleExoPlayer.Builder(MyApplication.applicationContext()).build()
                // The user agent is made from the app name taken from activity's resources and is
                // passed to the data source factory.
                val userAgent = Util.getUserAgent(
                    MyApplication.applicationContext(),
                    activity?.resources?.getString(R.string.app_name) ?: ""
                )
                val dataSourceFactory =
                    DefaultDataSourceFactory(MyApplication.applicationContext(), userAgent)
                // Points a progressive media source at the Uri parsed from secretPath, and the
                // player is prepared with it before it is attached.
                val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(item?.secretPath ?: "")))
                mediaSource?.let { exoPlayer.addMediaSource(it) }
                exoPlayer.prepare()
                // The previous player is released and taken out of the list before the new one is
                // attached, so a rebound row keeps one live player.
                playerView.player?.let { it.release(); simpleExoPlayerList?.remove(it) }
                playerView.player = exoPlayer
                playerView.requestFocus()
                // Setting this empty listener replaces any visibility listener the PlayerView held
                // before.
                playerView.setControllerVisibilityListener(PlayerControlView.VisibilityListener { })

                // A saved audio row only disables the button, while an image row opens the folder
                // instead.
                if (File(item?.downloadPath?:"").exists()){
                    btn_id.text = activity?.getString(R.string.kaydedildi)
                    btn_id.isClickable = false
                    btn_id.isEnabled = false

                }else{
                    btn_id.setOnClickListener { view ->
                        btn_id?.startAnimation {
                            val file =
                                FileUtility.createDownloadFile("Audios", item?.name ?: "")
                            val byteArray =
                                FileUtility.getImageBytes(File(item?.secretPath ?: ""))
                            byteArray?.let { bytes -> FileUtility.saveFile(file, bytes) }


                            activity?.let {
                                // Here downloadPath is set on the calling thread before the IO
                                // write starts, so the item counts as saved at once.
                                item?.downloadPath = file.path
                                CoroutineScope(Dispatchers.IO).launch {
                                    dbRepository?.updateBackup(item)
                                }
                            }



                            FileUtility.insertGallery(activity, file)
                            val handler = Handler()
                            handler.postDelayed({

                                activity?.resources?.getDrawable(R.drawable.ic_done_white_48dp)
                                    ?.toBitmap()?.let {
                                        btn_id?.doneLoadingAnimation(ContextCompat.getColor(btn_id.context, R.color.icon_color), it)
                                        Handler().postDelayed({
                                            btn_id?.revertAnimation {
                                                btn_id.text = activity?.getString(R.string.kaydedildi)
                                                btn_id.isClickable = false
                                                btn_id.isEnabled = false
                                            }
                                        }, 800)
                                    }



                            }, 3000)


                        }
                    }

                }




                // Keep every row's player so it can be released later
                try {

                    // Reached only when no earlier step threw. The player is then tracked for
                    // onViewRecycled and onPause.
                    simpleExoPlayerList?.add(exoPlayer)


                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            } catch (ex: Exception) {
                Logger.e(Logger.TAG,ex)
            }

        }
    }

    /**
     * Row for video backups. The player is built before the labels are set.
     */
    class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val playerView: PlayerView = view.findViewById(R.id.vv_back_up)
        val btn_id: CircularProgressButton = view.findViewById(R.id.btn_id)
        val tvFileName: TextView = view.findViewById(R.id.tv_file_name)
        val tvFileDate: TextView = view.findViewById(R.id.tv_file_date)
        val iv_detail: ImageView = view.findViewById(R.id.iv_detail)
        /**
         * Follows the audio row's flow, but the file is copied directly instead of being read into
         * bytes, and the player is set up before the labels.
         */
        fun bindItems(
            item: Backup?,
            activity: Activity?,
            dbRepository: DbRepository?,
            simpleExoPlayerList: MutableList<SimpleExoPlayer>?
        ) {
            try {

                // A fresh player is built on every bind; the row's earlier one is released below.
                val exoPlayer = SimpleExoPlayer.Builder(MyApplication.applicationContext()).build()
                val userAgent = Util.getUserAgent(
                    MyApplication.applicationContext(),
                    activity?.resources?.getString(R.string.app_name) ?: ""
                )
                val dataSourceFactory =
                    DefaultDataSourceFactory(MyApplication.applicationContext(), userAgent)
           val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(item?.secretPath?:"")))

                exoPlayer.addMediaSource(mediaSource)
                exoPlayer.prepare()
                // As in the audio row, the old player is released and removed before the new one
                // takes its place.
                playerView.player?.let { it.release(); simpleExoPlayerList?.remove(it) }
                playerView.player = exoPlayer
                playerView.requestFocus()
                playerView.setControllerVisibilityListener(PlayerControlView.VisibilityListener { })
                tvFileName.text = item?.name?.split(".")?.getOrNull(0)
                tvFileDate.text = Utility.getDate(item?.date?.toLong(), "dd MM HH:mm:ss")
                // A saved video row only disables its button, as in the audio row.
                if (File(item?.downloadPath?:"").exists()){
                    btn_id.text = activity?.getString(R.string.kaydedildi)
                    btn_id.isClickable = false
                    btn_id.isEnabled = false

                }else{
                    btn_id.setOnClickListener { view ->
                        btn_id?.startAnimation {
                            val file =
                                FileUtility.createDownloadFile("Videos", item?.name ?: "")
                            // Copied as a stream, so a large video is never held in memory whole.
                            File(item?.secretPath ?: "").copyTo(file, true)

                            // Unlike the audio row, downloadPath is set inside the IO coroutine,
                            // together with the database write.
                            activity?.let {
                                CoroutineScope(Dispatchers.IO).launch {
                                    item?.downloadPath = file.path
                                    dbRepository?.updateBackup(item)
                                }
                            }



                            // Adds the copied video to the gallery without waiting for the
                            // database update.
                            FileUtility.insertGallery(activity, file)
                            val handler = Handler()
                            // Same timing as the other rows: 3000 ms until the done icon, then 800
                            // ms until the disabled saved label.
                            handler.postDelayed({

                                activity?.resources?.getDrawable(R.drawable.ic_done_white_48dp)
                                    ?.toBitmap()?.let {
                                        btn_id?.doneLoadingAnimation(ContextCompat.getColor(btn_id.context, R.color.icon_color), it)
                                        Handler().postDelayed({
                                            btn_id?.revertAnimation {
                                                btn_id.text = activity?.getString(R.string.kaydedildi)
                                                btn_id.isClickable = false
                                                btn_id.isEnabled = false
                                            }
                                        }, 800)
                                    }



                            }, 3000)


                        }
                    }

                }
                // Keep every row's player so it can be released later
                try {

                    // The new player is tracked only after every earlier step has succeeded, for
                    // later release by onViewRecycled or onPause.
                    simpleExoPlayerList?.add(exoPlayer)


                } catch (ex: Exception) {
                    ex.printStackTrace()
                }


            } catch (ex: Exception) {
                Logger.e(Logger.TAG,ex)
            }


        }
        private fun setUiFlags(activity: Activity?, fullscreen: Boolean) {
            val window: Window? = activity?.window
            var flags = if (fullscreen) getFullscreenUiFlags() else 0
            window?.decorView?.systemUiVisibility = flags

        }

        private fun getFullscreenUiFlags(): Int {
            return View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }
}
