/*
 * Runs on the main thread and animates the popup's window y from startValue to endValue with a
 * decelerating curve. The time is the alert's enter or exit duration. Any running slide is
 * cancelled first, so only one animator moves the window.
 */
package com.rennerio.fab.alert;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

class AnimateSlideTask implements Runnable {

  final AlertPopup alert;
  final boolean show;
  final int startValue;
  final int endValue;
  final AlertPopup.DismissCallback callback;

  AnimateSlideTask(AlertPopup alert, boolean show, int startValue, int endValue, AlertPopup.DismissCallback callback) {
    super();
    this.alert = alert;
    this.show = show;
    this.startValue = startValue;
    this.endValue = endValue;
    this.callback = callback;
  }

  @Override
  public void run() {
    // An entering popup is made visible before it moves. An exiting one stays visible until reset
    // hides it.
    if (show) {
      alert.root.setVisibility(View.VISIBLE);
    }
    if (alert.animator != null) {
      if (alert.animator.isRunning()) {
        // Cancelling fires the old slide's end listener, which may reset the popup or resume the
        // queue before this slide starts.
        alert.animator.cancel();
      }
    }
    alert.animator = ValueAnimator.ofInt(startValue,
        endValue);
    ValueAnimator.AnimatorUpdateListener updateListener = new AnimationUpdateListener(this);
    alert.animator.addUpdateListener(updateListener);
    alert.animator.addListener(new AnimationEndListener(this));
    long duration = show ? alert.alert.enterDuration : alert.alert.exitDuration;
    alert.animator.setDuration(duration);
    alert.animator.setInterpolator(new DecelerateInterpolator());
    alert.animator.start();
  }
}
