package com.samsung.android.widget.pictureframe.graphics

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.media.MediaMetadataRetriever

import androidx.glance.oneui.common.AppWidgetSize

import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.graphics.decoder.ImageDecoder
import com.samsung.android.widget.pictureframe.graphics.utils.BitmapOptions
import com.samsung.android.widget.pictureframe.graphics.utils.BitmapPool
import com.samsung.android.widget.pictureframe.graphics.utils.LoadBitmapParams
import com.samsung.android.widget.pictureframe.graphics.utils.RectUtils
import com.samsung.android.widget.pictureframe.smartsuggestion.SmartStoryRectHelper
import com.samsung.android.widget.pictureframe.util.ExifUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Logger
import com.samsung.android.widget.pictureframe.util.ThumbnailHelper
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

import kotlin.math.max
import kotlin.math.roundToInt

object BitmapUtils {
    private const val TAG = "BitmapUtils"

    /**
     * Longest side of a bitmap handed to a widget: decodes are sampled down toward it and larger
     * results are scaled down to it.
     */
    private const val MAX_BITMAP_SIZE = 1024

    /**
     * Side used for a drawable that has no intrinsic size.
     */
    private const val DEFAULT_DRAWABLE_SIZE = 512

    /**
     * Always draws into a new bitmap, so callers may recycle the result without touching the
     * drawable's own bitmap.
     */
    private fun drawableToBitmap(context: Context, resId: Int, width: Int = 0, height: Int = 0): Bitmap {
        val drawable = context.getDrawable(resId)
            ?: throw Resources.NotFoundException("drawable $resId")
        val w = if (width > 0) width else if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else DEFAULT_DRAWABLE_SIZE
        val h = if (height > 0) height else if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else DEFAULT_DRAWABLE_SIZE
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Largest power of two that keeps the sampled longest side at or above targetSize; e.g.
     * 4000x3000 with 1024 gives 2 (2000x1500).
     */
    private fun getSampleSize(width: Int, height: Int, targetSize: Int): Int {
        var sampleSize = 1
        while (max(width, height) / (sampleSize * 2) >= targetSize) {
            sampleSize *= 2
        }
        return sampleSize
    }

    /**
     * Only 90, 180 and 270 rotate, as in RectUtils.getRotatedRect. The mirror is applied before
     * the rotation. Returns the source itself when nothing changes.
     */
    private fun rotateBitmap(bitmap: Bitmap, orientation: Int, isMirror: Boolean): Bitmap {
        val isRotated = orientation == 90 || orientation == 180 || orientation == 270
        if (!isRotated && !isMirror) {
            return bitmap
        }
        val matrix = Matrix()
        if (isMirror) {
            matrix.postScale(-1f, 1f)
        }
        if (isRotated) {
            matrix.postRotate(orientation.toFloat())
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun decodeImage(path: String, isHeif: Boolean): Bitmap? {
        val options = BitmapOptions(path).setPreferredHeif(isHeif)
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Log.e(TAG, "decodeImage failed. $options, ${Logger.getEncodedString(path)}")
            return null
        }
        options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, MAX_BITMAP_SIZE)
        return ImageDecoder.decodeFile(path, options)?.let { resizeForMaxBitmapSize(it) }
    }

    /**
     * A frame at the item's start time, at the decoding size of its resolution.
     */
    private fun decodeVideo(mediaItem: MediaItem): Bitmap? {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(mediaItem.mFilePath)
            val timeUs = mediaItem.mVideoStartTime * 1000
            val size = ThumbnailHelper.getVideoDecodingSize(mediaItem.mWidth, mediaItem.mHeight)
            val bitmap = if (size > 0) {
                retriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, size, size)
            } else {
                retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            }
            return bitmap?.let { resizeForMaxBitmapSize(it) }
        } catch (e: Exception) {
            Log.e(TAG, "decodeVideo failed. ${Logger.getEncodedString(mediaItem.mFilePath)} e=${e.message}")
        } finally {
            retriever.release()
        }
        return null
    }

    /**
     * Width over height of the widget: from its options, else from its size type. Null when
     * neither is known.
     */
    private fun getWidgetRatio(context: Context, widgetId: Int): Float? {
        return WidgetUtils.getWidgetRatio(context, widgetId)
            ?: WidgetUtils.getWidgetRatio(WidgetUtils.getWidgetSize(context, widgetId).toInt())
    }

    /**
     * The story's total crop list holds one rect per resolution ratio, in the stored (unrotated)
     * image, so a rotated photo looks for the inverse of the widget ratio. Otherwise the first
     * legacy rect is used.
     */
    private fun getSmartCropRectF(mediaItem: MediaItem, widgetRatio: Float): RectF? {
        if (!mediaItem.hasCropInfo()) {
            return null
        }
        mediaItem.mStorySmartCropRect?.let { totalCropRect ->
            RectUtils.parseTotalCropRect(totalCropRect)?.let { rectList ->
                val ratio = if (mediaItem.isLandscapePhoto) 1f / widgetRatio else widgetRatio
                val index = SmartStoryRectHelper.findResolutionIndex(ratio, rectList.size)
                return SmartStoryRectHelper.getRectFFromResolutionRatio(index, rectList)
            }
        }
        return mediaItem.mLegacySmartCropRect?.let { RectUtils.getSmartCropRectF(it, 0) }
    }

    /**
     * The crop, in the rotated bitmap, with the widget's ratio around the region of interest: the
     * smart crop rect, or the face when there is no smart crop rect or the face lies outside it,
     * else the centre.
     */
    private fun getCropRect(mediaItem: MediaItem, bitmap: Bitmap, widgetRatio: Float, isMirror: Boolean): Rect {
        val width = bitmap.width
        val height = bitmap.height
        var interestRect: Rect? = getSmartCropRectF(mediaItem, widgetRatio)?.let {
            RectUtils.getSmartCropRect(bitmap, it)
        }
        if (mediaItem.hasFaceData()) {
            val faceRect = RectUtils.getFaceRectF(mediaItem.mFacePosRatio!!)?.let {
                RectUtils.getSmartCropRect(bitmap, it)
            }
            if (faceRect != null &&
                (interestRect == null || SmartStoryRectHelper.faceRectOutsideSmartCropRect(faceRect, interestRect))) {
                interestRect = faceRect
            }
        }
        val isSideways = mediaItem.mOrientation == 90 || mediaItem.mOrientation == 270
        val sourceRect = if (isSideways) Rect(0, 0, height, width) else Rect(0, 0, width, height)
        if (interestRect == null) {
            return SmartStoryRectHelper.getNewRectWithRatio(widgetRatio, sourceRect, sourceRect)
        }
        if (isMirror) {
            interestRect = Rect(width - interestRect.right, interestRect.top, width - interestRect.left, interestRect.bottom)
        }
        val rotatedRect = RectUtils.getRotatedRect(interestRect, width, height, mediaItem.mOrientation) ?: sourceRect
        val cropRect = SmartStoryRectHelper.getNewRectWithRatio(widgetRatio, rotatedRect, sourceRect)
        return if (cropRect.intersect(sourceRect)) cropRect else sourceRect
    }

    fun applyBitmapPool(options: BitmapOptions) {
        BitmapPool.applyBitmapPool(options)
    }

    /**
     * Returns the source when it fits; otherwise a scaled copy, and the source is recycled.
     */
    fun resizeForMaxBitmapSize(bitmap: Bitmap): Bitmap {
        val longSide = max(bitmap.width, bitmap.height)
        if (longSide <= MAX_BITMAP_SIZE) {
            return bitmap
        }
        val scale = MAX_BITMAP_SIZE.toFloat() / longSide
        val resized = Bitmap.createScaledBitmap(
            bitmap,
            max(1, (bitmap.width * scale).roundToInt()),
            max(1, (bitmap.height * scale).roundToInt()),
            true
        )
        if (resized !== bitmap) {
            bitmap.recycle()
        }
        return resized
    }

    /**
     * Decodes the item as stored, without rotation or crop.
     */
    fun decodeFile(context: Context, params: LoadBitmapParams): Bitmap? {
        val mediaItem = params.mediaItem
        return if (mediaItem.mIsVideo) {
            decodeVideo(mediaItem)
        } else {
            decodeImage(mediaItem.mFilePath, mediaItem.isHeif())
        }
    }

    /**
     * Rotates (and mirrors) the bitmap as the item is shown and, with smart crop, crops it to the
     * widget's ratio. The source is left as it is, so one decode can be post-processed twice; the
     * result may be the source itself.
     */
    fun postProcessBitmap(context: Context, params: LoadBitmapParams, bitmap: Bitmap?): Bitmap? {
        bitmap ?: return null
        val mediaItem = params.mediaItem
        val isMirror = ExifUtils.isHorizontalMirror(mediaItem.mOrientationTag)
        val rotated = rotateBitmap(bitmap, mediaItem.mOrientation, isMirror)
        if (!params.supportSmartCrop()) {
            return rotated
        }
        val widgetRatio = getWidgetRatio(context, params.widgetId) ?: return rotated
        val cropRect = getCropRect(mediaItem, bitmap, widgetRatio, isMirror)
        if (cropRect.width() <= 0 || cropRect.height() <= 0 ||
            (cropRect.width() == rotated.width && cropRect.height() == rotated.height)) {
            return rotated
        }
        val cropped = Bitmap.createBitmap(rotated, cropRect.left, cropRect.top, cropRect.width(), cropRect.height())
        if (rotated !== bitmap && cropped !== rotated) {
            rotated.recycle()
        }
        return cropped
    }

    fun getThumbnail(context: Context, params: LoadBitmapParams): Bitmap? {
        val decoded = decodeFile(context, params)
        if (decoded == null) {
            Log.e(TAG, "[${params.widgetId}] getThumbnail failed, pos ${params.position}")
            return null
        }
        val bitmap = postProcessBitmap(context, params, decoded)
        if (bitmap !== decoded) {
            decoded.recycle()
        }
        return bitmap
    }

    /**
     * Decodes an album's custom cover, which Gallery keeps as its own file, turned by the cover's
     * orientation.
     */
    fun getBitmapFromGalleryStorage(widgetId: Int, context: Context, mediaItem: MediaItem): Bitmap? {
        val path = mediaItem.mCustomCoverPath ?: return null
        val options = BitmapOptions(path)
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Log.e(TAG, "[$widgetId] getBitmapFromGalleryStorage failed. $options, ${Logger.getEncodedString(path)}")
            return null
        }
        options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, MAX_BITMAP_SIZE)
        val decoded = ImageDecoder.decodePriorityFile(path, options) ?: return null
        val resized = resizeForMaxBitmapSize(decoded)
        val bitmap = rotateBitmap(resized, mediaItem.mOrientation, false)
        if (bitmap !== resized) {
            resized.recycle()
        }
        return bitmap
    }

    /**
     * Shown in place of a photo that could not be loaded.
     */
    fun getDefaultBitmap(context: Context): Bitmap {
        return drawableToBitmap(context, R.drawable.thumbnail_image_error)
    }

    /**
     * The welcome artwork of the size: 2x1 for Small, 2x2 for Medium, 4x2 for Large, 4x3 else.
     */
    fun getWelcomeBitmap(context: Context, widgetSize: AppWidgetSize): Bitmap {
        val resId = when (widgetSize) {
            AppWidgetSize.Small -> R.drawable.oobe_2x1_start_rec
            AppWidgetSize.Medium -> R.drawable.oobe_2x2_start_rec
            AppWidgetSize.Large -> R.drawable.oobe_4x2_start_rec
            else -> R.drawable.oobe_4x3_start_rec
        }
        return drawableToBitmap(context, resId)
    }

    fun getMediumWelcomeBitmap(context: Context): Bitmap {
        return getWelcomeBitmap(context, AppWidgetSize.Medium)
    }

    /**
     * The empty-state drawable of an irregular shape, offset by the shape id as in
     * WidgetUtils.getBackgroundShape. Null when there is no such drawable.
     */
    fun getEmptyBitmap(context: Context, bgShape: Int): Bitmap? {
        return try {
            drawableToBitmap(context, R.drawable.widget_shape_irre_empty_0 + bgShape)
        } catch (e: Resources.NotFoundException) {
            Log.e(TAG, "getEmptyBitmap failed. shape = $bgShape e=${e.message}")
            null
        }
    }

    /**
     * Returns a new bitmap of the source cut to the shape's mask (the masking drawable offset by
     * the shape id); the source is left for the caller to keep or recycle. A photo is centre-cropped
     * to the mask's ratio; with isOobe the whole artwork, made for the widget frame, is fitted to
     * the mask.
     */
    fun cropPlayfulBitmap(
        context: Context,
        widgetId: Int,
        bitmap: Bitmap,
        shape: Int,
        isOobe: Boolean = false
    ): Bitmap {
        val mask = context.getDrawable(R.drawable.widget_shape_irre_masking_0 + shape)
            ?: throw Resources.NotFoundException("masking shape $shape")
        var width = bitmap.width
        var height = bitmap.height
        if (!isOobe && mask.intrinsicWidth > 0 && mask.intrinsicHeight > 0) {
            // The largest area of the mask's ratio that fits in the source.
            val scale = minOf(width.toFloat() / mask.intrinsicWidth, height.toFloat() / mask.intrinsicHeight)
            width = max(1, (mask.intrinsicWidth * scale).toInt())
            height = max(1, (mask.intrinsicHeight * scale).toInt())
        }
        Log.d(TAG, "[$widgetId] cropPlayfulBitmap shape = $shape, ${bitmap.width}x${bitmap.height} -> ${width}x$height")
        val left = (bitmap.width - width) / 2
        val top = (bitmap.height - height) / 2
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(
            bitmap,
            Rect(left, top, left + width, top + height),
            Rect(0, 0, width, height),
            Paint(Paint.FILTER_BITMAP_FLAG)
        )
        // Keeps the photo only where the mask is opaque.
        val maskBitmap = drawableToBitmap(context, R.drawable.widget_shape_irre_masking_0 + shape, width, height)
        canvas.drawBitmap(maskBitmap, 0f, 0f, Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        })
        maskBitmap.recycle()
        return result
    }
}
