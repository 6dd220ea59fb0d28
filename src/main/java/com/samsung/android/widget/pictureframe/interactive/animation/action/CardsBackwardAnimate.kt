/*
 * Builds a backward step in which the card just before the current position comes back to the
 * front. That card fades in and shrinks from 1.2 to 1.0 while its translationY returns to 0, and
 * every card at or after the current position drops one level deeper in the stack. Cards further
 * back than current - 1 get no animators, and the active position reported at start is current -
 * 1.
 */
package com.samsung.android.widget.pictureframe.interactive.animation.action

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.cardview.widget.CardView

import com.samsung.android.widget.pictureframe.interactive.animation.state.StateAnimationListener
import com.samsung.android.widget.pictureframe.interactive.animation.state.ViewState
import com.samsung.android.widget.pictureframe.util.Log

class CardsBackwardAnimate(context: Context,
                                    currentPosition: Int,
                                    cardViewStateList: ArrayList<ViewState>,
                                    stateAnimationListener: StateAnimationListener) : CardsAnimate(context, currentPosition, cardViewStateList, stateAnimationListener) {
  /**
   * The card becomes visible only when the alpha animator starts. After the whole set ends, its
   * pivot is reset to the centre, replacing the top-centre pivot that CardsExpandAnimate gives to
   * hidden cards.
   */
  private fun animateEnterCard(card: CardView) {
    val startScaleX = ObjectAnimator.ofFloat(card, "scaleX", 1.2f, 1.0f)
    val startScaleY = ObjectAnimator.ofFloat(card, "scaleY", 1.2f, 1.0f)
    val alphaStart = ObjectAnimator.ofFloat(card, "alpha", 0.0f, 1.0f)
    val tranY = ObjectAnimator.ofFloat(card, "translationY", card.translationY, 0f)
    alphaStart.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationStart(animation: Animator) {
        card.visibility = View.VISIBLE
      }
    })
    mAnimations.add(startScaleX)
    mAnimations.add(startScaleY)
    mAnimations.add(alphaStart)
    mAnimations.add(tranY)
    val finalCard = card
    mAnimatorSet.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        finalCard.pivotX = finalCard.width.toFloat() / 2
        finalCard.pivotY = finalCard.height.toFloat() / 2
        super.onAnimationEnd(animation, isReverse)
      }
    })
  }

  private fun animateStackCardBackward(index: Int, card: CardView) {
    animateStackCard(index, card, false)
  }

  /**
   * Example with current 3: index 2 enters, index 3 moves to depth 1 (scale 0.9), index 4 moves to
   * depth 2, and indices 0 and 1 stay as they are. isRunAnimation is ignored here.
   */
  override fun animateCard(index: Int, isRunAnimation: Boolean) {
    val currentView = mCardViewStateList[index].cardView
    Log.i(TAG,"animateCardsBackward# Animating card at index: $index")
    when {
      index == mCurrentPosition - 1 -> {
        Log.d(TAG,"animateCardsBackward# Found previous active card at index: $index")
        animateEnterCard(currentView)
      }
      index >= mCurrentPosition -> {
        animateStackCardBackward(index, currentView)
      }
    }
  }

  override fun updateCurrentActivePosition() {
    mStateAnimationListener.updateCurrentActivePosition(mCurrentPosition-1)
  }
}
