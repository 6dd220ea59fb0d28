package com.samsung.android.widget.pictureframe;

/**
 * Binding resource ids for the app's layouts. No layout declares a variable, so only _all, a
 * change to the whole object, is defined.
 */
public class BR {
  public static final int _all = 0;
}
