/*
 * Supplies Robolectric content providers and helpers for the backup tests. FakeMediaProvider
 * answers MediaStore queries from the image and video file lists a test fills, records gallery
 * inserts and opens gallery files in the cache directory. FakeDocsProvider serves document ids as
 * files under shadow external storage. A test registers a provider with setupMediaStore or
 * setupDocs before the code under test resolves that authority, creates files with storageFile,
 * and reads the resulting rows back with backups.
 */
package com.notification.saver.backup

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import com.notification.saver.model.Backup
import com.notification.saver.service.MyApplication
import com.notification.saver.sqlite.DbRoomDatabase
import java.io.File
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric

/** Test-only MediaStore ("media" authority): rows handed out newest first, gallery inserts recorded. */
class FakeMediaProvider : ContentProvider() {
    /**
     * Tests append files here in the order they appear, and query hands them back reversed, so the
     * file appended last is the first row.
     */
    val images = mutableListOf<File>()
    val videos = mutableListOf<File>()
    /**
     * Holds every ContentValues passed to insert, in call order; its size after each add is the id
     * of the returned uri.
     */
    val inserted = mutableListOf<ContentValues>()

    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
        val c = MatrixCursor(arrayOf("_data", "mime_type"))
        // The video list is used only when some path segment is exactly "video"; every other uri,
        // images included, reads the image list.
        val rows = if (uri.pathSegments.contains("video")) videos else images
        // asReversed is a view and makes no copy, so files appended as [a, b] come out as b, then
        // a; the mime type follows from which list was picked.
        rows.asReversed().forEach { c.addRow(arrayOf(it.path, if (rows === videos) "video/mp4" else "image/jpeg")) }
        return c
    }
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // insert needs non-null values; the first insert returns the uri with id 1, the second
        // with id 2.
        inserted.add(values!!)
        return ContentUris.withAppendedId(uri, inserted.size.toLong())
    }
    /**
     * Opens cacheDir/gallery plus the last path segment (id 1 gives gallery1), creating it empty
     * only if missing, so bytes written through an inserted uri land in a file the test can read.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        openKept(File(context!!.cacheDir, "gallery" + uri.lastPathSegment).apply { createNewFile() }, ParcelFileDescriptor.MODE_READ_WRITE)
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/** Test-only stand-in for the external storage documents provider: document id "primary:x/y" is the file x/y on shadow storage. */
class FakeDocsProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Drops everything up to and including the first colon, so "primary:x/y" becomes x/y; an id
     * with no colon is used whole.
     */
    private fun file(id: String) = File(Environment.getExternalStorageDirectory(), id.substringAfter(':'))
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
        // The fourth segment is read as the document id, as in tree/<tree id>/document/<doc id>,
        // optionally followed by children.
        val seg = uri.pathSegments
        // With no projection, the three default columns are returned.
        val columns = p ?: arrayOf("document_id", "_display_name", "last_modified")
        val c = MatrixCursor(columns)
        // A children query lists the directory, which must exist, and builds each child id as
        // parent id + "/" + name so file() resolves it again; a single-document query gives one
        // row, or none when the file is missing.
        val docs = if (seg.last() == "children") file(seg[3]).listFiles()!!.map { seg[3] + "/" + it.name }
        else listOf(seg[3]).filter { file(it).exists() }
        docs.forEach { id ->
            val f = file(id)
            // Cells follow the projection order; unknown columns are null, and every non-directory
            // is reported as audio/ogg.
            c.addRow(columns.map {
                when (it) {
                    "document_id" -> id
                    "_display_name" -> f.name
                    "last_modified" -> f.lastModified()
                    "mime_type" -> if (f.isDirectory) "vnd.android.document/directory" else "audio/ogg"
                    else -> null
                }
            }.toTypedArray())
        }
        return c
    }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        openKept(file(uri.pathSegments[3]), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/**
 * A descriptor whose close() leaves the file open: Robolectric's close of a real descriptor needs
 * --add-opens java.base/java.io on JDK 17, which this build's Surefire line does not pass.
 */
private fun openKept(file: File, mode: Int): ParcelFileDescriptor =
    object : ParcelFileDescriptor(ParcelFileDescriptor.open(file, mode)) {
        override fun close() {}
    }

/**
 * Registered under the "media" authority, so MediaStore uris queried in the test reach this fake.
 */
fun setupMediaStore(): FakeMediaProvider = Robolectric.setupContentProvider(FakeMediaProvider::class.java, "media")
fun setupDocs(): FakeDocsProvider =
    Robolectric.setupContentProvider(FakeDocsProvider::class.java, "com.android.externalstorage.documents")

/**
 * A getter, so each read looks up the database for the current application context rather than
 * keeping one from an earlier test.
 */
val dao get() = DbRoomDatabase.getDatabase(MyApplication.applicationContext()).dbDao()
/**
 * Runs the suspend DAO query and blocks the caller until it returns.
 */
fun backups(type: Int): List<Backup> = runBlocking { dao.getBackupsByType(type) }

/**
 * By default the file holds its own path as bytes, so every file differs and a copy can be matched
 * to its source.
 */
fun storageFile(path: String, bytes: ByteArray = path.toByteArray()): File =
    File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs(); writeBytes(bytes) }
