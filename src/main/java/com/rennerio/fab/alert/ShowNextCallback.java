/*
 * Once the current alert has slid out, shows the pending one. The popup is no longer showing, so
 * the new alert enters fresh with its own gravity.
 */
package com.rennerio.fab.alert;

class ShowNextCallback implements AlertPopup.DismissCallback {

  final AlertPopup alert;
  final AlertConfig config;

  ShowNextCallback(AlertPopup alert, AlertConfig config) {
    super();
    this.alert = alert;
    this.config = config;
  }

  @Override
  public void onDismiss() {
    alert.showAlert(config);
  }

}
