/*
 * Records notifications from other apps as sender and message rows through DbRepository, and marks
 * stored rows as removed when a deletion is detected. onCreate puts the service in the foreground,
 * registers MediaStore observers that pass image and video changes to FileManager, and queues a
 * daily worker. Every posted notification goes through saveNotification, and so does a removed one
 * whose text is of MediaCharacterType.AUDIO. That method cleans the title and text on an IO
 * coroutine, drops unwanted ones, and hands the rest to sendData, which writes or updates the row,
 * broadcasts TIMEISUP and calls FileManager.onChangeAudio.
 */
package com.notification.saver.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import androidx.documentfile.provider.DocumentFile
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.notification.saver.R
import com.notification.saver.common.FileUtility
import com.notification.saver.common.Logger
import com.notification.saver.common.Utility
import com.notification.saver.enums.BackupType
import com.notification.saver.enums.MediaCharacterType
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.manager.Constants
import com.notification.saver.manager.FileManager
import com.notification.saver.manager.ManagerPanel
import com.notification.saver.manager.Packages
import com.notification.saver.receiver.Restarter
import com.notification.saver.service.wear.NotificationWear
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase
import com.notification.saver.ui.HomeActivity
import com.notification.saver.worker.DailyWorker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MyNotificationListener : NotificationListenerService() {

    /**
     * This is nullable, so every use goes through ?. with a fallback: the app check is skipped, a
     * duplicate check counts as false, and an insert yields -1.
     */
    private var dbRepository: DbRepository? = null
    /**
     * These are kept so onDestroy can unregister them, and they stay null when the media
     * preference is off.
     */
    private var imageObserver: ContentObserver? = null
    private var videoObserver: ContentObserver? = null
    private var audioObserver: ContentObserver? = null
    /**
     * With the KEEP policy, calling enqueue with this name on every onCreate leaves an existing
     * schedule in place rather than restarting its period.
     */
    val UniqueWorkName = "MyUniqueWorkName"

    /**
     * This runs at construction, before the service has a base context, which is why it takes the
     * context from MyApplication.applicationContext() and not from this.
     */
    init {
        dbRepository = DbRepository(
            DbRoomDatabase.getDatabase(MyApplication.applicationContext()).dbDao()
        )
    }

    override fun onCreate() {
        super.onCreate()
        Logger.i(Logger.TAG, "onCreate")

        // From Android O the foreground notification needs a channel, so the two paths differ;
        // both use the same channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startMyOwnForeground()
        else startMyForeground()

        observer()
        startWorkManager()
    }

    private fun observer() {

        val mContext = applicationContext
        val prefs = SharedPreferencesManager(mContext)
        // The default is true, so the observers are registered unless the preference has been set
        // to false.
        if (!prefs.getValueBoolean(SharedKey.MEDIARECEIVER, true)) return

        // Handler() with no looper binds to the current thread's looper; onCreate runs on the main
        // thread, so onChange is delivered there.
        val imaHandler = Handler()
        imageObserver = object : ContentObserver(imaHandler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                // Any change under the images collection, whatever the exact URI, is reported as
                // BackupType.IMAGE, and FileManager decides what to do with it.
                FileManager.getInstance(applicationContext).onChange(BackupType.IMAGE)
            }
        }

        val vidHandler = Handler()
        videoObserver = object : ContentObserver(vidHandler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                FileManager.getInstance(applicationContext).onChange(BackupType.VIDEO)
            }
        }

        imageObserver?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // notifyForDescendants is true, so inserts and edits of single items under the
                // collection URI also fire onChange.
                contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, it)
            } else {
                contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, it)
            }
        }

        videoObserver?.let {
            contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, it)
        }
    }

    /**
     * Walks two directory levels below the given tree looking for the voice-notes folder named in
     * the code, then inside it for the child named by the second literal, and returns the first
     * match; a null input or no match gives null.
     */
    private fun getVoiceNotesPath(DocumentFileData: DocumentFile?): DocumentFile? {
        if (DocumentFileData != null) {
            DocumentFileData.listFiles()?.forEach { file ->
                file.listFiles().forEach { files ->
                    if (files.name == "WhatsApp Voice Notes") {
                        files.listFiles().forEach { file ->
                            if (file.name == "202329") {
                                // forEach is inline, so this return leaves getVoiceNotesPath
                                // itself, not just the lambda.
                                return file
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        imageObserver?.let { contentResolver.unregisterContentObserver(it) }
        videoObserver?.let { contentResolver.unregisterContentObserver(it) }
        // The class is set explicitly, so the "restartservice" broadcast reaches only Restarter,
        // and it is sent after the observers are released.
        val broadcastIntent = Intent()
        broadcastIntent.action = "restartservice"
        broadcastIntent.setClass(this, Restarter::class.java)
        this.sendBroadcast(broadcastIntent)
    }

    private fun startWorkManager() {
        // One day is the repeat interval; WorkManager decides the exact run time within each
        // period.
        val simpleRequest = PeriodicWorkRequestBuilder<DailyWorker>(1, TimeUnit.DAYS).build()
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            UniqueWorkName, ExistingPeriodicWorkPolicy.KEEP, simpleRequest
        )
        Logger.i(Logger.TAG_WORKER, "MyApplication started")
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun startMyOwnForeground() {
        val NOTIFICATION_CHANNEL_ID = "example.permanence"
        val channelName = "Background Service"
        // IMPORTANCE_NONE keeps the channel silent and hidden, while the service still counts as
        // running in the foreground.
        val chan = NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(chan)

        val notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        notificationBuilder.setStyle(
            NotificationCompat.BigTextStyle().bigText(
                applicationContext.resources.getString(R.string.silinen_mesaj_ve_medya)
            )
        )
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon).color =
            applicationContext.resources.getColor(R.color.icon_color)

        // The small icon and color are set again in this chain; the later setter calls overwrite
        // the earlier ones with the same values.
        val notification = notificationBuilder.setOngoing(true)
            .setContentTitle(applicationContext.resources.getString(R.string.arkaplanda_calisiyor))
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setColor(applicationContext.resources.getColor(R.color.icon_color))
            .build()

        // This uses notification id 2, while the pre-O path uses 1; startForeground needs a
        // nonzero id.
        startForeground(2, notification)
    }

    private fun startMyForeground() {
        val NOTIFICATION_CHANNEL_ID = "example.permanence"
        val notificationIntent = Intent(applicationContext, HomeActivity::class.java)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // This path runs only below Android O, so the Android 12 rule that a PendingIntent must
        // declare its mutability never applies here.
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationText = applicationContext.resources.getString(R.string.silinen_mesaj_ve_medya)
        val style = NotificationCompat.BigTextStyle()
            .bigText(applicationContext.resources.getString(R.string.silinen_mesaj_ve_medya))

        val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setColor(applicationContext.resources.getColor(R.color.icon_color))
            .setContentTitle(applicationContext.resources.getString(R.string.arkaplanda_calisiyor))
            .setContentText(notificationText)
            .setStyle(style)
            .setContentIntent(pendingIntent)
            .build()

        startForeground(1, notification)
    }

    /**
     * Only removals whose text is of the audio media type are saved, with the delete flag set;
     * removals of any other type are just passed on to super.
     */
    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        Logger.i(Logger.TAG_LISTENER, "Message: onNotificationRemoved")
        val mesaj = getMessage(sbn)
        // A null message, which comes only from a null sbn, is checked as an empty string.
        val mediaType = MediaCharacterType.GetType(mesaj ?: "")

        if (mediaType == MediaCharacterType.AUDIO) {
            sbn?.let { saveNotification(it, true) }
        }
        super.onNotificationRemoved(sbn)
    }

    /**
     * This does no filtering itself; all filtering happens inside saveNotification.
     */
    override fun onNotificationPosted(sbn: StatusBarNotification) {
        saveNotification(sbn, false)
    }

    /**
     * Returns the trimmed text, falling back to the String-typed extra with "" as default, so it
     * gives empty rather than null when the text is missing; it returns null only for a null sbn.
     */
    fun getMessage(sbn: StatusBarNotification?): String? {
        if (sbn != null) {
            // The text is read as a CharSequence, so a styled text keeps its words. A missing key
            // yields null, and toString() then turns that null into the literal "null". That is why
            // "null" is tested next to empty, here and in saveNotification.
            var mesaj = (sbn.notification.extras.getCharSequence(Notification.EXTRA_TEXT) as CharSequence?).toString().trim()
            if (mesaj.isEmpty() || mesaj == "null") {
                mesaj = sbn.notification.extras.getString(Notification.EXTRA_TEXT, "").toString()
            }
            return mesaj
        }
        return null
    }

    private fun saveNotification(sbn: StatusBarNotification, _isdelete: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {

            // Only an explicit false stops processing; a null repository skips this check and the
            // notification goes on.
            dbRepository?.haveSelectAppByPackageName(sbn.packageName)?.let {
                if (!it) {
                    Logger.i(Logger.TAG, "Seçili uygulama değil")
                    return@launch
                }
            }


            // A group summary collects child notifications that are posted on their own, so
            // skipping it keeps the same messages from being stored twice.
            if ((sbn.notification.flags and Notification.FLAG_GROUP_SUMMARY) != 0) {
                Logger.i(Logger.TAG_LISTENER, "Message: FLAG_GROUP_SUMMARY")
                Logger.i(Logger.TAG_LISTENER, "Message: " + (sbn.notification.extras.getString(Notification.EXTRA_TEXT) as String?).toString().trim())
                Logger.i(Logger.TAG_LISTENER, "Kırıldı")
                return@launch
            }

            var mesaj: String? = (sbn.notification.extras.getCharSequence(Notification.EXTRA_TEXT) as CharSequence?).toString().trim()
            // Bundle.getString returns the default "" when the title is a non-String CharSequence,
            // so the check below reads it again through getCharSequence.
            var gonderen: String? = sbn.notification.extras.getString(Notification.EXTRA_TITLE, "").toString()
            // The raw String title is kept unchanged, so the person part can still be recovered
            // after the sender has been trimmed.
            val TITLE = sbn.notification.extras.getString(Notification.EXTRA_TITLE, "")?.toString()

            if (gonderen.isNullOrEmpty() || gonderen == "null") {
                if (sbn.notification.extras.containsKey(Notification.EXTRA_TITLE)) {
                    gonderen = (sbn.notification.extras.getCharSequence(Notification.EXTRA_TITLE) as CharSequence?).toString().trim()
                }
            }

            if (mesaj.isNullOrEmpty() || mesaj == "null") {
                mesaj = sbn.notification.extras.getString(Notification.EXTRA_TEXT, "").toString()
            }

            // For these two packages the title is cut at its first "(", so "Team (2 messages)"
            // becomes "Team".
            if (sbn.packageName == Packages.WHATSAPP.value || sbn.packageName == Packages.SKYPE.value) {
                gonderen = gonderen.orEmpty().split("(")[0].trim()
            }

            // The sender is split on ":", and only the first two parts are used: "Team: Member"
            // gives the sender "Team", and the message becomes "Member :\n" followed by the text.
            try {
                val array = gonderen.orEmpty().split(":")
                gonderen = array.getOrNull(0)?.trim()
                var person = array.getOrNull(1)?.trim()
                if (person.isNullOrEmpty()) {
                    // This fallback matters once trimming has removed the colon: "Team (2
                    // messages): Member" was cut to "Team" above, so "Member" is taken from TITLE
                    // instead.
                    person = TITLE?.split(":")?.getOrNull(1)?.trim()
                }

                if (!person.isNullOrEmpty()) {
                    mesaj = "$person :\n$mesaj"
                }
            } catch (e: Exception) {
                Logger.e(Logger.TAG, e)
            }

            gonderen = Utility.cleanTextContent(gonderen)
            mesaj = Utility.cleanTextContent(mesaj)

            // When ManagerPanel.ValuesControl rejects the cleaned pair, nothing is stored.
            if (!ManagerPanel.ValuesControl(gonderen, mesaj)) return@launch

            // WhatsApp filtreleme kontrolü
            if (ManagerPanel.FilterWhatsApp(applicationContext, sbn.packageName, gonderen)) {
                return@launch
            }

            // Duplicate mesaj kontrolü - aynı mesajın birden fazla kez İşlenmesini önle
            val notificationTime = sbn.notification.`when`
            // The notification's when time is part of the key, so a reposted update of the same
            // message counts as a duplicate.
            val isDuplicate = dbRepository?.checkDuplicateMessage(
                sbn.packageName,
                gonderen,
                mesaj,
                notificationTime
            ) ?: false

            // Duplicates still pass on removal, so an audio message that was already stored can
            // reach sendData and be marked as removed.
            if (isDuplicate && !_isdelete) {
                Logger.i(Logger.TAG_LISTENER, "Duplicate mesaj filtreye takıldı msg: $mesaj")
                return@launch
            }

            var largeIcon: ByteArray? = null

            try {
                // The cast fails when the extra holds an Icon instead of a Bitmap, and the catch
                // then loads the drawable from getLargeIcon on Android M and later.
                largeIcon = FileUtility.getBytes(sbn.notification.extras.get(Notification.EXTRA_LARGE_ICON) as Bitmap?)
            } catch (e: Exception) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        largeIcon = FileUtility.getBytes((sbn.notification?.getLargeIcon()?.loadDrawable(applicationContext) as? BitmapDrawable)?.bitmap)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.e(Logger.TAG, e)
                }
            }

            // The when time is passed as the date string, and sendData later matches rows on the
            // same value; the small icon and big image are null and removed starts at 0.
            sendData(sbn.id, sbn.packageName, gonderen, mesaj, null, largeIcon, null, sbn.notification.`when`.toString(), 0, _isdelete)
        }
    }

    /**
     * Copies the remote inputs of the wearable actions, the pages, the extras, the tag and the
     * content intent into a NotificationWear; any exception is logged and null is returned.
     */
    private fun getWearActions(sbn: StatusBarNotification): NotificationWear? {
        try {
            val wear = NotificationWear()
            wear.setPackageName(sbn.packageName)

            val wearableExtender = NotificationCompat.WearableExtender(sbn.notification)

            for (action in wearableExtender.actions) {
                if (action != null && action.remoteInputs != null) {
                    val remoteInputList = action.remoteInputs?.toMutableList() ?: mutableListOf<RemoteInput>()
                    // If getRemoteInputs() returns null, the inputs of that action are dropped
                    // without an error.
                    wear.getRemoteInputs()?.addAll(remoteInputList)
                }
            }

            wear.getPages().addAll(wearableExtender.pages)
            wear.setBundle(sbn.notification.extras)
            wear.setTag(sbn.tag)
            wear.setPendingIntent(sbn.notification.contentIntent)

            return wear
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
        return null
    }

    private fun showLog(sbn: StatusBarNotification) {
        // This returns at once outside debug builds, so nothing here affects stored data.
        if (!Constants.isDebug()) return

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val sbnid = sbn.id
                val whenn = sbn.notification.`when`.toString()
                val postTime = sbn.postTime.toString()
                val packageName = sbn.packageName
                var icon = sbn.notification.icon

                val androidtext =
                    if (sbn.notification.extras.containsKey(Notification.EXTRA_TEXT)) sbn.notification.extras.getString(Notification.EXTRA_TEXT)
                        .toString().trim() else ""

                val tickerText = sbn.notification.tickerText?.toString()
                val EXTRA_TITLE =
                    if (sbn.notification.extras.containsKey(Notification.EXTRA_TITLE)) sbn.notification.extras.getString(Notification.EXTRA_TITLE, "")
                        .toString() else ""
                val androidtitle =
                    if (sbn.notification.extras.containsKey(Notification.EXTRA_TITLE)) sbn.notification.extras.get(Notification.EXTRA_TITLE)
                        .toString().trim() else ""
                val EXTRA_TEXT =
                    if (sbn.notification.extras.containsKey(Notification.EXTRA_TEXT)) sbn.notification.extras.getString(Notification.EXTRA_TEXT, "")
                        .toString() else ""
                var EXTRA_LARGE_ICON: ByteArray? = null
                var getLargeIcon: ByteArray? = null
                try {
                    // Unlike in saveNotification, the two icon paths fill separate variables, so
                    // the log shows which one produced bytes.
                    EXTRA_LARGE_ICON = FileUtility.getBytes(sbn.notification.extras.get(Notification.EXTRA_LARGE_ICON) as Bitmap?)
                } catch (e: Exception) {
                    Logger.e(Logger.TAG, e)
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            getLargeIcon = FileUtility.getBytes((sbn.notification?.getLargeIcon()?.loadDrawable(applicationContext) as? BitmapDrawable)?.bitmap)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e(Logger.TAG, e)
                    }
                }

                val EXTRA_PICTURE = if (sbn.notification.extras.containsKey(Notification.EXTRA_PICTURE)) sbn.notification.extras.get(Notification.EXTRA_PICTURE) else null

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    try {
                        // Icon.getResId throws for icons that are not resource-based; the catch
                        // then keeps the small icon id read earlier.
                        icon = sbn.notification?.getLargeIcon()?.resId ?: 0
                    } catch (e: Exception) {
                        Logger.e(Logger.TAG, e)
                    }
                }

                // ByteArrays in a string template print as a type and hash code, not their
                // contents, so the log only shows whether the icons were present.
                Logger.db("showLog", "sbnid: $sbnid -- whenn: $whenn -- postTime: $postTime -- packageName: $packageName -- icon: $icon -- androidtext: $androidtext -- tickerText: $tickerText -- EXTRA_TITLE: $EXTRA_TITLE -- androidtitle: $androidtitle -- EXTRA_TEXT: $EXTRA_TEXT -- EXTRA_PICTURE: $EXTRA_PICTURE -- EXTRA_LARGE_ICON: $EXTRA_LARGE_ICON -- getLargeIcon: $getLargeIcon", 1)
            } catch (e: Exception) {
                Logger.e(Logger.TAG, e)
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * This is the action of the UI refresh broadcast sent from sendData; receivers must filter
         * on this same string.
         */
        var TIMEISUP = "com.domain.action.REFRESH_UI"
        var FILE = "com.domain.action.File"
    }

    private fun getBigImage(sbn: StatusBarNotification): ByteArray? {
        try {
            if (sbn.notification.extras.containsKey(Notification.EXTRA_PICTURE)) {
                val bitmap = sbn.notification.extras.get(Notification.EXTRA_PICTURE) as? Bitmap
                // The 60 is passed to FileUtility.getBytes together with the bitmap; a non-Bitmap
                // extra gives a null bitmap through as?.
                return FileUtility.getBytes(bitmap, 60)
            }
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
        }
        return null
    }

    /**
     * It is only called from saveNotification, so date is always a when value as a decimal string
     * and toLong can parse it.
     */
    private fun sendData(notificationId: Int, packageName: String?, title: String?, message: String?, Icon: Int?, bitmapArr: ByteArray?, bigimage: ByteArray?, date: String?, isRemoved: Int, notificationRemoved: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            // This stays -1 when no row was inserted or matched, and that value is what reaches
            // onChangeAudio.
            var insertID: Long = -1

            // The profile image is saved on every call, before the branch, so removals store it as
            // well.
            FileManager.getInstance(applicationContext).addProfilImage(packageName, title, bitmapArr)

            // toString on a null String gives the text "null", which is what gets stored for a
            // missing field.
            val notification = com.notification.saver.model.Notification(
                id = null,
                packageName = packageName.toString(),
                title = title.toString(),
                message = message.toString(),
                date = date,
                removed = isRemoved
            )

            // The check ignores case and tests whether the text contains the localized "message
            // deleted" string.
            val isDeleteMessage = message?.contains(applicationContext.resources.getString(R.string.mesaj_silindi), true) ?: false

            if (isDeleteMessage || notificationRemoved) {
                Logger.i(Logger.TAG_LISTENER, "Bir mesaj silinmiş bakılıyor")
                // The stored row is found by package and by the when time, so only a row saved
                // with the same timestamp is marked as removed.
                val model = dbRepository?.getNotificationByDate(packageName, date?.toLong() ?: -1L)
                if (model != null) {
                    model.removed = 1
                    dbRepository?.updateNotification(model)
                    Logger.i(Logger.TAG_LISTENER, model.message + " mesaj silindi")
                    insertID = model.id?.toLong() ?: -1L
                }
            } else {
                // A new row is inserted only when the message is neither a delete notice nor a
                // removal.
                insertID = dbRepository?.insertData(notification) ?: -1L
            }

            // The refresh goes out once the row is written, so the UI reloads the newest change.
            val intent = Intent()
            intent.putExtra("Data", "")
            intent.setAction(TIMEISUP)
            sendBroadcast(intent)

            Logger.i(Logger.TAG_LISTENER, "Bir sesli mesaj kontrolu yaplıyor")
            // For a new audio message, FileManager gets the id of the inserted row, and the early
            // return skips the -1 call below.
            if (!notificationRemoved) {
                if (MediaCharacterType.GetType(message ?: "") == MediaCharacterType.AUDIO) {
                    Logger.i(Logger.TAG_LISTENER, "Bir sesli mesaj bulundu $insertID")
                    FileManager.getInstance(applicationContext).onChangeAudio(insertID)
                    return@launch
                }
            }

            // Both branches make the same call: after a delete notice or a removal, FileManager
            // gets -1 and no row id.
            if (isDeleteMessage) {
                FileManager.getInstance(applicationContext).onChangeAudio(-1)
            } else if (notificationRemoved) {
                FileManager.getInstance(applicationContext).onChangeAudio(-1)
            }
        }
    }
}
