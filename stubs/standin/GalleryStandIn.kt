/*
 * Stand-in for the programs whose data the app reads on a device: the media provider
 * (content://secmedia: media, images/media/<id>, cmh/story, cmh/faces, cmh/analyze_info), the story
 * provider (content://com.samsung.cmh: rawquery, story) and Gallery's album provider
 * (content://com.sec.android.gallery3d.provider2: mxalbum, preference calls). One SQLite database
 * holds their rows, filled from a folder of photos (each subfolder an album); the providers answer
 * the app's own projections, selections and raw SQL by running them, and notify their URIs on
 * change as the real providers do.
 */
package standin

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import java.io.File
import java.util.Locale
import org.robolectric.Shadows.shadowOf

/**
 * Keeps one in-memory SQLite database, created with its tables and views on first use, that holds
 * the rows the media, story and Gallery album providers serve. Folders of photos fill it: each
 * subfolder becomes an album row, and each image or video becomes a files row whose bucket_id is
 * the lowercased folder path's hash code. Story rows join those files through story_map. The three
 * provider classes answer queries by running the caller's projection, selection, arguments and
 * sort order, or the whole raw SQL, against these tables and views. Each cursor watches a URI that
 * the adding methods notify. context and root must be set before any row is added, and every photo
 * must lie under root.
 */
object GalleryStandIn {
    val MEDIA_URI: Uri = Uri.parse("content://secmedia/media")
    val STORY_URI: Uri = Uri.parse("content://secmedia/cmh/story")
    val CMH_STORY_URI: Uri = Uri.parse("content://com.samsung.cmh/story")
    val MXALBUM_URI: Uri = Uri.parse("content://com.sec.android.gallery3d.provider2/mxalbum")

    /** Gallery's location preference, answered by the album provider's call. */
    var locationAuth = false

    lateinit var context: Context
    lateinit var root: File
    val db: SQLiteDatabase by lazy { SQLiteDatabase.create(null).also { create(it) } }

