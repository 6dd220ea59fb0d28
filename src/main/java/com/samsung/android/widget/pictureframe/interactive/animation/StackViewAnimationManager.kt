/*
 * Starts the card stack animations by building an animator for each kind, then calling prepare and
 * then start. Expand, forward and backward share one listener. That listener sets animRunning, so
 * forward and backward requests are ignored while one of those three is running. Init, collapse
 * and shrink use their own listeners, which leave the flag alone. Collapse chains into shrink:
 * when it ends, every card except the active one is hidden and the active card is shrunk.
 * setWidgetInfo must come before initialAnimation, because mFakeView is lateinit; until it is
 * called, the widget id passed to the init and shrink animators is -1.
 */
package com.samsung.android.widget.pictureframe.interactive.animation

import android.content.Context
import android.view.View
import androidx.cardview.widget.CardView
import com.samsung.android.widget.pictureframe.interactive.animation.action.CardsBackwardAnimate
import com.samsung.android.widget.pictureframe.interactive.animation.action.CardsCollapseAnimate
import com.samsung.android.widget.pictureframe.interactive.animation.action.CardsExpandAnimate
import com.samsung.android.widget.pictureframe.interactive.animation.action.CardsForwardAnimate
import com.samsung.android.widget.pictureframe.interactive.animation.action.CardsInitAnimate
import com.samsung.android.widget.pictureframe.interactive.animation.action.CardsShrinkAnimate
import com.samsung.android.widget.pictureframe.interactive.animation.state.StateAnimationListener
import com.samsung.android.widget.pictureframe.interactive.animation.state.ViewState

class StackViewAnimationManager(context: Context, callback: StackViewAnimationCallback) {
    private val mContext: Context = context
    private val mCallBack: StackViewAnimationCallback = callback
    private var mWidgetId = -1
    private lateinit var mFakeView : View
    /**
     * Written only by the shared listener, so only expand, forward and backward animations block
     * further steps.
     */
    private var animRunning = false

    /**
     * Example: at position 0 a backward request does nothing, because there is no earlier card.
     */
    private fun invalidBackward(currentActivePosition: Int) =
            animRunning || currentActivePosition <= 0
    /**
     * Example: with five cards, position 4 is the last index and a forward request does nothing.
     */
    private fun invalidForward(currentActivePosition: Int, cardViewStateList: ArrayList<ViewState>) =
            animRunning || currentActivePosition >= (cardViewStateList.size - 1)

    fun animateCardCollapse(
            currentActivePosition: Int,
            blur: View, cardViewStateList: ArrayList<ViewState>
    ) {
        CardsCollapseAnimate(
                mContext,
                currentActivePosition,
                cardViewStateList,
                object : StateAnimationListener {
                    override fun onAnimationStart() {
                    }

                    // Cards are matched by view id, so any other card that shares the target's id
                    // also stays visible.
                    override fun onAnimationEnd() {
                        val targetCard: ViewState =
                                cardViewStateList.get(
                                        currentActivePosition
                                )
                        for (item in cardViewStateList) {
                            if (item.cardView.id != targetCard.cardView.id) {
                                item.cardView.visibility = View.GONE
                            }
                        }
                        // The collapse ends by shrinking the single remaining card. The host
                        // learns the sequence is finished only through shrinkCardAnimationEnd.
                        shrinkCardOnActivityClose(targetCard, blur)
                    }

                }).apply {
            prepare()
            start()
        }
    }

    fun animateCardExpand(
            cardViewStateList: ArrayList<ViewState>, isRunAnimation: Boolean,
            currentPosition: Int
    ) {
        // Expand uses the shared listener, so it sets animRunning and is one of the animations
        // that can report a new active position.
        CardsExpandAnimate(
                mContext,
                currentPosition,
                cardViewStateList,
                mStateAnimationListener).apply {
            prepare(isRunAnimation)
            start()
        }
    }


    private val mStateAnimationListener = object : StateAnimationListener {
        override fun onAnimationStart() {
            animRunning = true
        }

        // Clearing the flag is what lets the next forward or backward request through.
        override fun onAnimationEnd() {
            animRunning = false
        }

        // The shared listener is the only place here that relays position changes to the host
        // callback.
        override fun updateCurrentActivePosition(position: Int) {
            mCallBack.updateCurrentActivePosition(position)
        }
    }

    fun animateCardsBackward(
            currentActivePosition: Int, cardViewStateList: ArrayList<ViewState>
    ) {
        // Returning early also means no listener callback fires for the rejected request.
        if (invalidBackward( currentActivePosition)) {
            return
        }
        CardsBackwardAnimate(
                mContext,
                currentActivePosition,
                cardViewStateList,
                mStateAnimationListener
        ).apply {
            prepare()
            start()
        }
    }

    fun animateCardsForward(
            currentActivePosition: Int, cardViewStateList: ArrayList<ViewState>
    ) {
        if (invalidForward(currentActivePosition, cardViewStateList)) {
            return
        }

        CardsForwardAnimate(
                mContext,
                currentActivePosition,
                cardViewStateList,
                mStateAnimationListener
        ).apply {
            prepare()
            start()
        }
    }

    fun initialAnimation(card: CardView, blur: View, isRunAnimation: Boolean) {
        // The initial animation works on a single card, wrapped at index 0.
        CardsInitAnimate(
                mContext,
                arrayListOf<ViewState>(ViewState(0, card)),
                blur,
                mWidgetId,
                object : StateAnimationListener {
                    override fun onAnimationStart() {
                    }

                    override fun onAnimationEnd() {
                        mCallBack.initialAnimationEnd()
                    }

                }).apply{
            // The fake view must be set before prepare, and this line throws if setWidgetInfo has
            // not been called.
            setViewForTransition(mFakeView)
            prepare(isRunAnimation)
            start()
        }
    }

    fun setWidgetInfo(widgetId:Int, fakeView: View){
        mWidgetId = widgetId
        mFakeView = fakeView
    }

    fun shrinkCardOnActivityClose(targetCard: ViewState, blur: View) {
        CardsShrinkAnimate(
                mContext, arrayListOf(targetCard), blur, mWidgetId,
                object : StateAnimationListener {
                    override fun onAnimationStart() {}

                    override fun onAnimationEnd() {
                        // The shrunk card is hidden before the host is notified, so by the time
                        // the callback runs, every card is gone.
                        targetCard.cardView.visibility = View.GONE
                        mCallBack.shrinkCardAnimationEnd()
                    }
                }).apply {
            prepare()
            start()
        }
    }
}
