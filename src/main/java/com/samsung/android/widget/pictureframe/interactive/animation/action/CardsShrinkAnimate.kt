package com.samsung.android.widget.pictureframe.interactive.animation.action

import android.content.Context
import android.view.View

import androidx.compose.ui.geometry.Rect

import com.samsung.android.widget.pictureframe.interactive.animation.state.StateAnimationListener
import com.samsung.android.widget.pictureframe.interactive.animation.state.ViewState
import com.samsung.android.widget.pictureframe.utils.WidgetLayoutUtils
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

import java.util.ArrayList

class CardsShrinkAnimate(
    context: Context,
    cardViewStateList: ArrayList<ViewState>,
    blur: View,
    widgetId: Int,
    stateAnimationListener: StateAnimationListener
) : CardsAnimate(context, 0, cardViewStateList, stateAnimationListener, blur) {
    // Context is required if we want to pull any position and widget size information.
    private val mContext: Context = context
    private val mWidgetId: Int = widgetId

    /**
     * To animate pictureframe from expanded mode to initial stack of cards mode
     */
    override fun animateCard(index: Int, isRunAnimation: Boolean) {
        // Starting from the card's current on-screen bounds lets the collapse begin wherever the
        // card now sits.
        val cardView = mCardViewStateList[index].cardView
        // current bounds of the card
        val rectToStartFrom = WidgetUtils.getViewRect(cardView)
        // get the size of the widget based on widget layout
        val startingWidgetSize =
            WidgetLayoutUtils.getWidthHeightByLayout(mContext, mWidgetId, false)
        // get the point information for the widget
        val startingWidgetPoint = WidgetLayoutUtils.getWidgetPoint(mContext, mWidgetId)

        // rectangle in onscreen coordinates where the widget itself sits
        val rectToEndAt = startingWidgetPoint.x.let {
            Rect(
                it, startingWidgetPoint.y, it + startingWidgetSize[0],
                startingWidgetPoint.y + startingWidgetSize[1]
            )
        }
        // isRunAnimation is not used anywhere in this method.
        moveCardAnimatorSet(rectToStartFrom, rectToEndAt, cardView)
        // false reverses the blur that CardsInitAnimate applies with true.
        blurAnimatorSet(false)
    }

    /**
     * Collapsing back to the stack leaves the active position unchanged.
     */
    override fun updateCurrentActivePosition() {
        // Do Nothing
    }
}
