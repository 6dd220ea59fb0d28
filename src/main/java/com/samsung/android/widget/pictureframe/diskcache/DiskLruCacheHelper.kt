/*
 * Process-wide singleton that stores bitmaps and Gson-serialized objects on disk in a
 * DiskLruCache, keyed by string. getInstance creates it once under dataChangeLock, and init opens
 * the cache directory chosen by getDiskCacheDir. Reads take value index 0 from a snapshot and
 * close it afterwards. Writes go through an editor, which is committed when writing succeeds and
 * aborted on failure. If opening the cache throws, mDiskCache stays null, getters return null and
 * writers do nothing.
 */
package com.samsung.android.widget.pictureframe.diskcache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.jakewharton.disklrucache.DiskLruCache
import com.samsung.android.widget.pictureframe.util.toMB
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringWriter

/**
 * A simple cache helper using DiskLruCache.
 * Save images and objects to a disk.
 * note: The method should be called in a background thread
 */
class DiskLruCacheHelper private constructor(
    context: Context,
    uniqueName: String,
    diskCacheSize: Long,
    format: Bitmap.CompressFormat,
    quality: Int
) {
    /**
     * These defaults are replaced by the constructor's format and quality only after
     * DiskLruCache.open succeeds in init.
     */
    private var mCompressFormat = Bitmap.CompressFormat.JPEG
    private var mCompressQuality = 70
    /**
     * Null when opening failed; every public method checks this before touching the cache.
     */
    private var mDiskCache: DiskLruCache? = null

    private fun getDiskCacheDir(context: Context, uniqueName: String): File {
        val cachePath: String?
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Utils.isExternalStorageRemovable()) {
            val f = Utils.getExternalCacheDir(context)
            cachePath = f?.path
        } else {
            cachePath = context.cacheDir?.path
        }
        return File(cachePath + File.separator + uniqueName)
    }

    @Throws(IOException::class)
    private fun writeBitmapToFile(bitmap: Bitmap, editor: DiskLruCache.Editor): Boolean {
        // Value index 0 is the only slot, because the cache is opened with one value per entry;
        // the finally block closes the stream before the caller commits or aborts.
        val out = BufferedOutputStream(editor.newOutputStream(0), 8192)
        try {
            return bitmap.compress(mCompressFormat, mCompressQuality, out)
        } finally {
            out.close()
        }
    }

    /**
     * Returns null when there is no cache, when the key is absent, when the snapshot has no stream
     * or when decoding fails; IOExceptions are printed, not thrown.
     */
    fun getBitmap(key: String): Bitmap? {
        if (mDiskCache == null) return null
        var snapshot: DiskLruCache.Snapshot?
        var bitmap: Bitmap? = null
        try {
            snapshot = mDiskCache!![key]
            //if not exist this key file, snapshot will be null
            if (snapshot == null) return null
            try {
                val `in` = snapshot.getInputStream(0) ?: return null

                val buffIn = BufferedInputStream(`in`, 8192)
                bitmap = BitmapFactory.decodeStream(buffIn)
            } finally {
                // Closing in finally releases the snapshot's file handles even if decoding throws.
                snapshot.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Reads the stored UTF-8 JSON and lets Gson build an instance of classType; any exception,
     * parse errors included, is printed and null is returned.
     */
    fun <T> getObject(key: String, classType: Class<T>): T? {
        if (mDiskCache == null) return null
        var item = mDiskCache!![key] ?: return null
        var obj: T? = null
        try {
            val inputStream = item.getInputStream(0)
            val reader = if (inputStream != null) {
                BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8192)
            } else {
                null
            }
            reader.use {
                obj = Gson().fromJson(it, classType)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The snapshot is closed in finally whether parsing succeeded or not.
            item.close()
        }
        return obj
    }

    fun put(key: String, data: Bitmap) {
        // This uses the same lock as getInstance, so bitmap writes are serialized with each other;
        // the object put, getters and remove do not take this lock.
        synchronized(dataChangeLock) {
            if (mDiskCache == null) return
            var editor: DiskLruCache.Editor? = null
            try {
                // A null editor from edit() skips the write.
                editor = mDiskCache!!.edit(key) ?: return
                // Only a successful compress is committed; otherwise the entry is aborted, so no
                // half-written bitmap becomes readable.
                if (writeBitmapToFile(data, editor)) {
                    mDiskCache!!.flush()
                    editor.commit()
                } else {
                    editor.abort()
                }
            } catch (e: IOException) {
                try {
                    editor?.abort()
                } catch (ignored: IOException) {

                }
            }
        }
    }

    fun remove(key: String) {
        if (mDiskCache == null) return
        try {
            mDiskCache!!.remove(key)
            Log.i("DiskLruCacheHelper", "Remove key: $key")
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Serializes obj by its runtime class, so getObject must be given a compatible class to read
     * it back.
     */
    fun put(key: String, obj: Any) {
        if (mDiskCache == null) return
        var editor: DiskLruCache.Editor? = null
        try {
            editor = mDiskCache!!.edit(key) ?: return
            val parser = Gson()
            val writer = StringWriter()
            // Serialize the object to JSON through a configured writer
            try {
                val jsonWriter = parser.newJsonWriter(writer)
                parser.toJson(obj, obj.javaClass, jsonWriter)
            } catch (e: IOException) {
                // JsonIOException is a runtime exception, so the IOException catch below does not
                // handle it and it reaches the caller.
                throw JsonIOException(e)
            }
            val json = writer.toString()
            val out = editor.newOutputStream(0)
            out.use {
                it.write(json.toByteArray(Charsets.UTF_8))
            }
            // Unlike the bitmap put, this method commits before flushing and runs without
            // dataChangeLock.
            editor.commit()
            mDiskCache!!.flush()
        } catch (e: IOException) {
            try {
                editor?.abort()
            } catch (ignored: IOException) {

            }
        }
    }

    companion object {
        val dataChangeLock = Any()
        private var instance: DiskLruCacheHelper? = null

        /**
         * Get Instance for DiskLruCacheHelper
         *
         * @param context Target Context
         * @return DiskLruCacheHelper
         */
        fun getInstance(context: Context): DiskLruCacheHelper {
            // Only the first call's context is used, to locate the cache directory; later calls
            // return the same instance whatever context they pass.
            synchronized(dataChangeLock) {
                if (instance == null) {
                    val cacheName = "pfw_disk_cache"
                    instance = DiskLruCacheHelper(
                        context,
                        cacheName,
                        20.toMB().toLong(),
                        Bitmap.CompressFormat.PNG,
                        100
                    )
                }
                return instance!!
            }
        }
    }

    init {
        try {
            val dir = getDiskCacheDir(context, uniqueName)
            // The second argument is an app version of 1 and the third is a value count of 1,
            // which is why every read and write uses index 0.
            mDiskCache = DiskLruCache.open(dir, 1, 1, diskCacheSize)
            mCompressFormat = format
            mCompressQuality = quality
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
