/*
 * A tap dismisses the popup at once with no callback, so the queue resumes after the exit slide.
 */
package com.rennerio.fab.alert;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

  final AlertPopup alert;

  DismissClickListener(AlertPopup alert) {
    super();
    this.alert = alert;
  }

  @Override
  public void onClick(View view) {
    alert.dismiss(true, null);
  }

}
