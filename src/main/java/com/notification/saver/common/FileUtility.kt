/*
 * Groups static helpers that move media bytes between bitmaps, app-specific and public storage
 * folders, content URIs, storage-access DocumentFiles and the MediaStore. A typical path reads
 * bytes from a Uri, a File or a DocumentFile and writes them to a File made by createFile or
 * createDownloadFile. It can then hand that file to insertGallery, which starts a media scan and
 * copies the file into a MediaStore collection chosen by the MIME type of its extension. The only
 * shared state is the mutable FILE_REGEX used to build profile image names. Many failures are
 * logged and turned into null or a skipped write, while getBitmap, the File overload of saveFile
 * and getImageBytes let exceptions reach the caller.
 */
package com.notification.saver.common

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile
import com.notification.saver.common.Logger.Companion.FILE_TAG
import com.notification.saver.common.Logger.Companion.TAG
import com.notification.saver.model.Media
import com.notification.saver.service.MyApplication
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Files
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils

class FileUtility {

    companion object{

        /**
         * Matches one character from the set / ' * \ : ? " space + _ | < > and hyphen, so
         * replacing with "" turns "My Chat: A-1" into "MyChatA1"; it is a var, so reassigning it
         * changes every later profile file name.
         */
        var FILE_REGEX = "[/'*\\\\:?\" +_|<>\\-]".toRegex()

        fun getBytes(bitmap: Bitmap?): ByteArray {
            val stream = ByteArrayOutputStream()
            // A null bitmap writes nothing, so the result is an empty array rather than null.
            bitmap?.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream)
            return stream.toByteArray()
        }

        fun getBytes(bitmap: Bitmap?, quality: Int): ByteArray {
            val stream = ByteArrayOutputStream()
            bitmap?.compress(Bitmap.CompressFormat.PNG, quality /*ignored for PNG*/, stream)
            return stream.toByteArray()
        }

        /**
         * Returns null for null input, and also when decoding fails, either because BitmapFactory
         * returns null for bytes it cannot read or because the caught exception leaves bitmap
         * unset.
         */
        fun getImage(image: ByteArray?): Bitmap? {
            if (image == null) return null
            var bitmap : Bitmap? = null

            try {
                bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
            } catch (e:Exception) {
                Logger.e(TAG, e)
            }

            return bitmap
        }

        /**
         * Reads the whole stream into memory in 1024-byte chunks; a null context, resolver, uri or
         * stream, or any FileNotFoundException or IOException, yields null instead of a partial
         * array.
         */
        fun convertVideoToBytes(context: Context?, uri: Uri?): ByteArray? {
            var byteBuffer: ByteArrayOutputStream = ByteArrayOutputStream()
            var inputStream: InputStream? = null
            try {
                // The content or file Uri is opened through the resolver; finally closes the stream.
                inputStream = context?.contentResolver?.openInputStream(uri ?: return null) ?: return null

                var buffer = ByteArray(1024)
                var len = 0
                while (inputStream.read(buffer).also { len = it } != -1) {
                    byteBuffer.write(buffer, 0, len)
                }
                return byteBuffer.toByteArray()
            } catch (e: FileNotFoundException) {
                Logger.e(TAG, e)
                e.printStackTrace()
            } catch (e: IOException) {
                Logger.e(TAG, e)
                e.printStackTrace()
            } finally {
                inputStream?.close()
            }

            return null
        }


        fun createFile(context: Context, folder: String, name: String): File {
            // getExternalFilesDir can return null when shared storage is unavailable; File(null,
            // name) then gives a path relative to the working directory instead of throwing.
            val storageDir = context.getExternalFilesDir("bildirimkaydedici/$folder")
            if (storageDir != null) {
                storageDir.mkdirs()
            }

            return File(storageDir, name)
        }

        fun createDownloadFile(folder: String, name: String): File {
            var publicDir : File ? = null
            // Below Q the file goes under the public external storage root, and from Q on under
            // the app's own external files directory, so on newer releases other apps only see it
            // once it is copied into the MediaStore.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                publicDir = File(Environment.getExternalStoragePublicDirectory("BildirimKaydedici/$folder").toString())
            } else {
                publicDir = File(MyApplication.applicationContext().getExternalFilesDir("BildirimKaydedici/$folder").toString())
            }

            if (!publicDir.exists()) {
                publicDir.mkdirs()
            }

