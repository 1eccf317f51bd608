/*
 * Drag gesture listener for the dialer button. When the base listener accepts a tap while the
 * front side is showing, it consumes the tap, releases its helper and hides every dialer view.
 */
package com.rennerio.dialer.button;

import android.view.MotionEvent;

import com.rennerio.fab.button.DragGestureListener;

public class DialerGestureListener extends DragGestureListener {
    protected DialerViewManager getViewManager() {
        return (DialerViewManager) this.controller;
    }

    public DialerGestureListener(DialerViewManager viewManager) {
        super(viewManager);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean result = false;
        if (super.onSingleTapUp(e) && getFlipButton().isFrontShowing()) {
            this.ignoreUp = true;
            releaseHelper();
            getViewManager().hideAll();
            result = true;
        }
        // False means the base rejected the tap or the back side was showing, so the event stays
        // unconsumed.
        return result;
    }
}
