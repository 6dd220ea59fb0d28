// Stand-in for the device vendor's androidx.appcompat.util.SeslRoundedCorner (draws rounded
// corners over a view's content), which no registry serves. It fills, at each chosen corner of the
// canvas's clip bounds, the area outside a quarter circle with that corner's colour. Corners are
// the flags 1 top left, 2 top right, 4 bottom left, 8 bottom right; all four are chosen until
// setRoundedCorners says otherwise; the radius is 26 dp; the colour starts as the theme's
// android:colorBackground.
package androidx.appcompat.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF

class SeslRoundedCorner(context: Context) {
    private var mRoundedCorners = 0xF
    private val mRadius = 26 * context.resources.displayMetrics.density
    private val mColors = IntArray(4)
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mPath = Path()
    private val mBounds = Rect()

    init {
        val a = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground))
        mColors.fill(a.getColor(0, Color.WHITE))
        a.recycle()
    }

    fun setRoundedCorners(corners: Int) {
        mRoundedCorners = corners and 0xF
    }

    fun setRoundedCornerColor(corners: Int, color: Int) {
        for (i in 0 until 4) {
            if (corners and (1 shl i) != 0) mColors[i] = color
        }
    }

    /** [corner] is one corner flag; anything else throws IllegalArgumentException. */
    fun getRoundedCornerColor(corner: Int): Int {
        require(corner in intArrayOf(1, 2, 4, 8)) { "not a single corner: $corner" }
        return mColors[Integer.numberOfTrailingZeros(corner)]
    }

    fun drawRoundedCorner(canvas: Canvas) {
        canvas.getClipBounds(mBounds)
        val l = mBounds.left.toFloat()
        val t = mBounds.top.toFloat()
        val r = mBounds.right.toFloat()
        val b = mBounds.bottom.toFloat()
        val d = 2 * mRadius
        for (i in 0 until 4) {
            if (mRoundedCorners and (1 shl i) == 0) continue
            mPath.reset()
            when (i) {
                0 -> {
                    mPath.moveTo(l, t)
                    mPath.lineTo(l + mRadius, t)
                    mPath.arcTo(RectF(l, t, l + d, t + d), 270f, -90f)
                }
                1 -> {
                    mPath.moveTo(r, t)
                    mPath.lineTo(r, t + mRadius)
                    mPath.arcTo(RectF(r - d, t, r, t + d), 0f, -90f)
                }
                2 -> {
                    mPath.moveTo(l, b)
                    mPath.lineTo(l, b - mRadius)
                    mPath.arcTo(RectF(l, b - d, l + d, b), 180f, -90f)
                }
                else -> {
                    mPath.moveTo(r, b)
                    mPath.lineTo(r - mRadius, b)
                    mPath.arcTo(RectF(r - d, b - d, r, b), 90f, -90f)
                }
            }
            mPath.close()
            mPaint.color = mColors[i]
            canvas.drawPath(mPath, mPaint)
        }
    }
}
