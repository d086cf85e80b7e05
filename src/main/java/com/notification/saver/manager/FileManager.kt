/*
 * Keeps copies of newly seen media in app-owned folders and records each capture as a Backup row.
 * It also spots deletions by checking whether the recorded source files still exist. onChange
 * picks a per-type handler that reads the newest media entry: a file changed within the last few
 * seconds is passed through addFile to a copy routine, and any other change triggers a scan that
 * marks rows whose source is gone. Voice notes tied to a notification go through
 * onChangeAudio(Long?), which finds a recent file under a saved document tree and copies it the
 * same way. Every entry point launches its own IO coroutine and returns at once, so callers cannot
 * rely on the copy or the database write having finished, and separate calls are not ordered
 * against each other.
 */
package com.notification.saver.manager

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.documentfile.provider.DocumentFile
import com.notification.saver.R
import com.notification.saver.common.FileUtility
import com.notification.saver.common.Logger
import com.notification.saver.common.NotificationUtility
import com.notification.saver.common.SingletonHolder
import com.notification.saver.enums.BackupType
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.model.Backup
import com.notification.saver.model.Media
import com.notification.saver.service.MyApplication
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.nio.file.Files
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils

/**
 * The constructor is private, so instances are obtained through the companion, passing a Context
 * that is kept for file creation, preferences and content resolution.
 */
class FileManager private constructor(val context: Context)
{
    companion object : SingletonHolder<FileManager, Context>(::FileManager)

    /**
     * Set once in init. Every database call below uses a safe call, so a null repository would
     * silently skip the insert or update.
     */
    var dbRepository: DbRepository? = null

    init {
        // The database is opened with the application context from MyApplication, not with the
        // context passed to the constructor.
        val backUpDao = DbRoomDatabase.getDatabase(MyApplication.applicationContext()).dbDao()
        dbRepository = DbRepository(backUpDao)
    }

    /**
     * Only IMAGE, VIDEO and AUDIO are handled, and any other type is ignored. Each branch launches
     * its own coroutine, so this returns before anything is copied.
     */
    fun addFile(backupType: BackupType, file: File)
    {
        when (backupType){
            BackupType.IMAGE-> addImage(file)
            BackupType.VIDEO-> addVideo(file)
            BackupType.AUDIO-> addAudio(file)
            else -> {}
        }
    }

    /**
     * Copies the image into the "Images" folder created by FileUtility and always inserts a row.
     * The date column holds the source's lastModified milliseconds as text, which
     * getDeletedMediaByType later parses back with toLong.
     */
    private fun addImage(sourceFile: File){
        CoroutineScope(Dispatchers.IO).launch{
            // The whole file is loaded into memory before copying. Files.readAllBytes needs API
            // 26, so older versions use commons-io. A source that cannot be read gives no bytes.
            val imageByte = try { if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                Files.readAllBytes(sourceFile.toPath())
            else FileUtils.readFileToByteArray(sourceFile) } catch (e: IOException) { Logger.e(Logger.TAG, e); null }
            Logger.i(Logger.FILE_TAG, "Image byte: "+imageByte)
            // createdFile stays null when no bytes were read, so the row is still written but with
            // a null backupPath.
            val createdFile = imageByte?.let {
                val file = FileUtility.createFile(context, "Images", sourceFile.name)
                FileUtility.saveFile(file, imageByte)
                file
            }
            dbRepository?.insertBackup(
                Backup(
                null,//id
                null,//notificationId
                sourceFile.name,//name
                sourceFile.path,//sourcePath
                createdFile?.path,//backupPath
                null,//extra
                null,//sender
                BackupType.IMAGE.value,//type
                0,//isDeleted
                sourceFile.lastModified().toString()//date
            ))
        }
    }

