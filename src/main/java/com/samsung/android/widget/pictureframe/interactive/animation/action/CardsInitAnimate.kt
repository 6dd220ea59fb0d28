package com.samsung.android.widget.pictureframe.interactive.animation.action

import android.content.Context
import android.view.View

import androidx.compose.ui.geometry.Rect

import com.samsung.android.widget.pictureframe.interactive.animation.state.StateAnimationListener
import com.samsung.android.widget.pictureframe.interactive.animation.state.ViewState
import com.samsung.android.widget.pictureframe.utils.WidgetLayoutUtils
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

import java.util.ArrayList

class CardsInitAnimate(
    context: Context, cardViewStateList: ArrayList<ViewState>, blurView: View,
    widgetId: Int, stateAnimationListener: StateAnimationListener
) : CardsAnimate(context, 0, cardViewStateList, stateAnimationListener, blurView) {
    private val mContext: Context = context
    private val mWidgetId: Int = widgetId

    // a stand-in view whose bounds are used as the other end of the card transition
    private lateinit var mFakeViewForAnimation: View
    /**
     * setViewForTransition must run first, or reading the lateinit mFakeViewForAnimation throws
     * UninitializedPropertyAccessException.
     */
    override fun animateCard(index: Int, isRunAnimation: Boolean) {
        val cardView = mCardViewStateList[index].cardView

        // bounds of the stand-in view
        val rectToStartFrom = cardView.let { WidgetUtils.getViewRect(mFakeViewForAnimation) }

        // get the size of the widget based on widget layout
        val startingWidgetSize =
            WidgetLayoutUtils.getWidthHeightByLayout(mContext, mWidgetId, false)
        // get the point information for the widget
        val startingWidgetPoint = WidgetLayoutUtils.getWidgetPoint(mContext, mWidgetId)
        // rectangle in onscreen coordinates where the widget itself sits
        val rectToEndAt = Rect(
            startingWidgetPoint.x, startingWidgetPoint.y,
            startingWidgetPoint.x + startingWidgetSize[0],
            startingWidgetPoint.y + startingWidgetSize[1]
        )
        // The widget rect goes first here, while CardsShrinkAnimate passes it second, so the two
        // run the same path in opposite directions.
        moveCardAnimatorSet(rectToEndAt, rectToStartFrom, cardView, isRunAnimation)
        // true is the opposite blur flag from the false used by CardsShrinkAnimate.
        blurAnimatorSet(true, isRunAnimation)
    }

    fun setViewForTransition(fakeView: View) {
        mFakeViewForAnimation = fakeView
    }

    override fun updateCurrentActivePosition() {
        // Do nothing
    }
}
