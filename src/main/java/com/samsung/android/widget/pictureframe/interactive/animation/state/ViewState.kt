package com.samsung.android.widget.pictureframe.interactive.animation.state

import androidx.cardview.widget.CardView

/**
 * View state for each cardview
 * @param position position of the cardview in arraylist
 * @param cardView cardview to be animated
 */
data class ViewState(val position: Int, val cardView: CardView)
