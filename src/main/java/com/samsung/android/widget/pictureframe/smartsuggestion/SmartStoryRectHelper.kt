/*
 * Fits a crop rectangle to a widget's aspect ratio inside a source image, and picks the closest
 * entry from a fixed table of crop ratios. getNewRectWithRatio calls getCropRect twice: first it
 * sizes the given rect toward the widget ratio, then it widens that result within the source,
 * clamping at the source edges. findResolutionIndex scans the ratio table through nearestRatio.
 * The other helpers look up a precomputed crop rect by index and test whether a face lies fully
 * outside a crop. The object holds no mutable state.
 */
package com.samsung.android.widget.pictureframe.smartsuggestion

import android.graphics.Rect
import android.graphics.RectF

import com.samsung.android.widget.pictureframe.util.Log

import kotlin.math.abs

object SmartStoryRectHelper {
    /**
     * Only indices 1 up to the caller's limit are ever searched by findResolutionIndex, so index 0
     * is never picked.
     */
    private val TOTAL_SMART_CROP_RESOLUTION_RATIO = arrayListOf(
        10.0f,
        1.0f,
        0.75f,
        1.3333334f,
        0.5625f,
        1.7777778f,
        0.45f,
        2.2222223f,
        0.625f,
        1.6f,
        0.8007246f,
        1.2488688f,
        0.4f,
        2.5f,
        0.7f,
        1.4285715f,
        0.35f,
        2.857143f,
        0.80163044f,
        1.2474576f
    )
    /**
     * Returns an empty RectF when the index is out of range. Otherwise it returns the list's own
     * instance, so changing the result changes the list entry.
     */
    fun getRectFFromResolutionRatio(index: Int, totalSmartCropRectList: ArrayList<RectF>): RectF {
        return if (totalSmartCropRectList.isEmpty() || index < 0 || index >= totalSmartCropRectList.size) {
            RectF()
        } else {
            totalSmartCropRectList[index]
        }
    }

    /**
     * Comparisons are strict, so rects that only touch edges count as not outside. A face whose
     * bottom equals the crop's top returns false.
     */
    fun faceRectOutsideSmartCropRect(faceRect: Rect, smartCropRect: Rect): Boolean {
        return (faceRect.bottom < smartCropRect.top
            || faceRect.top > smartCropRect.bottom
            || faceRect.right < smartCropRect.left
            || faceRect.left > smartCropRect.right)
    }

    /**
     * The first pass may shrink or grow the rect toward the widget ratio. The second pass only
     * grows it, and it returns its input unchanged when no padding remains.
     */
    fun getNewRectWithRatio(widgetRatio: Float, cropRect: Rect, sourceRect: Rect): Rect {
        val ratioRect = getCropRectWithRatio(widgetRatio, cropRect, sourceRect)
        val expandedRect = expandCropRectWithSource(widgetRatio, ratioRect, sourceRect)
        return expandedRect
    }

    /**
     * Picks the table index whose ratio is nearest widgetRatio. For example, 0.6 with minValue 20
     * moves from index 1 (1.0) to 2 (0.75), then 4 (0.5625), then 8 (0.625), and returns 8.
     */
    fun findResolutionIndex(widgetRatio: Float, minValue: Int): Int {
        Log.d("SmartStoryRectHelper", "findResolutionIndex# screenRatio = $widgetRatio")
        var startIndex = 1
        val size = TOTAL_SMART_CROP_RESOLUTION_RATIO.size
        // The search bound is capped at the table size. A minValue of 2 or less skips the loop and
        // returns 1.
        var endIndex = minValue
        if (endIndex > size) {
            endIndex = size
        }
        for (loop in startIndex + 1 until endIndex) {
            val startRatio = TOTAL_SMART_CROP_RESOLUTION_RATIO[startIndex]
            // nearestRatio returns the later candidate on an equal distance, so ties move to the
            // higher index unless both ratios are identical.
            if (nearestRatio(
                    widgetRatio,
                    startRatio,
                    TOTAL_SMART_CROP_RESOLUTION_RATIO[loop]
                ) != TOTAL_SMART_CROP_RESOLUTION_RATIO[startIndex]
            ) {
                startIndex = loop
            }
        }
        return startIndex
    }

