/*
 * Provides the widget's file and storage helpers. It turns a fixed set of camera, screenshot,
 * capture and download folder paths into MediaStore bucket ids, and keeps a cached string of
 * mounted external volumes. It resolves app-specific storage paths, falling back to the external
 * cache directory. It also reads per-widget lists that were serialized into the app's private
 * files. The two widget readers build a file name from the widget id and return an empty list
 * whenever the file is missing, unreadable or empty. The volume string holds only the primary
 * volume until updateMountedVolumes has run.
 */
package com.samsung.android.widget.pictureframe.util

import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.ObjectInputStream
import java.util.Locale
import java.util.StringJoiner

object FileUtils {
    private const val TAG = "FileUtils"

    @Volatile
    private var CACHE_DIR: String? = null

    private val EXTERNAL_DIR = Environment.getExternalStorageDirectory().path
    private val DCIM_DIR = "$EXTERNAL_DIR${File.separator}DCIM"
    private val DCIM_PATH = "$DCIM_DIR${File.separator}"
    private val CAMERA_DIR = "${DCIM_PATH}Camera"
    /**
     * The /NoSdCard prefixes are literal paths that are not built from EXTERNAL_DIR, yet their
     * hashes still join the default bucket set.
     */
    private val SDCARD_DCIM_DIR = "/NoSdCard${File.separator}DCIM"
    private val SDCARD_CAMERA_DIR = "$SDCARD_DCIM_DIR${File.separator}Camera"
    private val SCREENSHOT_DIR = "${DCIM_PATH}Screenshots"
    private val VIDEO_CAPTURES_DIR = "${DCIM_PATH}Videocaptures"
    private val DOWNLOAD_DIR = "$EXTERNAL_DIR${File.separator}Download"
    private val SDCARD_DOWNLOAD_DIR = "/NoSdCard${File.separator}Download"
    private val SCREEN_RECORDINGS_DIR = "/NoSdCard${File.separator}Screen recordings"
    /**
     * getDefaultBuckets hashes these paths, and this order sets the order of ids in its output.
     */
    private val DEFAULT_BUCKET_IDS = arrayOf(
        CAMERA_DIR,
        SDCARD_CAMERA_DIR,
        SCREENSHOT_DIR,
        VIDEO_CAPTURES_DIR,
        DOWNLOAD_DIR,
        SDCARD_DOWNLOAD_DIR,
        SCREEN_RECORDINGS_DIR
    )
    private var EXTERNAL_PRIMARY = "external_primary"
    /**
     * Holds single-quoted names joined by commas, the shape of a SQL IN list; it stays
     * 'external_primary' until updateMountedVolumes replaces it.
     */
    private var MOUNTED_VOLUMES = "'${EXTERNAL_PRIMARY}'"
    /**
     * Set once, by loadMountedVolumes, to the first non-primary volume name in upper case; nothing
     * here resets it.
     */
    private var SDCARD_VOLUME: String? = null

    /**
     * Ignores null so callers can pass streams that never opened; an IOException from close is
     * logged and swallowed, so a finally block never throws.
     */
    private fun closeSilently(c: Closeable?) {
        if (c == null) return
        try {
            c.close()
        } catch (t: IOException) {
            Log.w(TAG, "close fail $t")
        }
    }

    private fun deleteFile(file: File) {
        if (file.exists()) {
            if (!file.delete()) {
                Log.e(TAG, "file could not be deleted")
            }
        }
    }

    private fun getAlbumIdFileName(appWidgetId: String): String = "widget_$appWidgetId.albums"

    // A bucket id is the hash of the lower-cased folder path
    private fun getBucketId(path: String): Int {
        // For example, "DCIM/Camera" and "dcim/camera" give the same id, because the path is
        // lower-cased with Locale.US before hashing.
        return path.lowercase(Locale.US).hashCode()
    }

    /**
     * The first lookup is timed and logged only if it takes over 300 ms. Any exception, including
     * a null externalCacheDir hitting !!, returns "" without caching, so the next call tries
     * again.
     */
    private fun getCacheDir(): String? {
        if (CACHE_DIR == null) {
            try {
                val startTime = System.currentTimeMillis()
                CACHE_DIR = AppResources.appContext.externalCacheDir!!.path
                val elapsedTime = System.currentTimeMillis() - startTime
                if (elapsedTime > 300) {
                    Log.i(TAG, "CacheDir{$CACHE_DIR} +$elapsedTime")
                }
            } catch (e: Exception) {
                Log.e(TAG, "getCacheDir failed e=${e.message}")
                return ""
            }
        }

        return CACHE_DIR
    }

    private fun getWidgetFileName(appWidgetId: String): String {
        return "widget_$appWidgetId.paths"
    }

    /**
     * For example, volumes ["external_primary", "1234-ABCD"] give "'external_primary','1234-abcd'"
     * and set SDCARD_VOLUME to "1234-ABCD". An empty result or any exception gives
     * "'external_primary'".
     */
    private fun loadMountedVolumes(context: Context): String {
        try {
            val volumes = MediaStore.getExternalVolumeNames(context)
            if (volumes.isNotEmpty()) {
                val joiner = StringJoiner(",")
                volumes.forEach { volume ->
                    if (volume != null) {
                        joiner.add("'${volume}'")
                    }
                    // Only the first non-null volume that differs from external_primary is kept,
                    // because later ones fail the null check.
                    if (SDCARD_VOLUME == null && (volume != null && EXTERNAL_PRIMARY != volume)) {
                        SDCARD_VOLUME = volume.uppercase(Locale.getDefault())
                    }
                }
                return joiner.toString().lowercase(Locale.getDefault())
            }
        } catch (e: Exception) {
            Log.e(TAG, "loadMountedVolumes failed e= + ${e.message}")
        }
        return "'external_primary'"
    }

