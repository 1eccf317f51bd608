/*
 * Invisible window one pixel wide and full height that compares its own height with the display's.
 * After each global layout or configuration change it sets the button manager's shared dim alpha
 * to 0x40 when the heights match, or 0x94 when they differ, and redims. System UI visibility
 * changes go to UiVisibilityListener. The view attaches itself in the constructor, and detach
 * drops the manager and listeners before removing the window.
 */
package com.rennerio.fab;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.rennerio.fab.button.TuckButtonManager;

public class OverlayView extends View implements ViewTreeObserver.OnGlobalLayoutListener {

    private TuckButtonManager controller;
    private WindowManager windowManager;
    private boolean attached = false;

    public OverlayView(Context context, TuckButtonManager controller) {
        super(context);
        this.controller = controller;

        setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this));

        getViewTreeObserver().addOnGlobalLayoutListener(this);
        setClickable(false);
        setFocusable(false);
        setBackgroundColor(Color.TRANSPARENT);
        attach();
    }

    void applyFullscreen(boolean show) {
        // After detach the controller is null, so late callbacks do nothing. show true marks the
        // buttons dimmed; false writes the static dim alpha 0x94 and redims.
        if(controller == null) return;

        if (show) {
            controller.setDimmed(true);
        }
        else {
            TuckButtonManager.dimAlpha = 0x94;
            controller.dimButton();
        }
    }

    private void attach() {
        // The attached flag makes repeated attach calls add the window only once.
        if (!attached) {
            attached = true;
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

            // Width 1 and height MATCH_PARENT give a one-pixel, full-height window. Not
            // focusable and not touch modal, so touches pass to the windows beneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams
                    (1, WindowManager.LayoutParams.MATCH_PARENT, 0, 0, WindowManager.LayoutParams.TYPE_PHONE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);
            windowManager.addView(this, params);
        }
    }

    final void applyWindowed(boolean show) {
        // Same as applyFullscreen except that hiding uses the lighter alpha 0x40.
        if(controller == null) return;

        if (show) {
            controller.setDimmed(true);
        }
        else {
            TuckButtonManager.dimAlpha = 0x40;
            controller.dimButton();
        }
    }

    final void checkLayout() {
        // E.g. a view 1920 high on a display reporting 1920 calls applyWindowed(false), giving
        // alpha 0x40; a height of 1800 would give 0x94 instead.
        if (getHeight() == getDisplaySize().y) {
            applyWindowed(false);
        }
        else {
            applyFullscreen(false);
        }
    }

    private Point getDisplaySize() {
        // Relies on windowManager, which attach sets in the constructor.
        final Display display = windowManager.getDefaultDisplay();
        final Point point = new Point();
        display.getSize(point);
        return point;
    }

    public void detach() {
        if (attached) {
            // The controller is cleared first, so any layout callback still queued becomes a
            // no-op. From API 16 the newer listener removal method is used, and before that the
            // older name.
            controller = null;
            setOnSystemUiVisibilityChangeListener(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            windowManager.removeView(this);
            attached = false;
        }
    }

    public void onConfigChanged(Configuration config) {
        checkLayout();
    }

    @Override
    public void onGlobalLayout() {
        checkLayout();
    }
}
