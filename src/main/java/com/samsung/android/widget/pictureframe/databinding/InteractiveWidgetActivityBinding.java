/*
 * Holds final references to the views of the interactive widget activity layout: a blur view, five
 * cards and a dummy card, the five nested card image bindings, the root container and several
 * placeholder views. Concrete subclasses locate these views and pass them to the constructor once.
 */
package com.samsung.android.widget.pictureframe.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class InteractiveWidgetActivityBinding extends ViewDataBinding {
  @NonNull
  public final View blur;

  @NonNull
  public final CardView card0;

  @NonNull
  public final CardView card1;

  @NonNull
  public final CardView card2;

  @NonNull
  public final CardView card3;

  @NonNull
  public final CardView card4;

  @NonNull
  public final CardView cardDummy;

  /**
   * Each cardImage field is the binding of an included card image layout, so its own views are
   * reached through it rather than directly.
   */
  @NonNull
  public final InteractiveWidgetCardImageLayoutBinding cardImage0;

  @NonNull
  public final InteractiveWidgetCardImageLayoutBinding cardImage1;

  @NonNull
  public final InteractiveWidgetCardImageLayoutBinding cardImage2;

  @NonNull
  public final InteractiveWidgetCardImageLayoutBinding cardImage3;

  @NonNull
  public final InteractiveWidgetCardImageLayoutBinding cardImage4;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final View fakeView;

  @NonNull
  public final LinearLayout photoFrameDummy;

  @NonNull
  public final ImageView pictureFrameDefaultWidget;

  /**
   * _localFieldCount tells ViewDataBinding how many local fields it tracks for change callbacks.
   * The concrete subclasses pass 5, one for each nested card image binding.
   */
  public InteractiveWidgetActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View blur, CardView card0, CardView card1, CardView card2, CardView card3, CardView card4,
      CardView cardDummy, InteractiveWidgetCardImageLayoutBinding cardImage0,
      InteractiveWidgetCardImageLayoutBinding cardImage1,
      InteractiveWidgetCardImageLayoutBinding cardImage2,
      InteractiveWidgetCardImageLayoutBinding cardImage3,
      InteractiveWidgetCardImageLayoutBinding cardImage4, ConstraintLayout container,
      View fakeView, LinearLayout photoFrameDummy, ImageView pictureFrameDefaultWidget) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blur = blur;
    this.card0 = card0;
    this.card1 = card1;
    this.card2 = card2;
    this.card3 = card3;
    this.card4 = card4;
    this.cardDummy = cardDummy;
    this.cardImage0 = cardImage0;
    this.cardImage1 = cardImage1;
    this.cardImage2 = cardImage2;
    this.cardImage3 = cardImage3;
    this.cardImage4 = cardImage4;
    this.container = container;
    this.fakeView = fakeView;
    this.photoFrameDummy = photoFrameDummy;
    this.pictureFrameDefaultWidget = pictureFrameDefaultWidget;
  }
}
