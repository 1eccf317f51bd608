/*
 * Finishes a slide, and also runs when a slide is cancelled. It sets the popup's state from the
 * slide's direction. A finished exit resets the popup, then runs the dismiss callback if there is
 * one, otherwise resumes the queue. A finished entry resumes the queue.
 */
package com.rennerio.fab.alert;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndListener extends AnimatorListenerAdapter {

  final AnimateSlideTask task;

  AnimationEndListener(AnimateSlideTask task) {
    super();
    this.task = task;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    task.alert.state = task.show ? AlertPopup.SHOWING : AlertPopup.HIDDEN;
    if (task.alert.state == AlertPopup.HIDDEN) {
      task.alert.reset();
      if (task.callback != null) {
        task.callback.onDismiss();
      }
      else {
        task.alert.resumeQueue();
      }
    }
    else {
      task.alert.resumeQueue();
    }
  }

}