            return File(publicDir, name)
        }

        /**
         * Returns the newest row of the query, since rows are sorted by DATE_ADDED descending and
         * only the first is read, as a Media built from its file path and MIME type.
         */
        fun readFromMediaStore(context: Context, uri : Uri) : Media? {
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(uri, null, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC")

                var media: Media? = null
                if (cursor != null && cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws when the URI's rows lack the DATA or MIME_TYPE
                    // column; the catch below closes the cursor and returns null.
                    val dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                    val filePath = cursor.getString(dataIndex)

                    val mimeTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
                    val mimeType = cursor.getString(mimeTypeIndex)

                    media = Media(File(filePath), mimeType)
                }
                cursor?.close()
                return media
            } catch (e:Exception){
                cursor?.close()
                Logger.e(TAG, e)
                e.printStackTrace()
            }
            return null
        }

        @Throws(IOException::class)
        fun getBitmap(context: Context, file : File): Bitmap? {
            val mediaUri = Uri.fromFile(file)
            var bitmap: Bitmap? = null
            // Releases before P use MediaStore.getBitmap, and newer ones decode from a file
            // descriptor; a null descriptor throws here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, mediaUri)
            } else {
                val source = context.contentResolver.openFileDescriptor(mediaUri, "r")!!
                bitmap = BitmapFactory.decodeFileDescriptor(source.fileDescriptor)
                source.close()
            }

            return bitmap
        }

        fun saveFile(cFile: File, imageBytes: ByteArray) {
            // Opening the stream throws FileNotFoundException to the caller when the parent folder
            // is missing; use closes the stream even if the write fails, and the log line runs
            // only after a successful write.
            val stream: OutputStream = FileOutputStream(cFile.getPath())
            stream.use { it.write(imageBytes) }
            Logger.i(FILE_TAG,"dosya klasöre kaydedildi.")
        }

        fun saveFile(context: Context, documentFile : DocumentFile, bytes: ByteArray) {
            try {
                // An IOException is logged, and the saved line is written only once the bytes
                // are written.
                val stream : OutputStream? = context.contentResolver.openOutputStream(documentFile.uri)

                // A null stream from the resolver skips the write without any log or error.
                if (stream != null) {
                    stream.write(bytes)
                    stream.close()
                    Logger.i(FILE_TAG,"dosya klasöre kaydedildi.")
                }

            } catch (e: IOException) {
                Logger.e(TAG, e)
            }
        }

        /**
         * Reads the whole document into memory through its file descriptor; a null descriptor or
         * an IOException gives null, and the error is logged at info level.
         */
        fun getDocumentFileByteArray(context: Context, documentFile: DocumentFile): ByteArray? {
            try {
                val pfd: ParcelFileDescriptor? =
                    context.getContentResolver().openFileDescriptor(documentFile.getUri(), "r");

                Logger.i(FILE_TAG, "getDocumentFileByteArray sourcePfd: " + pfd)

                if (pfd != null) {
                    val bytes = IOUtils.toByteArray(FileInputStream(pfd.getFileDescriptor()))
                    Logger.i(FILE_TAG, "getDocumentFileByteArray bytearray: " + bytes)
                    pfd.close();
                    return bytes
                }


            } catch (e: IOException) {
                Logger.i(FILE_TAG, "getDocumentFileByteArray ex: " + e.message)
            }

            return null
        }

        fun getImageBytes(sourceFile: File): ByteArray {
            // Both branches read the entire file at once and let IOException reach the caller; NIO
            // Files needs API 26, so older releases fall back to Commons IO.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Files.readAllBytes(sourceFile.toPath()) else FileUtils.readFileToByteArray(sourceFile)
        }

        /**
         * The scan is started with an empty completion listener and is not awaited; the file is
         * then copied into the MediaStore straight away by showImageInGallery.
         */
        fun insertGallery(context: Context?, downloadFile: File) {
            try {
                MediaScannerConnection.scanFile(context, arrayOf<String>(downloadFile.path), null,
                    object : MediaScannerConnection.OnScanCompletedListener {
                        override fun onScanCompleted(path: String?, uri: Uri?) {
                        }
                    })
            } catch (e:Exception){
                Logger.e(TAG, e)
            }

            showImageInGallery(downloadFile.path)
        }

        /**
         * Inserts a MediaStore row for the file and copies its bytes into it; a missing file, a
         * failed insert or a null output stream leaves nothing copied.
         */
        private fun showImageInGallery(imagePath: String) {
            val file = File(imagePath)
            val contentResolver = MyApplication.applicationContext().contentResolver
            if (file.exists()) {
                // The MIME type comes only from the file extension, so a file with no known
                // extension gets a null type and takes the image branch.
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
                val relativePath: String
                val contentUri: Uri?

                val picturesDir = Environment.DIRECTORY_PICTURES
                if (mimeType?.contains("audio") == true) {
                    relativePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        Environment.DIRECTORY_AUDIOBOOKS
                    else
                        Environment.DIRECTORY_MUSIC

                    val contentValues = ContentValues().apply {
                        put(MediaStore.Audio.Media.DISPLAY_NAME, file.name)
                        put(MediaStore.Audio.Media.MIME_TYPE, mimeType)
                        // DATE_ADDED is stored in seconds, so 5,500 ms from currentTimeMillis is
                        // stored as 5.
                        put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
                        // RELATIVE_PATH exists from Q only.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.Audio.Media.RELATIVE_PATH, relativePath)
                    }

                    contentUri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues)
                } else if (mimeType?.contains("video") == true || mimeType?.contains("mp4") == true) {
                    val contentValues = ContentValues().apply {
                        put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
                        put(MediaStore.Video.Media.MIME_TYPE, mimeType)
                        put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
                    }

                    contentUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
                } else {
                    val contentValues = ContentValues().apply {
                        put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
                        put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                        put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.Images.Media.RELATIVE_PATH, picturesDir)
                    }

                    contentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                }

                if (contentUri != null) {
                    try {
                        val outputStream = contentResolver.openOutputStream(contentUri) ?: return
                        // use closes the output stream even if the copy throws; the inner use
                        // closes the input file.
                        outputStream.use { output: OutputStream ->
                            FileInputStream(file).use { input -> input.copyTo(output) }
                            output.close()
                        }
                    } catch (ioe: IOException) {
                        ioe.printStackTrace()
                    }
                }
            }
        }

        fun getProfilImage(context: Context?, packageName: String?, title: String?): File? {
            try {
                // A null title or packageName is written into the name as the text "null", so
                // packageName "com.app" with a null title gives "com.appnull.png".
                val cleanTitle = title?.replace(FILE_REGEX, "")
                val storageDir = context?.getExternalFilesDir("bildirimkaydedici/ProfilImages")
                val name = "$packageName$cleanTitle.png"
                // Only builds the path inside the ProfilImages folder; it does not check that the
                // file exists or create the folder.
                return File(storageDir, name)
            }catch (e:Exception){
                Logger.e(TAG ,e)
                e.printStackTrace()
            }
            return null
        }
    }

}
