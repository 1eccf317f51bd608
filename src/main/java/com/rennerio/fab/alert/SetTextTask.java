/*
 * Sets the message text on the main thread on behalf of a call from another thread.
 */
package com.rennerio.fab.alert;

class SetTextTask implements Runnable {
  final String text;
  final AlertPopup alert;

  SetTextTask(AlertPopup alert, String text) {
    super();
    this.alert = alert;
    this.text = text;
  }

  @Override
  public void run() {
    alert.messageView.setText(text);
  }

}