    private fun create(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, cloud_thumb_path TEXT, " +
            "orientation INTEGER DEFAULT 0, orientation_tag INTEGER DEFAULT 0, mime_type TEXT, date_modified INTEGER, " +
            "datetime INTEGER, datetaken INTEGER, date_added INTEGER, smartcrop_rect_ratio TEXT, total_smartcrop_ratio TEXT, " +
            "_size INTEGER, width INTEGER, height INTEGER, media_type INTEGER, is_cloud INTEGER DEFAULT 1, " +
            "is_pending INTEGER DEFAULT 0, is_trashed INTEGER DEFAULT 0, bucket_id INTEGER, bucket_display_name TEXT, " +
            "is_hide INTEGER DEFAULT 0, burst_group_id INTEGER DEFAULT 0, group_type INTEGER DEFAULT 0, " +
            "best_image INTEGER DEFAULT 0, volume_name TEXT DEFAULT 'external_primary', media_id INTEGER, " +
            "sec_media_id INTEGER, uri TEXT, cloud_server_id TEXT, relative_path TEXT, is_favorite INTEGER DEFAULT 0, " +
            "is_mount INTEGER DEFAULT 1, file_status INTEGER DEFAULT 0)")
        db.execSQL("CREATE TABLE albums (bucket_id INTEGER PRIMARY KEY, path TEXT, title TEXT, album_type INTEGER DEFAULT 0, cover_path TEXT, " +
            "folder_id INTEGER DEFAULT 0)")
        db.execSQL("CREATE TABLE story (story_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, title TEXT, " +
            "creation_time INTEGER, is_visible INTEGER DEFAULT 1, user_enter INTEGER, cloud_sync_ugci TEXT)")
        db.execSQL("CREATE TABLE story_map (fk_story_id INTEGER, fk_file_id INTEGER, is_recommended INTEGER DEFAULT 1, " +
            "new_content INTEGER DEFAULT 0, user_curation INTEGER DEFAULT 1)")
        db.execSQL("CREATE TABLE faces (sec_media_id INTEGER, data TEXT, pos_ratio TEXT, pos_right TEXT, pos_left TEXT)")
        db.execSQL("CREATE TABLE analyze_info (sec_media_id INTEGER, total_smartcrop_ratio TEXT)")
        db.execSQL("CREATE VIEW cmh_story AS SELECT S.story_id, S.type AS story_type, A._id AS sec_media_id, A._data, " +
            "A.cloud_thumb_path, A.orientation, A.orientation_tag, A.mime_type, S.title, A.date_modified, " +
            "A.smartcrop_rect_ratio, A._size, A.width, A.height, S.is_visible, S.user_enter, SM.user_curation, " +
            "S.creation_time, A.datetaken, A.media_type, S.cloud_sync_ugci AS cloud_sync_unique_id " +
            "FROM story S JOIN story_map SM ON SM.fk_story_id = S.story_id JOIN files A ON A._id = SM.fk_file_id")
        // cover_path: the cover the user set on the album (none by default); cover_rect: ';'-separated,
        // [1] file id, [2] orientation, [11] date taken, of the album's newest photo.
        // folder_id: the bucket id of the merged album (type 2 or 6) the album is in, 0 for a plain album.
        db.execSQL("CREATE VIEW mxalbum AS SELECT L.bucket_id AS _id, L.bucket_id AS __bucketID, L.folder_id, " +
            "L.cover_path, L.path AS __absPath, L.title AS __Title, L.album_type AS __albumType, " +
            "'0;' || C._id || ';' || C.orientation || ';0;0;0;0;0;0;0;0;' || C.datetaken AS cover_rect " +
            "FROM albums L JOIN files C ON C._id = (SELECT _id FROM files F WHERE F.bucket_id = L.bucket_id " +
            "ORDER BY datetaken DESC, _id LIMIT 1)")
    }

    /**
     * The media provider's package on the device, at the version whose files table has the
     * orientation_tag column these tables have (the app reads the version to know it).
     */
    fun install(context: Context) {
        val name = "com.samsung.android.providers.media"
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
            longVersionCode = 1303
        })
    }

    /** Fills the providers from [folder]: each subfolder an album of the photos in it. */
    fun load(context: Context, folder: File) {
        this.context = context
        root = folder
        folder.listFiles()?.filter { it.isDirectory }?.sorted()?.forEach { addAlbum(it) }
    }

    fun addAlbum(dir: File): Int {
        val bucketId = dir.absolutePath.lowercase(Locale.US).hashCode()
        db.insertWithOnConflict("albums", null, ContentValues().apply {
            put("bucket_id", bucketId); put("path", dir.absolutePath); put("title", dir.name)
        }, SQLiteDatabase.CONFLICT_IGNORE)
        dir.listFiles()?.filter { mimeType(it) != null }?.sorted()?.forEach { insert(it) }
        notifyMedia()
        return bucketId
    }

    /** Adds a photo as the camera or a copy would, and tells the app's observers. */
    fun addPhoto(file: File): Long = insert(file).also { notifyMedia() }

    fun removePhoto(file: File) {
        db.delete("files", "_data = ?", arrayOf(file.absolutePath))
        notifyMedia()
    }

    fun fileId(file: File): Long = db.rawQuery("SELECT _id FROM files WHERE _data = ?", arrayOf(file.absolutePath))
        .use { if (it.moveToFirst()) it.getLong(0) else -1 }

    /** A story over the given photos, as the story service makes one; returns its id. */
    fun addStory(title: String, type: Int, photos: List<File>): Int {
        val storyId = db.insert("story", null, ContentValues().apply {
            put("type", type); put("title", title); put("creation_time", System.currentTimeMillis())
        })
        addToStory(storyId.toInt(), photos)
        return storyId.toInt()
    }

    /** The story service puts more photos in story [storyId], and tells the story's observers. */
    fun addToStory(storyId: Int, photos: List<File>) {
        photos.forEach { photo ->
            db.insert("story_map", null, ContentValues().apply { put("fk_story_id", storyId); put("fk_file_id", fileId(photo)) })
        }
        context.contentResolver.notifyChange(STORY_URI, null)
        context.contentResolver.notifyChange(CMH_STORY_URI, null)
    }

    private fun insert(file: File): Long {
        val mime = mimeType(file) ?: return -1
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        val orientation = try {
            when (ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
        val dir = file.parentFile!!
        val modified = file.lastModified()
        val id = db.insert("files", null, ContentValues().apply {
            put("_data", file.absolutePath); put("mime_type", mime); put("_size", file.length())
            put("width", bounds.outWidth); put("height", bounds.outHeight); put("orientation", orientation)
            put("media_type", if (mime.startsWith("video/")) 3 else 1)
            put("date_modified", modified / 1000); put("date_added", modified / 1000)
            put("datetime", modified); put("datetaken", modified)
            put("bucket_id", dir.absolutePath.lowercase(Locale.US).hashCode()); put("bucket_display_name", dir.name)
            put("relative_path", dir.relativeTo(root).path + "/")
        })
        db.execSQL("UPDATE files SET media_id = _id, sec_media_id = _id, uri = ? || _id WHERE _id = ?",
            arrayOf<Any>("content://secmedia/images/media/", id))
        return id
    }

    private fun mimeType(file: File): String? = when (file.extension.lowercase(Locale.US)) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        "webp" -> "image/webp"
        "gif" -> "image/gif"
        "heic" -> "image/heic"
        "mp4" -> "video/mp4"
        else -> null
    }

    private fun notifyMedia() {
        context.contentResolver.notifyChange(MEDIA_URI, null)
        context.contentResolver.notifyChange(MXALBUM_URI, null)
    }

    fun select(uri: Uri, table: String, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val sql = StringBuilder("SELECT ").append(projection?.joinToString(", ") ?: "*").append(" FROM ").append(table)
        if (!selection.isNullOrEmpty()) sql.append(" WHERE ").append(selection)
        if (!sortOrder.isNullOrEmpty()) sql.append(" ORDER BY ").append(sortOrder)
        return db.rawQuery(sql.toString(), args).also { it.setNotificationUri(context.contentResolver, uri) }
    }
}

