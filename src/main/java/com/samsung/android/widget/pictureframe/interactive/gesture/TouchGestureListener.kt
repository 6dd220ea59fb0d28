package com.samsung.android.widget.pictureframe.interactive.gesture

import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class TouchGestureListener(private val callback: TouchGestureCallback) : View.OnTouchListener {
    private var x1 = 0f
    private var y1 = 0f
    /**
     * Latches after the first swipe action, so one gesture triggers at most one action. It is
     * cleared on ACTION_DOWN and ACTION_UP.
     */
    private var swipeDetected = false

    private val MOVE_THRESHOLD = 10f // Adjust this value as needed
    private val SWIPE_THRESHOLD = 100 // Adjust this value as needed
    private val CLICK_THRESHOLD = 200 // Adjust this value as needed

    private fun handleSwipe(x1: Float, y1: Float, x2: Float, y2: Float) {
        val deltaX = x2 - x1
        val deltaY = y2 - y1
        if (abs(deltaX) > abs(deltaY)) {
            // horizontal gestures are ignored
        } else {
            // Needs mostly vertical travel over 100px. For example, dx=30 and dy=-150 calls
            // animateCardsBackward.
            if (abs(deltaY) > SWIPE_THRESHOLD) {
                if (deltaY > 0) {
                    // Swipe down
                    callback.animateCardsForward()
                } else {
                    // Swipe up
                    callback.animateCardsBackward()
                }
                swipeDetected = true
            }
        }
    }


    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                swipeDetected = false
                x1 = event.x
                y1 = event.y
                // ACTION_UP casts this tag back to Long, so the view's tag must not hold anything
                // else.
                view.setTag(System.currentTimeMillis())
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val x2 = event.x
                val y2 = event.y
                // Only vertical travel is tested here, so horizontal drift alone never reaches
                // handleSwipe during a move.
                if (abs(y2 - y1) > MOVE_THRESHOLD) {
                    // it is a swipe
                    if (!swipeDetected) handleSwipe(x1, y1, x2, y2)
                }
                return true
            }

            MotionEvent.ACTION_UP -> {
                val x2 = event.x
                val y2 = event.y
                // check if it is a swipe or a click
                // if it is swipe go for swipe actions
                if (System.currentTimeMillis() - (view.getTag() as Long) < CLICK_THRESHOLD
                    && abs(x2 - x1) < MOVE_THRESHOLD && abs(y2 - y1) < MOVE_THRESHOLD
                ) {
                    // it is a click
                    callback.onClick(view.id)
                } else {
                    // A swipe not caught during moves, such as a short fast flick, can still fire
                    // on release.
                    if (!swipeDetected) handleSwipe(x1, y1, x2, y2)
                }
                swipeDetected = false
                return true
            }
        }
        // Other actions, including ACTION_CANCEL, are not consumed and do not reset swipeDetected.
        return false
    }
}
