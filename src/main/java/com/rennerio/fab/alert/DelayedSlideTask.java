/*
 * Posted by dismiss to slide out once the remaining display time has passed. It passes on the
 * callback that runs after the exit.
 */
package com.rennerio.fab.alert;

class DelayedSlideTask implements Runnable {
  final AlertPopup alert;
  final AlertPopup.DismissCallback callback;

  DelayedSlideTask(AlertPopup alert, AlertPopup.DismissCallback callback) {
    super();
    this.alert = alert;
    this.callback = callback;
  }

  @Override
  public void run() {
    alert.slide(false, callback);
  }
}
