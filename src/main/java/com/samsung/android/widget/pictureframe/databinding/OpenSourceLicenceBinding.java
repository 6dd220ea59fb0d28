/*
 * Holds final references to the toolbar, the content layout and the WebView of the open source
 * licence screen, supplied once by a concrete subclass.
 */
package com.samsung.android.widget.pictureframe.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class OpenSourceLicenceBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final WebView openSourceWebView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * _localFieldCount is passed to ViewDataBinding unchanged; the other arguments are the located
   * views.
   */
  public OpenSourceLicenceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout content, WebView openSourceWebView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.content = content;
    this.openSourceWebView = openSourceWebView;
    this.toolbar = toolbar;
  }
}