    private fun nearestRatio(ratio: Float, ratio0: Float, ratio1: Float): Float {
        // A non-positive ratio0 yields ratio1. A non-positive ratio1 with a positive ratio0 yields
        // ratio0.
        return if (ratio0 <= 0 || ratio1 <= 0 || abs(ratio - ratio0) < abs(ratio - ratio1)) {
            if (ratio0 <= 0) ratio1 else ratio0
        } else {
            ratio1
        }
    }

    private fun expandCropRectWithSource(widgetRatio: Float, cropRect: Rect, sourceRect: Rect): Rect {
        return getCropRect(sourceRect, widgetRatio, cropRect, true)
    }

    private fun getCropRectWithRatio(widgetRatio: Float, faceRect: Rect, sourceRect: Rect): Rect {
        return getCropRect(sourceRect, widgetRatio, faceRect, false)
    }

    private fun getCropRect(sourceRect: Rect, widgetRatio: Float, cropRect: Rect, isExpand: Boolean): Rect {
        // A source wider than the widget ratio is cropped horizontally (else branch). A narrower
        // one keeps the full width and pads vertically.
        val srcRatio = sourceRect.width().toFloat() / sourceRect.height()
        return if (srcRatio < widgetRatio) {
            // Padding is half the height gap to the target and is truncated toward zero. When it
            // is negative and isExpand is false, the final branch trims both edges inward.
            var padding = ((sourceRect.width() / widgetRatio - cropRect.height()) / 2).toInt()
            if (padding <= 0 && isExpand) {
                return cropRect
            }
            var top: Int
            var bottom: Int
            // Near the top edge, the shortfall is added below instead, and then clamped to the
            // source bottom.
            if (cropRect.top - sourceRect.top < padding) {
                val cutTop = padding - (cropRect.top - sourceRect.top)
                top = sourceRect.top
                bottom = cropRect.bottom + padding + cutTop
                if (bottom > sourceRect.bottom) {
                    bottom = sourceRect.bottom
                }
            } else if (sourceRect.bottom - cropRect.bottom < padding) {
                val cutBottom = padding - (sourceRect.bottom - cropRect.bottom)
                top = cropRect.top - padding - cutBottom
                bottom = sourceRect.bottom
                if (top < sourceRect.top) {
                    top = sourceRect.top
                }
            } else {
                bottom = cropRect.bottom + padding
                top = cropRect.top - padding
            }
            Rect(sourceRect.left, top, sourceRect.right, bottom)
        } else {
            var left: Int
            var right: Int
            // For a 1000x1000 source, ratio 0.5 and a crop spanning x 400..500, padding is
            // (500-100)/2 = 200, so the result spans 200..700. For a crop spanning 100..200, the
            // left margin of 100 is short by 100, so the result spans 0..500.
            val padding = ((sourceRect.height() * widgetRatio - cropRect.width()) / 2).toInt()
            if (padding <= 0 && isExpand) {
                return cropRect
            }
            if (cropRect.left - sourceRect.left < padding) {
                val cutRight = padding - (cropRect.left - sourceRect.left)
                left = sourceRect.left
                right = cropRect.right + padding + cutRight
                if (right > sourceRect.right) {
                    right = sourceRect.right
                }
            } else if (sourceRect.right - cropRect.right < padding) {
                val cutLeft = padding - (sourceRect.right - cropRect.right)
                left = cropRect.left - padding - cutLeft
                right = sourceRect.right
                if (left < sourceRect.left) {
                    left = sourceRect.left
                }
            } else {
                right = cropRect.right + padding
                left = cropRect.left - padding
            }
            Rect(left, sourceRect.top, right, sourceRect.bottom)
        }
    }
}
