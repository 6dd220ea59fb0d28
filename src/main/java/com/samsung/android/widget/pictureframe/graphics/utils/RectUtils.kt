/*
 * Parses rectangles from comma-separated strings of left,top,right,bottom floats and maps them
 * onto images. It picks a face or smart-crop rect by index, scales a ratio rect to a bitmap's
 * pixels, and rotates a pixel rect by image orientation. Parsing failures end in null rather than
 * an exception, so callers check for null.
 */
package com.samsung.android.widget.pictureframe.graphics.utils

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import com.samsung.android.widget.pictureframe.util.Log
import java.util.ArrayList
import java.util.StringTokenizer

object RectUtils {
    /**
     * Accepts any non-null rect whose four coordinates multiply to less than 1; for example,
     * 0.1,0.2,0.5,0.6 gives 0.006.
     */
    private fun isValidRectRatio(rect: RectF?): Boolean {
        return rect != null && rect.left * rect.right * rect.top * rect.bottom < 1.0f
    }

    private fun toRectFList(rects: String): ArrayList<RectF>? {
        val rectList = ArrayList<RectF>()
        try {
            // Splits on both ',' and '|' and reads at most six rects. A trailing rect with fewer
            // than four numbers, or a non-numeric token, throws, and the rects parsed so far are
            // kept.
            val tokenizer = StringTokenizer(rects, ",|")
            for (i in 0..5) {
                if (tokenizer.hasMoreElements()) {
                    val rf = RectF()
                    rf.left = tokenizer.nextToken().toFloat()
                    rf.top = tokenizer.nextToken().toFloat()
                    rf.right = tokenizer.nextToken().toFloat()
                    rf.bottom = tokenizer.nextToken().toFloat()
                    rectList.add(rf)
                }
            }
        } catch (e: Exception) {
            Log.w("RectUtils", "toRectFList failed e=" + e.message)
        }
        return if (rectList.isEmpty()) null else rectList
    }

    fun getFaceRectF(rect: String): RectF? {
        val rectF = toRectFList(rect) ?: return null
        return rectF[0]
    }

    fun getRotatedRect(rect: Rect?, drawableWidth: Int, drawableHeight: Int, orientation: Int): Rect? {
        // Orientation 0, or any value other than 90, 180 or 270, returns the rect unchanged.
        if (rect == null || orientation == 0) {
            return rect
        }
        return if (orientation == 90) {
            // For example, rect 10,20,30,40 with drawableHeight 100 becomes 60,10,80,30.
            Rect(drawableHeight - rect.bottom, rect.left, drawableHeight - rect.top, rect.right)
        } else if (orientation == 180) {
            Rect(drawableWidth - rect.right, drawableHeight - rect.bottom, drawableWidth - rect.left, drawableHeight - rect.top)
        } else if (orientation == 270) {
            Rect(rect.top, drawableWidth - rect.right, rect.bottom, drawableWidth - rect.left)
        } else {
            rect
        }
    }

    fun getSmartCropRect(bmp: Bitmap, cropRectRatio: RectF): Rect {
        return getSmartCropRect(cropRectRatio, bmp.width, bmp.height)
    }

    fun getSmartCropRectF(rect: String, index: Int): RectF? {
        val rectF = toRectFList(rect) ?: return null
        // Clamps an index past the end to the last rect: with three rects, index 5 picks index 2.
        val realIndex = if (rectF.size - 1 > index) index else rectF.size - 1
        return rectF[realIndex]
    }

    fun parseTotalCropRect(totalCropRectString: String): ArrayList<RectF>? {
        try {
            // Reads up to 20 rects, separated by commas only.
            return if (!TextUtils.isEmpty(totalCropRectString)) {
                toRectFList(totalCropRectString, 20)
            } else {
                null
            }
        } catch (e: Exception) {
        }
        return null
    }

    private fun getSmartCropRect(cropRectRatio: RectF, w: Int, h: Int): Rect {
        // A ratio rect that fails the check yields the whole bitmap, 0,0,w,h.
        if (!isValidRectRatio(cropRectRatio)) {
            return Rect(0, 0, w, h)
        }
        val crop = Rect()
        // Scales ratios to pixels with truncation: ratios 0.1,0.2,0.5,0.6 on 200x100 give left 20,
        // top 20, right 100, bottom 60.
        crop.left = (w * cropRectRatio.left).toInt()
        crop.right = (w * cropRectRatio.right).toInt()
        crop.top = (h * cropRectRatio.top).toInt()
        crop.bottom = (h * cropRectRatio.bottom).toInt()
        return crop
    }

    /**
     * transform rect string to rectF list
     *
     * @param rects         comma-separated rect values (left,top,right,bottom,...)
     *
     * @param maxClusters numbers of rect
     * @return List<RectF>
     */
    private fun toRectFList(rects: String, maxClusters: Int): ArrayList<RectF>? {
        val tokenizer = StringTokenizer(rects, ",")
        val rectList = ArrayList<RectF>()
        var i = 0
        while (i < maxClusters && tokenizer.hasMoreElements()) {
            try {
                val rf = RectF()
                rf.left = tokenizer.nextToken().toFloat()
                // A rect cut short by the end of the string stops parsing and is dropped, while
                // rects already added are kept.
                if (!tokenizer.hasMoreTokens()) break
                rf.top = tokenizer.nextToken().toFloat()
                if (!tokenizer.hasMoreTokens()) break
                rf.right = tokenizer.nextToken().toFloat()
                if (!tokenizer.hasMoreTokens()) break
                rf.bottom = tokenizer.nextToken().toFloat()
                rectList.add(rf)
            } catch (e: Exception) {
                Log.w("TAG", "toRectFList failed e=" + e.message)
                break
            }
            i++
        }
        return if (rectList.isEmpty()) null else rectList
    }
}
