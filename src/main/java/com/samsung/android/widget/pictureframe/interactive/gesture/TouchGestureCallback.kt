package com.samsung.android.widget.pictureframe.interactive.gesture

/**
 * TouchGestureListener calls animateCardsForward for a downward swipe and animateCardsBackward for
 * an upward one. Horizontal swipes call neither.
 */
interface TouchGestureCallback {
    /**
     * Called to animate the cards in the widget view in forward direction
     */
    fun animateCardsForward()

    /**
     * Called to animate the cards in the widget view in backward direction
     */
    fun animateCardsBackward()

    /**
     * Called for click action on the view
     * @param viewId view id of the widget view
     */
    fun onClick(viewId: Int)
}
