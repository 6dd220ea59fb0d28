package com.samsung.android.widget.pictureframe.interactive.animation.state

/**
 * Only updateCurrentActivePosition has a default empty body. Implementers must supply both the
 * start and end callbacks.
 */
interface StateAnimationListener {
    /**
     * Called when the animations on card stacks is starting
     */
    fun onAnimationStart()

    /**
     * Called after the animations on card stacks is finish
     */
    fun onAnimationEnd()

    /**
     * Called to update the active stack position
     * @param index current card stack position
     */
    fun updateCurrentActivePosition(index: Int) {}
}
