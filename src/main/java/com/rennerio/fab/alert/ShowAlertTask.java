/*
 * Runs showAlert on the main thread when display was called from another thread.
 */
package com.rennerio.fab.alert;

class ShowAlertTask implements Runnable {
  final AlertConfig config;
  final AlertPopup alert;

  ShowAlertTask(AlertPopup alert, AlertConfig config) {
    super();
    this.alert = alert;
    this.config = config;
  }

  @Override
  public void run() {
    alert.showAlert(config);
  }
}
