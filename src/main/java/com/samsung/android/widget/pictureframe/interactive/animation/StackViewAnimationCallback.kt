/*
 * Reports animation milestones and active-card changes back to the host.
 */
package com.samsung.android.widget.pictureframe.interactive.animation

interface StackViewAnimationCallback{
    fun initialAnimationEnd()
    fun shrinkCardAnimationEnd()
    fun updateCurrentActivePosition(newPosition: Int)
}
