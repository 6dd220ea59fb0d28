/*
 * Builds one step of a card-stack animation by gathering animators for several cards into the
 * shared list mAnimations, then playing them all together as one 300 ms AnimatorSet. Subclasses
 * decide per card index what to animate in animateCard and which position becomes active in
 * updateCurrentActivePosition. Callers run prepare (or the move and blur helpers) first and start
 * last, because playTogether only sees the animators already in the list. The shared helpers
 * compute a stacked card's scale and vertical offset from its depth, move or resize a card between
 * two rectangles, and ramp a blur radius on the optional blurView. The StateAnimationListener is
 * told the new active position and then the set's start and end.
 */
package com.samsung.android.widget.pictureframe.interactive.animation.action

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.view.SemBlurInfo
import android.view.semSetBlurInfo
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.cardview.widget.CardView
import androidx.compose.ui.geometry.Rect

import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.interactive.animation.state.StateAnimationListener
import com.samsung.android.widget.pictureframe.interactive.animation.state.ViewState
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.SystemUi

import kotlin.math.pow

abstract class CardsAnimate(private val context: Context,
                            currentPosition: Int,
                            cardViewStateList: ArrayList<ViewState>,
                            stateAnimationListener: StateAnimationListener,
                            private val blurView: View? = null) {
  val TAG = CardsAnimate::class.java.simpleName
  val mCurrentPosition = currentPosition
  val mCardViewStateList = cardViewStateList
  val mStateAnimationListener = stateAnimationListener
  /**
   * Every helper appends to this list, and start plays whatever it holds at that moment; nothing
   * here removes entries.
   */
  val mAnimations: MutableList<Animator> = ArrayList()
  /**
   * Subclasses may add their own listeners to this set before start runs, as CardsBackwardAnimate
   * does.
   */
  val mAnimatorSet = AnimatorSet()
  abstract fun animateCard(index: Int, isRunAnimation: Boolean)
  abstract fun updateCurrentActivePosition()

  /**
   * Calls animateCard once for each index from 0 to size - 1, so an empty state list adds no
   * animators.
   */
  open fun prepare(isRunAnimation: Boolean = true) {
    for (index in 0 until mCardViewStateList.size) {
      animateCard(index, isRunAnimation)
    }
  }

  /**
   * Computes the card's depth in the stack from its distance to mCurrentPosition. Going forward, a
   * card one step past the current position gets depth 0. Going backward, the card at the current
   * position gets depth 1. For example, with current 2, forward index 4 gives depth 1. All three
   * animators start from the card's present values.
   */
  fun animateStackCard(index: Int, card: CardView, isForward: Boolean = true) {
    val newIndex = if (isForward) {
      index - mCurrentPosition - 1
    } else {
      index - mCurrentPosition + 1
    }
    // Each level of depth shrinks the card by 10%: depth 0 gives 1.0, depth 1 gives 0.9 and depth
    // 2 gives about 0.81.
    val newScale = 0.9f.toDouble().pow(newIndex)
    val startScaleX = ObjectAnimator.ofFloat(card, "scaleX", card.scaleX, newScale.toFloat())
    val startScaleY = ObjectAnimator.ofFloat(card, "scaleY", card.scaleY, newScale.toFloat())
    val tTy = calculateTranslationY(newIndex, newScale)
    val translationY = ObjectAnimator.ofFloat(card, "translationY", card.translationY, tTy.toFloat())
    Log.d(TAG,"animateCards# Animating card at index: $index, scaleX: $newScale, scaleY: $newScale, translationY: $tTy, isForward: $isForward")
    mAnimations.add(startScaleX)
    mAnimations.add(startScaleY)
    mAnimations.add(translationY)
  }

  fun isLandscape(): Boolean {
    return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
  }

  fun isTabDevice(): Boolean {
    return context.resources.getBoolean(R.bool.isTablet)
  }

  /**
   * Returns the translationY for a card at the given depth and scale. The base height comes from a
   * dimension in portrait. In landscape it is 82.5% of the screen height minus twice the top
   * margin.
   */
  fun calculateTranslationY(newIndex: Int, newScale: Double): Double {
    val height = if (!isLandscape()) {
      context.resources.getDimension(R.dimen.interactive_widget_stackview_height)
    } else {
      (SystemUi.getScreenHeight(context)- (context.resources.getDimension(R.dimen.interactive_widget_stackview_margin_top) * 2))
        .times(0.825f)
    }
    // When a card shrinks around a centred pivot, its top edge moves down by this amount, so
    // subtracting it keeps the top edge in place.
    val fixedTranslation = (1 - newScale) * height * 0.5f
    // Worked example for a phone in portrait at depth 1 with height H: the scale is 0.9, so the
    // shift is -0.08 × H × 0.9 = -0.072H, and after subtracting the fixed 0.05H the result is
    // -0.122H.
    val calculateTranslationY = if(!isLandscape()) {
      // Tablets use a smaller step that still moves at depth 0 (-0.02 of the height), while phones
      // do not move at depth 0.
      val transitionRate = if(isTabDevice()) {
        -((newIndex + 1) * 0.02f + newIndex * 0.04f)
      } else {
        -newIndex * 0.08f
      }
      transitionRate * height * newScale
    } else {
      (-StackViewTransitionYLandscape[newIndex]*height).toDouble()
    }
    return calculateTranslationY - fixedTranslation
  }

  fun moveCardAnimatorSet(from: Rect,
                          to: Rect,
                          card: CardView,
                          isRunAnimation: Boolean = true) {
    if (!isRunAnimation) {
      moveToCardNoAnimation(from, to, card)
    } else {
      moveToCardAnimation(from, to, card)
    }
  }

  /**
   * Two animators run from 0 to 1 and interpolate linearly: one sets the size through layoutParams
   * and the other sets the absolute x/y position. Scale is reset to 1 on each frame so the layout
   * size is the size that shows. invalidateOutline makes the outline follow the new size.
   */
  private fun moveToCardAnimation(startRect: Rect, targetRect: Rect, card: CardView) {
    val resizeAnimator = ValueAnimator.ofFloat(0f, 1f)
    resizeAnimator.addUpdateListener { animation ->
      card.invalidateOutline()
      card.scaleX = 1f
      card.scaleY = 1f
      val value = animation.animatedValue as Float
      val lp = card.layoutParams
      lp.width = (startRect.width + value * (targetRect.width - startRect.width)).toInt()
      lp.height = (startRect.height + value * (targetRect.height - startRect.height)).toInt()
      card.layoutParams = lp
    }
    val backAnimator = ValueAnimator.ofFloat(0.0f, 1f)
    backAnimator.addUpdateListener { animation ->
      val value = animation.animatedValue as Float
      val dx = targetRect.left - startRect.left
      val dy = targetRect.top - startRect.top
      card.x = startRect.left + value * dx
      card.y = startRect.top + value * dy
    }
    mAnimations.add(resizeAnimator)
    mAnimations.add(backAnimator)
  }

  /**
   * Jumps straight to the target without animating. The width and height expressions reduce to the
   * target's size, and x/y reduce to the target's left and top.
   */
  private fun moveToCardNoAnimation(startRect: Rect, targetRect: Rect, card: CardView) {
    card.invalidateOutline()
    card.scaleX = 1f
    card.scaleY = 1f
    val lp = card.layoutParams
    lp.width = (targetRect.width - startRect.width + startRect.width).toInt()
    lp.height = (targetRect.height - startRect.height + startRect.height).toInt()
    card.layoutParams = lp
    val dx = targetRect.left - startRect.left
    val dy = targetRect.top - startRect.top
    card.x = startRect.left + dx.toFloat()
    card.y = startRect.top + dy.toFloat()
  }

  /**
   * Without animation, the full radius of 100 is set on each global layout pass of blurView. With
   * animation, the radius ramps from 0 to 100 when fading in, or from 100 to 0 otherwise; at a
   * progress of 0.25 it is 25 or 75. When blurView is null, nothing changes on screen.
   */
  fun blurAnimatorSet(fadeIn: Boolean,
                      isRunAnimation: Boolean = true) {
    if (!isRunAnimation) {
      val activeView = blurView
      activeView?.viewTreeObserver?.addOnGlobalLayoutListener {
        setBlurView(100)
      }
    } else {
      val textAnimator = ValueAnimator.ofFloat(0f, 1f)
      textAnimator.addUpdateListener { animation ->
        val value = animation.animatedValue as Float
        val maxRadius = if (fadeIn) {
          (100 * value).toInt()
        } else {
          100 - (100 * value).toInt()
        }
        setBlurView(maxRadius)
      }
      mAnimations.add(textAnimator)
    }
  }

  private fun setBlurView(maxRadius: Int) {
    // Color curve preset differs between dark and light system mode
    val builder = SemBlurInfo.Builder(0).setColorCurvePreset(SystemUi.isSystemDarkMode(context).let {
      if(it)
        121
      else
        106
    })
    val blurInfo = builder.setRadius(maxRadius).build()
    // clipToOutline keeps the blur within the view's outline, and invalidate triggers a redraw
    // with the new blur.
    blurView?.apply {
      clipToOutline = true
      semSetBlurInfo(blurInfo)
      invalidate()
    }
  }

  /**
   * Reports the new active position before any animator runs. The set's duration and interpolator
   * apply to every child animator it plays together.
   */
  fun start() {
    updateCurrentActivePosition()
    mAnimatorSet.apply {
      playTogether(mAnimations)
      duration = 300
      interpolator = AccelerateDecelerateInterpolator()
      addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
          mStateAnimationListener.onAnimationEnd()
          super.onAnimationEnd(animation, isReverse)
        }

        override fun onAnimationStart(animation: Animator) {
          mStateAnimationListener.onAnimationStart()
          super.onAnimationStart(animation)
        }
      })
      start()
    }
  }

  companion object {
    /**
     * Landscape offsets for each depth, as fractions of the stack height, applied upward (negated)
     * in calculateTranslationY.
     */
    private val StackViewTransitionYLandscape = arrayOf(0.0f, 0.074f, 0.121f, 0.158f, 0.190f, 0.212f)
  }
}
