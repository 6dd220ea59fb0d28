/*
 * Keeps decoded bitmaps in memory so widgets can reuse them without decoding again. Each widget
 * has a current bitmap and at most one pending next bitmap. Each cover index has one bitmap tagged
 * with its load key. A single OOBE masking bitmap is filled lazily from the disk cache. Loaders
 * store results through the add methods, and readers look them up by widget id and key.
 */
package com.samsung.android.widget.pictureframe.graphics.bitmap

import android.graphics.Bitmap

import com.samsung.android.widget.pictureframe.diskcache.DiskLruCacheHelper
import com.samsung.android.widget.pictureframe.util.AppResources

import java.util.concurrent.ConcurrentHashMap

object BitmapMgr {

    private var mOobeMaskingBmp: Bitmap? = null

    /**
     * Per widget, the inner map holds at most one next bitmap, since addNextBitmap replaces it
     * with a new map on each insert.
     */
    private val mNextBitmapMap: ConcurrentHashMap<Int, HashMap<String, Bitmap?>> = ConcurrentHashMap()
    private val mCurBitmapMap: ConcurrentHashMap<Int, Bitmap?> = ConcurrentHashMap()
    /**
     * Each index stores the key alongside its bitmap so that getCoverBitmap can reject an entry
     * whose key no longer matches the requested one.
     */
    private val mCoverBitmap: ConcurrentHashMap<Int, Pair<String, Bitmap?>> = ConcurrentHashMap()

    fun addCoverBitmap(index: Int, key: String, bitmap: Bitmap?) {
        mCoverBitmap[index] = key to bitmap
    }

    fun addCurBitmap(widgetId: Int, bitmap: Bitmap?) {
        mCurBitmapMap[widgetId] = bitmap
    }

    fun addNextBitmap(widgetId: Int, key: String, bitmap: Bitmap) {
        mNextBitmapMap[widgetId] = hashMapOf(key to bitmap)
    }

    fun addOobeMaskingBmp(bitmap: Bitmap) {
        mOobeMaskingBmp = bitmap
    }

    /**
     * Only next and current bitmaps are dropped here; cover bitmaps and the masking bitmap stay
     * until removeCoverBitmap or a new add replaces them.
     */
    fun clearAllBitmap() {
        mNextBitmapMap.clear()
        mCurBitmapMap.clear()
    }

    /**
     * Prefers the next bitmap stored under this key; if there is none, it falls back to the
     * widget's current bitmap, which is returned whatever key it was loaded for.
     */
    fun getBitmapCached(wId: Int, key: String): Bitmap? {
        return getNextBitmap(wId, key) ?: getCurBitmap(wId)
    }

    fun getCoverBitmap(index: Int, key: String): Bitmap? {
        return if (mCoverBitmap[index]?.first == key) {
            mCoverBitmap[index]?.second
        } else {
            null
        }
    }

    fun getCurBitmap(widgetId: Int): Bitmap? {
        return mCurBitmapMap[widgetId]
    }

    fun getNextBitmap(widgetId: Int, key: String): Bitmap? {
        return mNextBitmapMap[widgetId]?.get(key)
    }

    fun getOobeMaskingBmp(): Bitmap? {
        // A cache miss leaves the field null, so the disk cache is read again on every call until
        // a bitmap is found or added.
        return mOobeMaskingBmp ?: let {
            mOobeMaskingBmp = getMaskingBmpFromDiskCache()
            mOobeMaskingBmp
        }
    }

    private fun getMaskingBmpFromDiskCache(): Bitmap? {
        return DiskLruCacheHelper.getInstance(AppResources.appContext)
            .getBitmap("oobe_masking_bmp_cached")
    }

    fun removeBitmap(widgetId: Int) {
        mNextBitmapMap.remove(widgetId)
        mCurBitmapMap.remove(widgetId)
    }

    fun removeCoverBitmap() {
        mCoverBitmap.clear()
    }

    fun removeCurBitmap(widgetId: Int) {
        mCurBitmapMap.remove(widgetId)
    }
}
