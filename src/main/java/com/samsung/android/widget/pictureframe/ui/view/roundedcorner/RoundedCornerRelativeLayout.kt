/*
 * Wraps a RelativeLayout so that a SeslRoundedCorner helper, created once during construction,
 * paints rounded corners over the children after each draw pass. Callers choose which corners are
 * rounded through setRoundedCorners, and the corner color is copied across corners there only when
 * the recolor flag is set.
 */
package com.samsung.android.widget.pictureframe.ui.view.roundedcorner

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.RelativeLayout

import androidx.appcompat.util.SeslRoundedCorner

class RoundedCornerRelativeLayout(
    context: Context,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs) {

    private var _seslRoundedCorner: SeslRoundedCorner? = null
    private var _needToRecolorCorner = false


    init {
        init()
    }

    public override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Drawn after super.dispatchDraw so the corners sit on top of the children.
        _seslRoundedCorner?.drawRoundedCorner(canvas)
    }

    fun init() {
        if (_seslRoundedCorner == null) {
            _seslRoundedCorner = SeslRoundedCorner(context)
        }
    }

    fun setRoundedCorners(corners: Int) {
        _seslRoundedCorner?.setRoundedCorners(corners)
        if (_needToRecolorCorner) {
            try {
                _seslRoundedCorner?.let {
                    it.setRoundedCornerColor(0xF, it.getRoundedCornerColor(1))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