/** content://secmedia */
class MediaProviderStandIn : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor? {
        val path = uri.pathSegments
        return when {
            path == listOf("media") -> GalleryStandIn.select(uri, "files", projection, selection, args, sortOrder)
            path.size == 3 && path[0] == "images" -> GalleryStandIn.select(uri, "files", projection,
                "_id = ${path[2].toLong()}" + (selection?.let { " AND ($it)" } ?: ""), args, sortOrder)
            path == listOf("cmh", "story") -> GalleryStandIn.select(uri, "cmh_story", projection, selection, args, sortOrder)
            path == listOf("cmh", "faces") -> GalleryStandIn.select(uri, "faces", projection, selection, args, sortOrder)
            path == listOf("cmh", "analyze_info") -> GalleryStandIn.select(uri, "analyze_info", projection, selection, args, sortOrder)
            else -> null
        }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val path = GalleryStandIn.db.rawQuery("SELECT _data FROM files WHERE _id = ?", arrayOf(uri.lastPathSegment))
            .use { if (it.moveToFirst()) it.getString(0) else null } ?: return null
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** content://com.samsung.cmh: the SQL comes whole in the rawquery parameter. */
class CmhProviderStandIn : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor? {
        val sql = uri.getQueryParameter("rawquery") ?: return null
        return GalleryStandIn.db.rawQuery(sql, null).also { it.setNotificationUri(context!!.contentResolver, GalleryStandIn.CMH_STORY_URI) }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** content://com.sec.android.gallery3d.provider2 */
class GalleryAlbumProviderStandIn : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor? =
        if (uri.lastPathSegment == "mxalbum") GalleryStandIn.select(uri, "mxalbum", projection, selection, args, sortOrder) else null

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? =
        if (method == "preference://read/boolean") Bundle().apply { putBoolean("value", GalleryStandIn.locationAuth) } else null

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
