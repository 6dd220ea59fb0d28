/*
 * Lays out the expanded stack. Cards before the current position are hidden at 1.2 scale with a
 * top-centre pivot, ready for a backward step to bring them in. Each other card gets depth index -
 * current, a scale of 0.9 to the power of that depth, and a vertical offset from
 * calculateTranslationY, applied either at once or through animators. The active position is left
 * unchanged.
 */
package com.samsung.android.widget.pictureframe.interactive.animation.action

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import com.samsung.android.widget.pictureframe.interactive.animation.state.StateAnimationListener
import com.samsung.android.widget.pictureframe.interactive.animation.state.ViewState

import kotlin.math.pow

open class CardsExpandAnimate(private val context: Context,
                         currentPosition: Int,
                         cardViewStateList: ArrayList<ViewState>,
                         stateAnimationListener: StateAnimationListener) : CardsAnimate(context, currentPosition, cardViewStateList, stateAnimationListener) {
  override fun animateCard(index: Int, isRunAnimation: Boolean) {
    val currentView : View = mCardViewStateList[index].cardView
    if (index < mCurrentPosition) {
      // A top-centre pivot makes the 1.2 enlargement grow downward and sideways from the top edge.
      currentView.pivotX = currentView.width.toFloat() / 2
      currentView.pivotY = 0f
      currentView.scaleX = 1.2f
      currentView.scaleY = 1.2f
      currentView.visibility = View.INVISIBLE
      return
    }
    // Example with current 1: index 3 has depth 2, scale about 0.81 and the offset that
    // calculateTranslationY gives for depth 2.
    val newIndex = index - mCurrentPosition
    val newScale = 0.9f.toDouble().pow(newIndex.toDouble())
    val tranY = calculateTranslationY(newIndex, newScale)
    if (!isRunAnimation) {
      currentView.scaleX = newScale.toFloat()
      currentView.scaleY = newScale.toFloat()
      // y already includes translationY, so the offset is added to the card's present position
      // rather than set as an absolute translation as the animated branch does.
      currentView.y += tranY.toFloat()
    } else {
      val startScaleX = ObjectAnimator.ofFloat(currentView, "scaleX", newScale.toFloat())
      val startScaleY = ObjectAnimator.ofFloat(currentView, "scaleY", newScale.toFloat())
      val anim = ObjectAnimator.ofFloat(currentView, "translationY", tranY.toFloat())
      mAnimations.add(anim)
      mAnimations.add(startScaleX)
      mAnimations.add(startScaleY)
    }
  }

  override fun updateCurrentActivePosition() {}
}