    /**
     * Unlike the image and audio paths, this goes through File.copyTo rather than a byte array.
     */
    private fun addVideo(sourceFile: File){
        CoroutineScope(Dispatchers.IO).launch{
            var createdFile: File? = null
            // Below API 26 no copy is made and only the database row is written. The video is
            // copied as a stream, never held in memory whole; a source that cannot be read gives
            // no copy.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) try {
                val file = FileUtility.createFile(context, "Videos", sourceFile.name)
                // overwrite is true, so a copy with the same name from an earlier capture is
                // replaced instead of throwing.
                sourceFile.copyTo(file, true)
                Logger.i(Logger.TAG, "Video klasöre kaydedildi.")
                createdFile = file
            } catch (e: IOException) {
                Logger.e(Logger.TAG, e)
            }
            // The row is written even when the copy failed or was skipped, so its backupPath may
            // be null.
            dbRepository?.insertBackup(
                Backup(
                    null,//id
                    null,//notificationId
                    sourceFile.name,//name
                    sourceFile.path,//sourcePath
                    createdFile?.path,//backupPath
                    null,//extra
                    null,//sender
                    BackupType.VIDEO.value,//type
                    0,//isDeleted
                    sourceFile.lastModified().toString()//date
                ))
            Logger.i(Logger.TAG, "Video db'ye kaydedildi.")
        }
    }

    /**
     * Below API 26 audioByte stays null, so no copy is made and the row gets a null backupPath. On
     * newer versions an unreadable file ends the same way, after the exception is logged.
     */
    private fun addAudio(sourceFile: File){
        CoroutineScope(Dispatchers.IO).launch{
            var audioByte: ByteArray? = null
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                audioByte = try { Files.readAllBytes(sourceFile.toPath()) } catch (e: IOException) { Logger.e(Logger.TAG, e); null }
            audioByte?.let {
                Logger.i(Logger.FILE_TAG, "Audio byte: "+
                        it)
            }
            val createdFile = audioByte?.let {
                val file = FileUtility.createFile(context, "Audios", sourceFile.name)
                FileUtility.saveFile(file, it)
                Logger.i(Logger.TAG, "Audio klasöre kaydedildi.")
                file
            }
            dbRepository?.insertBackup(
                Backup(
                    null,//id
                    null,//notificationId
                    sourceFile.name,//name
                    sourceFile.path,//sourcePath
                    createdFile?.path,//backupPath
                    null,//extra
                    null,//sender
                    BackupType.AUDIO.value,//type
                    0,//isDeleted
                    sourceFile.lastModified().toString()//date
                ))
            Logger.i(Logger.TAG, "Audio db'ye kaydedildi.")
        }
    }

    private fun addAudio(sourceFile: File, notification_id: Long?){
        CoroutineScope(Dispatchers.IO).launch{
            var audioByte: ByteArray? = null
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                audioByte = withContext(Dispatchers.IO) {
                    try { Files.readAllBytes(sourceFile.toPath()) } catch (e: IOException) { Logger.e(Logger.TAG, e); null }
                }
            audioByte?.let {
                Logger.i(Logger.FILE_TAG, "Audio byte: "+
                        it)
            }
            val createdFile = audioByte?.let {
                val file = FileUtility.createFile(context, "Audios", sourceFile.name)
                FileUtility.saveFile(file, it)
                Logger.i(Logger.TAG, "Audio klasöre kaydedildi.")
                file
            }
            dbRepository?.insertBackup(
                Backup(
                    null,//id
                    notification_id.toString(),//notificationId
                    sourceFile.name,//name
                    sourceFile.path,//sourcePath
                    createdFile?.path,//backupPath
                    null,//extra
                    null,//sender
                    BackupType.AUDIO.value,//type
                    0,//isDeleted
                    sourceFile.lastModified().toString()//date
                ))
            Logger.i(Logger.TAG, "Audio db'ye kaydedildi.")
        }
    }

    /**
     * Reads the note through its DocumentFile, using FileUtility.getDocumentFileByteArray. The
     * inner withContext stays on the IO dispatcher that the launch already uses.
     */
    private fun addAudio(sourceFile: DocumentFile, notification_id: Long?){
        CoroutineScope(Dispatchers.IO).launch{
            var audioByte: ByteArray? = null
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                audioByte = withContext(Dispatchers.IO) {
                    FileUtility.getDocumentFileByteArray(context,sourceFile)
                }
            audioByte?.let {
                Logger.i(Logger.FILE_TAG, "Audio byte: "+
                        it)
            }
            val createdFile = audioByte?.let {
                // A DocumentFile without a name is saved under an empty file name.
                val file = FileUtility.createFile(context, "Audios", sourceFile.name?: "")
                FileUtility.saveFile(file, it)
                Logger.i(Logger.TAG, "Audio klasöre kaydedildi.")
                file
            }
            // notification_id is converted with toString, so a null id is stored as the text
            // "null". sourcePath holds the document URI string, whose scheme getDeletedMediaByType
            // uses to choose a DocumentFile existence check.
            dbRepository?.insertBackup(
                Backup(
                    null,//id
                    notification_id.toString(),//notificationId
                    sourceFile.name,//name
                    sourceFile.uri.toString(),//sourcePath
                    createdFile?.path,//backupPath
                    null,//extra
                    null,//sender
                    BackupType.AUDIO.value,//type
                    0,//isDeleted
                    sourceFile.lastModified().toString()//date
                ))
            Logger.i(Logger.TAG, "Audio db'ye kaydedildi.")
        }
    }

    /**
     * Entry point for media change events. The MEDIARECEIVER preference counts as on when it was
     * never set, and only an explicit false stops processing.
     */
    fun onChange(type: BackupType){
        CoroutineScope(Dispatchers.IO).launch {

            val sharedPreferencesManager = SharedPreferencesManager(context)
            if (!sharedPreferencesManager.getValueBoolean(SharedKey.MEDIARECEIVER, true)) {
                Logger.i(Logger.FILE_TAG,
                    "FileManager | onchange dosya yakalama kapalı",
                )
                return@launch
            }

            Logger.i(Logger.FILE_TAG,
                "FileManager | onchange "+type,
            )
            // The image and video handlers launch yet another coroutine, while the audio handler
            // runs its folder scan directly inside this one.
            when(type){
                BackupType.IMAGE-> onChangeImage()
                BackupType.VIDEO-> onChangeVideo()
                BackupType.AUDIO-> onChangeAudio()
                else -> {}
            }
        }
    }

    /**
     * Reads the newest entry for the image collection through FileUtility.readFromMediaStore. It
     * uses the primary external volume URI on API 29 and later, and EXTERNAL_CONTENT_URI on older
     * versions.
     */
    private fun onChangeImage(){
        CoroutineScope(Dispatchers.IO).launch {
            //backup copy file
            var media: Media?
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                val external = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                media = FileUtility.readFromMediaStore(context, external)
            }
            else{
                val external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                media = FileUtility.readFromMediaStore(context, external)
            }
            Logger.i(Logger.FILE_TAG, "onChangeImage girdi media: "+media?.file)
            // A missing Media or path becomes an empty path, which does not exist, so the handler
            // returns without doing anything.
            val fileData = File(media?.file?.path?: "")
            //dosya varsa kopyala
            if(!fileData.exists()) return@launch
            val date = Date(fileData.lastModified())
            Logger.i(Logger.FILE_TAG, "onChangeImage şuan ile dosya değişme zamanı farkı ms: ${System.currentTimeMillis() - date.time}")
            // The change counts as a new file only if the file was modified at most 3000 ms ago.
            // For example, a file touched 1200 ms ago is copied, while one touched 5000 ms ago
            // makes the change count as a possible deletion and starts the scan below.
            if(System.currentTimeMillis() - date.time <= 3000){
                // Recent files are copied only when their path contains the folder name tested
                // here. Other recent files are ignored and do not trigger the deletion scan.
                if(media?.file?.path?.contains("WhatsApp") == true) {
                    Logger.i(Logger.FILE_TAG, "imageObserver | onchange")
                    media.file?.let { addFile(BackupType.IMAGE, it) }
                }
            }
            else{
                //dosya silinirse
                val deletedBackups = getDeletedMediaByType(BackupType.IMAGE)
                // Each returned row has its deleted flag set to 1 and is written back one by one.
                // Missing sources are found again on every scan, but the value written stays 1.
                if(deletedBackups.size > 0) {
                    for (i in deletedBackups) {
                        //update db
                        i.deleted = 1
                        dbRepository?.updateBackup(i)
                    }
                }
            }
        }
    }

    /**
     * Mirrors onChangeImage for the video collection: a 3000 ms window and the same path test
     * decide between a copy and a deletion scan.
     */
    private fun onChangeVideo(){
        CoroutineScope(Dispatchers.IO).launch {
            var media: Media?
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                val external = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                media = FileUtility.readFromMediaStore(context, external)
            }
            else{
                val external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                media = FileUtility.readFromMediaStore(context, external)
            }

            val fileData = File(media?.file?.path?: "")
            if(!fileData.exists()) return@launch
            val date = Date(fileData.lastModified())
            // For example, a video changed 2500 ms ago goes to addFile, and one changed 4000 ms
            // ago leads to a scan of the VIDEO rows.
            if(System.currentTimeMillis() - date.time <= 3000){
                if(media?.file?.path?.contains("WhatsApp") == true){
                    Logger.i(Logger.FILE_TAG, "VideoObserver | onchange")
                    media.file?.let { addFile(BackupType.VIDEO, it) }
                }
            }
            else{
                Logger.i(Logger.FILE_TAG, "onChange: onChangeVideo | System.currentTimeMillis() - fileData.time > 3000")
                val deletedBackups = getDeletedMediaByType(BackupType.VIDEO)
                if(deletedBackups.size > 0) {
                    for (i in deletedBackups) {
                        //update db
                        i.deleted = 1
                        dbRepository?.updateBackup(i)
                    }
                }
            }
        }
    }

    /**
     * Scans a fixed voice-notes folder one level of subfolders deep. Files placed directly in the
     * folder give a null listFiles result and are skipped.
     */
    private fun onChangeAudio(){
        //backup copy file
        val audioFolder = File("/storage/emulated/0/WhatsApp/Media/WhatsApp Voice Notes")
        Logger.i(Logger.FILE_TAG, "onChangeAudio: "+audioFolder.name)
        audioFolder.listFiles()?.forEach {
            it.listFiles()?.forEach {
                // The window here is 10000 ms. A note modified 4 s ago is added, and one modified
                // 12 s ago is not. Every file inside the window is added, not just the newest.
                if((System.currentTimeMillis() - it.lastModified()) < 10000){
                    Logger.i(Logger.FILE_TAG, "onChangeAudio | Yeni ses eklendi: ${it.name}")
                    addFile(BackupType.AUDIO, it)
                }
            }
        }
    }

    /**
     * Returns false when fromSingleUri gives no DocumentFile, so an unresolvable URI counts as a
     * missing file.
     */
    fun checkDocumentFileExistence(uri: Uri): Boolean {
        val documentFile = DocumentFile.fromSingleUri(context, uri)
        return documentFile?.exists() ?: false
    }

    /**
     * Voice-note path for a given notification. It follows the same MEDIARECEIVER preference check
     * as onChange.
     */
    fun onChangeAudio(notification_id: Long?){
        //backup copy file
        CoroutineScope(Dispatchers.IO).launch{

            val sharedPreferencesManager = SharedPreferencesManager(context)
            if(!sharedPreferencesManager.getValueBoolean(SharedKey.MEDIARECEIVER, true)){
                Logger.i(Logger.FILE_TAG,"FileManager | onchange dosya yakalama kapalı")
                return@launch
            }

            // A notification id of -1 selects the deletion scan over AUDIO rows instead of a copy,
            // and the coroutine ends after it.
            if(notification_id == -1L){
                Logger.i(Logger.FILE_TAG, "onChangeAudio | Mesaj Silinmiş Silinen ses dosyası var mı bakılıyor")
                val deletedAudios = getDeletedMediaByType(BackupType.AUDIO)
                if(deletedAudios.size > 0) {
                    for (i in deletedAudios) {
                        //update db
                        i.deleted = 1
                        dbRepository?.updateBackup(i)
                    }
                }
                return@launch
            }
            //whatsApp/media/whatsapp voice notes altında son 10 sn içinde değişmiş bir dosya var mı kontrol et
            getFileForUri()?.let { addAudio(it, notification_id) }

        }
    }


    /**
     * Needs a tree URI saved under WHATSAPP_URI and returns null if none is stored. It goes from
     * the tree root to the voice-notes folder, then through its subfolders in listFiles order, and
     * returns the first file modified less than 10000 ms ago. For example, if subfolders A and B
     * both hold a note from 3 s ago, the one in A is returned.
     */
    suspend fun getFileForUri(): DocumentFile? {
        val sharedPreferencesManager = SharedPreferencesManager(context)
        val uri = sharedPreferencesManager.getValueString(SharedKey.WHATSAPP_URI)
        if (uri != null){
            val treeUri = Uri.parse(uri)
            val rootDocumentFile = DocumentFile.fromTreeUri(context, treeUri)
            val voiceNotesFolder = getVoiceNotesPath(rootDocumentFile)
            if (voiceNotesFolder != null) {
                val subfolders = voiceNotesFolder.listFiles()
                for (subfolder in subfolders) {
                    Logger.i(Logger.FILE_TAG, "onChangeAudio | File " + subfolder.name)
                    val recentFile = subfolder.listFiles()
                        .filter { (System.currentTimeMillis() - it.lastModified()) < 10000 }
                        .getOrNull(0)
                    if (recentFile != null) {
                        Logger.i(Logger.FILE_TAG, "onChangeAudio | File2 " + recentFile.name)
                        return recentFile
                    }
                }
            }

        }
       return null

    }


    /**
     * Searches exactly two levels below the root, meaning the children of the root's children, and
     * returns the first entry named "WhatsApp Voice Notes". A folder at any other depth is not
     * found.
     */
    private fun getVoiceNotesPath(documentFile: DocumentFile?): DocumentFile?{
        documentFile?.listFiles()?.forEach {
              it.listFiles().forEach {
                  if (it.name == "WhatsApp Voice Notes")
                      return it
              }
        }

        return null
    }

    @Throws(IOException::class)
    private fun readFile(fileName:String):String {
        val contentResolver: ContentResolver = context.contentResolver
        val uri =Uri.parse("/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/Whatsapp Voice Notes")
        contentResolver.openInputStream(uri).use { inputStream ->
            val reader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }
            inputStream!!.close()
            return stringBuilder.toString()
        }
    }

    private suspend fun getDeletedAudio(packageName: String?, date: String?, notificationId: Long): Backup? {
        val lastNotification = dbRepository?.getNotificationsByDate(packageName, date?.toLong() ?: -1L)
        if(lastNotification != null){
            lastNotification.forEach {
                val backup = dbRepository?.getBackupByTypeNotificationId(it.id?.toString() ?: "-1", BackupType.AUDIO)
                if (backup != null) return backup
            }
        }
        return null
    }

    /**
     * Returns rows of the given type whose source no longer exists, and only looks at rows dated
     * within the last 300000 ms (5 minutes). For example, a row dated 6 minutes ago gives 360000 >
     * 300000 and is skipped. A row with a null date is treated as dated now, so it is always
     * checked.
     */
    private suspend fun getDeletedMediaByType(backupType: BackupType): List<Backup>{
        val maxSearchMs = 300000
        val backups = dbRepository?.getBackupsByType(backupType)
        val deletedBackups = mutableListOf<Backup>()
        backups?.forEach {
            val fileCreateDate = it.date?.toLong() ?: System.currentTimeMillis()
            val difMs = System.currentTimeMillis() - fileCreateDate
            if(difMs > maxSearchMs){
                Logger.i(Logger.FILE_TAG, "getDeletedMediaByType | Eski bir dosya dikkate almıyorum.")
                return@forEach
            }
            //check file is exist
            if(it.sourcePath != null){
                // Uri.parse on a plain path such as one under /storage gives a URI with no scheme.
                // A content URI from the document tree has one.
                val uri = Uri.parse(it.sourcePath)
                // Images and videos store a plain file path, voice notes a document URI.
                val fileExist = if (uri.scheme == null) File(it.sourcePath!!).exists() else checkDocumentFileExistence(uri)
                if(!fileExist){
                    Logger.i(Logger.FILE_TAG, "getDeletedMediaByType Silinen Dosya Bulundu:"+it.sourcePath)
                    deletedBackups.add(it)
                    // One notification is shown for each missing file found, so a scan that finds
                    // three gives three notifications.
                    NotificationUtility.getInstance(context).showNotification(context.resources.getString(R.string.media_kurtarildi), context.getString(R.string.silinen_dosya_kurtarildi))
                }
            }
        }
        return deletedBackups
    }

    private suspend fun silinenResimleriGetir(lastFileName: String): List<String> {
        Logger.i(Logger.TAG, "silinenResimVarmi name:$lastFileName")
        val lastBackUp = dbRepository?.getLastBackupByType(BackupType.IMAGE)
        lastBackUp?.let {
            val deletedFiles = mutableListOf<String>()
            if (!lastFileName.lowercase(Locale.getDefault()).contains("wa")) {
                Logger.i(Logger.TAG, "File: "+lastBackUp.name+" Silindi")
                deletedFiles.add(lastBackUp.name ?: "")
                return deletedFiles
            }
            val backupName = lastBackUp.name ?: return listOf()

            val split = backupName.split("WA")
            val wanotStr = split[1]
            val split2 = wanotStr.split(".")
            (split2.get(0).toIntOrNull() ?: 0).let {
                for (i in 0..it) {
                    val name = i.toString()
                    var zeroSize = ""
                    val total = 4
                    val zeroCount = total - name.length
                    if (zeroCount >= 1) {
                        for (j in 1..zeroCount) {
                            zeroSize += "0"
                        }
                    }
                    zeroSize += name
                    val result = "IMG-"+backupName.split("-")[1]+"-WA"+zeroSize+".jpg"
                    Logger.i(Logger.TAG, "File: "+result+" Kontrol diliyor.")

                    if (!File(Environment.getExternalStorageDirectory().absolutePath + "/WhatsApp/Media/WhatsApp Images/" + result).exists()) {
                        Logger.i(Logger.TAG, "File: "+result+" Silinmiş")

                        deletedFiles.add(result)
                    }
                }
            }
            return deletedFiles
        } ?:let {
            return listOf()
        }
    }

    /**
     * Saves a profile image under the "ProfilImages" folder as package name + cleaned title +
     * ".png". Nothing is written when the bytes are null or the package or title is empty. The
     * emptiness test uses the raw title, so a title that FILE_REGEX strips entirely still yields a
     * file named after the package alone. Any exception is logged, and the coroutine then ends.
     */
    fun addProfilImage(packageName: String?, title: String?, bitmapArr: ByteArray?) {
        CoroutineScope(Dispatchers.IO).launch{
            try {
                val cleanTitle = title?.replace(FileUtility.FILE_REGEX, "")
                if (bitmapArr != null && !packageName.isNullOrEmpty() && !title.isNullOrEmpty()) {
                    val name = packageName+cleanTitle+".png"
                    val file = FileUtility.createFile(context, "ProfilImages", name)
                    FileUtility.saveFile(file, bitmapArr)
                }
            } catch (e: Exception) {
                Logger.e(Logger.TAG, e)
                // Hata durumunda yapılacak işlemler
                e.printStackTrace()
            }
        }
    }
}
