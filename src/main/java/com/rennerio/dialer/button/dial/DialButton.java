/*
 * Configures the dial floating button's popup window: a green scrollbar, a PopupItemFactory that
 * builds the row behaviour for each list, and the activity class name the base window asks for.
 */
package com.rennerio.dialer.button.dial;

import android.view.View;

import com.rennerio.dialer.button.dial.popup.PopupItemFactory;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.button.popup.ButtonPopupWindow;
import com.rennerio.fab.button.popup.contact.StrategyFactory;

public class DialButton extends ButtonPopupWindow {
    public DialButton(View v) {
        super(v);
    }

    @Override
    public int getScrollbarColor() {
        return ThemeResources.instance.getGreen();
    }

    @Override
    public StrategyFactory createStrategyFactory() {
        return new PopupItemFactory(this);
    }

    @Override
    protected String getActivityClassName() {
        // A plain string literal, so moving or renaming the activity class needs this value
        // changed by hand.
        return "com.rennerio.dialer.MainActivity";
    }
}
