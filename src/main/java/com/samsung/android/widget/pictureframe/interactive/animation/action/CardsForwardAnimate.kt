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

import java.util.ArrayList

class CardsForwardAnimate(
    context: Context, currentPosition: Int,
    cardViewStateList: ArrayList<ViewState>,
    stateAnimationListener: StateAnimationListener
) : CardsAnimate(context, currentPosition, cardViewStateList, stateAnimationListener) {
    /**
     * Animate the current card out of the stack: it grows, fades out and moves down,
     * and is hidden once the fade ends
     * @param cardView cardView to be animated out
     */
    private fun animateExitCard(cardView: CardView) {
        // The pivot is at the top centre, so the 1.2x growth keeps the top edge fixed and spreads
        // sideways and downward.
        cardView.pivotX = cardView.width / 2.0f
        cardView.pivotY = 0.0f
        cardView.let {
            val scaleXAnimator = ObjectAnimator.ofFloat(it, "scaleX", 1f, 1.2f)
            val scaleYAnimator = ObjectAnimator.ofFloat(it, "scaleY", 1f, 1.2f)
            val alphaAnimator = ObjectAnimator.ofFloat(it, "alpha", 1f, 0f)
            // Moves from the card's current offset, so a card already at 20 ends at 120, not at
            // 100.
            val translationYAnimator = ObjectAnimator.ofFloat(
                it,
                "translationY", it.translationY, it.translationY + 100f
            )

            // Only the fade hides the card, so it turns invisible once it is fully transparent.
            alphaAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    cardView.visibility = View.INVISIBLE
                }
            })

            // The animators are only collected into mAnimations here; nothing in this method
            // starts them.
            mAnimations.add(scaleXAnimator)
            mAnimations.add(scaleYAnimator)
            mAnimations.add(alphaAnimator)
            mAnimations.add(translationYAnimator)
        }
    }

    /**
     * Animate a card behind the current one to its new place in the stack
     * @param position position of the card in the stack
     * @param cardView card view to be animated
     */
    private fun animateStackCardForward(position: Int, cardView: CardView) {
        animateStackCard(position, cardView)
    }

    override fun animateCard(index: Int, isRunAnimation: Boolean) {
        val cardView = mCardViewStateList[index].cardView
        // Cards before mCurrentPosition are left alone. The current card exits and only later
        // cards move.
        if (index == mCurrentPosition) {
            Log.d(TAG, "animateCardsForward# Found current active card at index: $index")
            animateExitCard(cardView)
        } else if (index > mCurrentPosition) {
            animateStackCardForward(index, cardView)
        }
    }

    override fun updateCurrentActivePosition() {
        // Forward always advances by exactly one, with no upper bound checked here.
        mStateAnimationListener.updateCurrentActivePosition(mCurrentPosition + 1)
    }
}
