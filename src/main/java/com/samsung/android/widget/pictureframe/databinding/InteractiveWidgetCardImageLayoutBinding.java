/*
 * Holds the single ImageView of the card image layout, so the activity binding can keep one
 * instance per card.
 */
package com.samsung.android.widget.pictureframe.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class InteractiveWidgetCardImageLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;

  /**
   * Subclasses find the ImageView and pass it in once; the field is final.
   */
  public InteractiveWidgetCardImageLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
  }
}
