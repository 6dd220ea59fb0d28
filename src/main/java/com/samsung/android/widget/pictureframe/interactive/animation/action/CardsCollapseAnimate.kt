/*
 * Returns every card to scale 1 and translationY 0, starting from each card's current values
 * because only an end value is given. It animates regardless of isRunAnimation, and it leaves the
 * active position unchanged.
 */
package com.samsung.android.widget.pictureframe.interactive.animation.action

import android.animation.ObjectAnimator
import android.content.Context

import com.samsung.android.widget.pictureframe.interactive.animation.state.StateAnimationListener
import com.samsung.android.widget.pictureframe.interactive.animation.state.ViewState

class CardsCollapseAnimate(context: Context,
                           currentPosition: Int,
                           cardViewStateList: ArrayList<ViewState>,
                           stateAnimationListener: StateAnimationListener) : CardsAnimate(context, currentPosition, cardViewStateList, stateAnimationListener) {
  override fun animateCard(index: Int, isRunAnimation: Boolean) {
    val currentView = mCardViewStateList[index].cardView
    val startScaleX = ObjectAnimator.ofFloat(currentView, "scaleX", 1.0f)
    val startScaleY = ObjectAnimator.ofFloat(currentView, "scaleY", 1.0f)
    val tranY = ObjectAnimator.ofFloat(currentView, "translationY", 0f)
    mAnimations.add(startScaleX)
    mAnimations.add(startScaleY)
    mAnimations.add(tranY)
  }

  override fun updateCurrentActivePosition() {}
}