    private fun makeDirectoryIfAbsent(dir: String?): Boolean {
        return dir != null && makeDirectoryIfAbsent(File(dir))
    }

    /**
     * Returns true when the directory already exists or mkdirs creates it; otherwise it logs
     * whether the argument was non-null and returns false.
     */
    private fun makeDirectoryIfAbsent(dir: File?): Boolean {
        if (dir != null && (dir.exists() || dir.mkdirs())) {
            return true
        }
        Log.w(TAG, "makeDirectoryIfAbsent failed ${dir != null}")
        return false
    }

    fun createDirectory(dir: String?): Boolean {
        return makeDirectoryIfAbsent(dir)
    }

    /**
     * Deletes depth-first and stops at the first entry it cannot delete, so earlier entries stay
     * deleted. A missing dir counts as success. If listFiles returns null, for example for a plain
     * file, it goes straight to dir.delete().
     */
    fun deleteDirectory(dir: File): Boolean {
        if (dir.exists()) {
            val contents = dir.listFiles()
            if (contents != null && contents.isNotEmpty()) {
                for (fileEntry in contents) {
                    if (fileEntry.isDirectory) {
                        if (!deleteDirectory(fileEntry)) {
                            Log.e(TAG, "deleteDirectory failed $fileEntry")
                            return false
                        }
                    } else {
                        val sucess = fileEntry.delete()
                        if (!sucess) {
                            Log.e(TAG, "deleteDirectory failed $fileEntry")
                            return false
                        }
                    }
                }
            }
            return dir.delete()
        }
        return true
    }

    fun getDefaultBuckets(): String {
        val joiner = StringJoiner(",", "(", ")")
        // Produces "(h1,h2,...,h7)", with one decimal hash per default path.
        DEFAULT_BUCKET_IDS.forEach { joiner.add(getBucketId(it).toString()) }
        return joiner.toString()
    }

    fun getMountedVolumes(): String {
        return MOUNTED_VOLUMES
    }

    /**
     * getExternalFilesDir may return null, and then so does this method. Only an exception falls
     * back to getCacheDir, which may itself return "".
     */
    fun getPrivatePath(subfolder: String?): String? {
        try {
            return AppResources.appContext.getExternalFilesDir(subfolder)?.path
        } catch (e: Exception) {
            Log.e(TAG, "getPrivatePath failed", e)
            return getCacheDir()
        }
    }

    /**
     * Reads "widget_<id>.albums" from the app's private files directory, where an ArrayList is
     * expected. The cast is unchecked, so element types are not verified. A missing file, a
     * non-list, an empty list or an I/O or class error all return a new empty list; other
     * exception types propagate.
     */
    fun readAlbumIds(context: Context, appWidgetId: Int): ArrayList<Int> {
        var fis: FileInputStream? = null
        var ois: ObjectInputStream? = null
        val list = ArrayList<Int>()
        val fileName = getAlbumIdFileName(appWidgetId.toString())
        try {
            fis = context.openFileInput(fileName)
            ois = ObjectInputStream(fis)
            val data = ois.readObject()
            if (data is ArrayList<*> && data.isNotEmpty()) {

                @Suppress("UNCHECKED_CAST")
                return data as ArrayList<Int>
            }
        } catch (e: FileNotFoundException) {
            Log.w(TAG, "file not found : ${e.message}")
        } catch (e: IOException) {
            Log.w(TAG, "IO Exception : ${e.message}")
        } catch (e: ClassNotFoundException) {
            Log.w(TAG, "class not found : ${e.message}")
        } finally {
            // This runs on the early return too; the streams stay null when opening failed, which
            // closeSilently accepts.
            closeSilently(fis)
            closeSilently(ois)
        }
        return list
    }

    /**
     * Follows the same read path as readAlbumIds, but on "widget_<id>.paths", and returns the
     * elements as strings without checking them.
     */
    fun readWidgetPaths(context: Context, appWidgetId: Int): ArrayList<String> {
        var fis: FileInputStream? = null
        var ois: ObjectInputStream? = null
        val list = ArrayList<String>()
        val fileName = getWidgetFileName(appWidgetId.toString())
        try {
            fis = context.openFileInput(fileName)
            ois = ObjectInputStream(fis)
            val data = ois.readObject()
            if (data is ArrayList<*> && data.isNotEmpty()) {

                @Suppress("UNCHECKED_CAST")
                return data as ArrayList<String>
            }
        } catch (e: FileNotFoundException) {
            Log.w(TAG, "file not found while reading widget path : ${e.message}")
        } catch (e: IOException) {
            Log.w(TAG, "IO exception : ${e.message}")
        } catch (e: ClassNotFoundException) {
            Log.w(TAG, "Class not found : ${e.message}")
        } finally {
            closeSilently(fis)
            closeSilently(ois)
        }
        return list
    }

    fun removeAllFiles(context: Context) {
        try {
            // Only top-level entries are removed. File.delete fails on a non-empty subdirectory,
            // and deleteFile just logs that failure.
            val files = context.filesDir.listFiles()
            if (files == null || files.isEmpty()) {
                return
            }
            for (file in files) {
                deleteFile(file)
            }
        } catch (e: Exception) {
            Log.e(TAG, "remove all files failed: ${e.message}")
        }
    }

    /**
     * Callers must run this with a context before getMountedVolumes reports anything beyond the
     * primary volume.
     */
    fun updateMountedVolumes(context: Context) {
        MOUNTED_VOLUMES = loadMountedVolumes(context)
    }
}
