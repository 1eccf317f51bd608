/*
 * Runs on highlightHandler 750 ms after highlightItem and clears the highlight, passing the
 * listener so it is notified if the highlight was still showing.
 */
package com.rennerio.fab.button.popup;

class DismissCallbackRunnable implements Runnable
{
    final ButtonPopupWindow popup;
    final ButtonPopupWindow.DismissListener dismissListener;

    DismissCallbackRunnable(ButtonPopupWindow popup, ButtonPopupWindow.DismissListener listener)
    {
        super();
        this.popup = popup;
        dismissListener = listener;
    }

    public void run()
    {
        popup.clearHighlight(dismissListener);
    }
}
