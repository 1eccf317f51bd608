/*
 * Timed auto-dismiss posted by scheduleHide. It is immediate, so it slides out without waiting
 * again.
 */
package com.rennerio.fab.alert;

class DelayedDismissTask implements Runnable {
  final AlertPopup alert;

  DelayedDismissTask(AlertPopup alert) {
    super();
    this.alert = alert;
  }

  @Override
  public void run() {
    alert.dismiss(true, null);
  }
}
