/*
 * A vertical LinearLayoutManager with a switch that makes the list report that it cannot scroll
 * vertically. Turning it off hides the scrollbar and also stops scrolling.
 */
package com.rennerio.fab.button.popup;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout whose scrollbar, and with it scrolling, can be switched off.
 */
public class WavLayoutManager extends LinearLayoutManager {

    private boolean scrollbarEnabled = true;

    public WavLayoutManager(Context context) {
        super(context);
    }

    /**
     * The new value takes effect the next time the list asks whether it can scroll.
     */
    public void setScrollbarEnabled(boolean enabled) {
        scrollbarEnabled = enabled;
    }

    /**
     * RecyclerView draws no scrollbar for a direction it cannot scroll.
     */
    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold. When the switch is off, touch scrolls and flings also stop,
        // because RecyclerView makes the same check before moving.
        return scrollbarEnabled && super.canScrollVertically();
    }
}
