/*
 * Maps a system UI visibility change to the overlay layout. Exactly low-profile plus hidden
 * navigation plus fullscreen makes the overlay windowed. No flags at all makes it fullscreen. Any
 * other combination only rechecks the layout.
 */
package com.rennerio.fab;

import android.view.View;

class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

  final OverlayView overlay;

  UiVisibilityListener(OverlayView overlay) {
    this.overlay = overlay;
  }

  @Override
  public void onSystemUiVisibilityChange(int visibility) {
    if (visibility == (View.SYSTEM_UI_FLAG_LOW_PROFILE
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN)) {
      overlay.applyWindowed(true);
    }
    else if (visibility == 0) {
      overlay.applyFullscreen(true);
    }
    else {
      overlay.checkLayout();
    }
  }
}
