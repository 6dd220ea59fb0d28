/*
 * Defers one of two SwipeDismissFrameLayout callbacks: when run, it passes the stored view to the
 * static method of either the dismissed listener or the swipe-progress listener, as index chooses.
 */
package com.samsung.android.app.sdk.deepsky.contract.suggestion.view.widget;

public final class SwipeCallbackRunnable implements Runnable {
   // 0 runs the dismissed callback, anything else the swipe progress callback
   public final int index;

   public final SwipeDismissFrameLayout view;

   public SwipeCallbackRunnable(SwipeDismissFrameLayout view, int index) {
      this.index = index;
      this.view = view;
   }

   @Override
   public final void run() {
      // Both fields are final, so the choice is fixed when the runnable is built and every run
      // makes the same call.
      int reader = this.index;
      SwipeDismissFrameLayout header = this.view;
      switch(reader) {
      case 0:
         SwipeDismissFrameLayout.MyOnDismissedListener.onDismissed(header);
         return;
      default:
         SwipeDismissFrameLayout.MyOnSwipeProgressChangedListener.onSwipeProgressChanged(header);
      }
   }

}
