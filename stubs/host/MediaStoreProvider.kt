// Host stand-in for Robolectric: MediaStore's "media" provider, indexing the images and videos on external storage.
package host

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
import android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO

/** Serves Images and Video EXTERNAL_CONTENT_URI; like a media scanner, each query first adds the files new on storage. */
class MediaStoreProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        last?.close() // the previous test's table, else its CloseGuard warns
        db = SQLiteDatabase.create(null).also { last = it }
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, " +
                "bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER, duration INTEGER, size INTEGER, media_type INTEGER)")
        return true
    }

    @Synchronized
    private fun scan() {
        for (f in Environment.getExternalStorageDirectory().walkTopDown()) {
            val type = when (f.extension.lowercase()) {
                in IMAGES -> MEDIA_TYPE_IMAGE
                in VIDEOS -> MEDIA_TYPE_VIDEO
                else -> continue
            }
            if (!f.isFile || DatabaseUtils.queryNumEntries(db, "media", "_data=?", arrayOf(f.path)) > 0) continue
            db.insert("media", null, ContentValues().apply {
                put("_data", f.path)
                put("_display_name", f.name)
                put("bucket_id", f.parent.hashCode())
                put("bucket_display_name", f.parentFile!!.name)
                put("date_added", f.lastModified() / 1000)
                put("duration", if (type == MEDIA_TYPE_VIDEO) Ffprobe.durationMs(f) else 0)
                put("size", f.length())
                put("media_type", type)
            })
        }
    }

    /** The selection limited to the uri's media type, and its args. */
    private fun where(uri: Uri, selection: String?, args: Array<String>?): Pair<String, Array<String>> {
        // Any uri without a video segment counts as images, and a row id at the uri's end is
        // ignored, while MediaStore narrows to that row.
        val type = if ("video" in uri.pathSegments) MEDIA_TYPE_VIDEO else MEDIA_TYPE_IMAGE
        return ("media_type=?" + (selection?.let { " AND ($it)" } ?: "")) to arrayOf(type.toString()) + (args ?: emptyArray())
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        scan()
        val (w, a) = where(uri, selection, selectionArgs)
        return db.query("media", projection, w, a, null, null, sortOrder)
    }

    /**
     * Removes only rows and leaves the file, so the next query's scan adds it back; MediaStore's
     * own delete also removes the file from storage.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (w, a) = where(uri, selection, selectionArgs)
        return db.delete("media", w, a)
    }

    override fun getType(uri: Uri): String? = null

    /**
     * Throws here, whereas MediaStore's provider accepts inserts and updates.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
            throw UnsupportedOperationException()

    private companion object {
        var last: SQLiteDatabase? = null
        val IMAGES = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")
        val VIDEOS = setOf("mp4", "3gp", "mkv", "webm", "avi", "mov")
    }
}
