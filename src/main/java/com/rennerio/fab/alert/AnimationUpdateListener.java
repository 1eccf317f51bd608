/*
 * On each animation frame, copies the animated int into the window's y and pushes it to the window
 * manager, which is what moves the popup.
 */
package com.rennerio.fab.alert;

import android.animation.ValueAnimator;

class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  final AnimateSlideTask task;

  AnimationUpdateListener(AnimateSlideTask task) {
    super();
    this.task = task;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    int currentY = (Integer) animation
        .getAnimatedValue();
    task.alert.layoutParams.y = currentY;
    task.alert.updateView();
  }
}
