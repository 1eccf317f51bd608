/*
 * Advances a multi-message alert to its next message, but only while the alert is entering or
 * showing.
 */
package com.rennerio.fab.alert;

class ScheduledMessageTask implements Runnable {

  final AlertPopup alert;

  ScheduledMessageTask(AlertPopup alert) {
    super();
    this.alert = alert;
  }

  @Override
  public void run() {
    if (alert.isShowing()) {
      alert.showText();
    }
  }

}
