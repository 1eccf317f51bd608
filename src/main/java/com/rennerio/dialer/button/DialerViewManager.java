/*
 * Tuck-button manager for the dialer's floating button. It chooses the gesture listener and popup,
 * allows tucking only while floating is on, and decides what happens when tucking resets or the
 * popup closes. Collapsing, sliding and resetting run later in small runnables posted to handlers
 * with delays. A system-error window type changes the tuck icon, stops arrow rotation and
 * dismisses the popup. hiddenOffscreen makes repeated positioned resets alternate between sliding
 * the button out and tucking it back.
 */
package com.rennerio.dialer.button;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import com.rennerio.device.DeviceManager;
import com.rennerio.dialer.R;
import com.rennerio.dialer.button.dial.DialButton;
import com.rennerio.fab.ButtonService;
import com.rennerio.fab.ImageStorage;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.button.DragGestureListener;
import com.rennerio.fab.button.FlipView;
import com.rennerio.fab.button.TuckButtonManager;
import com.rennerio.fab.button.popup.ButtonPopupWindow;
import com.rennerio.fab.metrics.FabSettings;

public class DialerViewManager extends TuckButtonManager {

    /**
     * True after a positioned reset slid the button past its edge. The next positioned reset tucks
     * it back and clears the flag.
     */
    private boolean hiddenOffscreen = false;

    @Override
    protected String getLogTag() {
        return "DIAL_VIEW_MANAGER";
    }

    public DialerViewManager(Context context, WindowManager windowManager) {
        super(context, windowManager);
    }

    @Override
    protected DragGestureListener initialize() {
        return new DialerGestureListener(this);
    }

    @Override
    protected ButtonPopupWindow createPopup() {
        return new DialButton(getView());
    }

    @Override
    public synchronized boolean isTuckEnabled() {
        // Reads the float setting on every call, so a change takes effect without rebuilding the
        // manager.
        return FabSettings.isFloat(this.context);
    }


    @Override
    protected void rotateArrow(boolean leftFacing) {
        if (!isSystemErrorWindow()) {
            super.rotateArrow(leftFacing);
        }
    }

    @Override
    public synchronized void onFlipped(FlipView flipView) {
        // Acts only while the service runs and the front side is showing.
        if (ButtonService.running && this.view.isFrontShowing()) {
            // The edge is read before refreshPosition can change it.
            boolean wasRight = getEdge() == Gravity.RIGHT;
            refreshPosition();
            // new Handler() uses the calling thread's looper, so this must run on a thread that
            // has one. The slide starts 100 ms later.
            new Handler().postDelayed(new DialerSlideRunnable(this, wasRight), 100);
        }
    }

    @Override
    protected void resetTucking(boolean doTuck, boolean alreadyPositioned) {
        // The base reset runs first. The dialer then picks one of four cases in order: back side
        // showing, already positioned, tuck requested, or none of these.
        super.resetTucking(doTuck, alreadyPositioned);
        if (!this.view.isFrontShowing()) {
            // Gestures stay locked until DialerCollapseRunnable unlocks them and flips the view
            // 500 ms later.
            this.gestureHandler.setLocked(true);
            new Handler().postDelayed(new DialerCollapseRunnable(this), 500);
        } else if (alreadyPositioned) {
            // When the width equals bottomMargin, the back image and a square default size are
            // restored before tucking.
            if (this.layoutParams.width == TuckButtonManager.bottomMargin) {
                clearBackImage();
                int defaultSize = TuckButtonManager.getButtonSize();
                setSize(defaultSize, defaultSize);
                tuckToEdge();
            } else if (!this.hiddenOffscreen) {
                // slide the button out past the screen edge it is docked to
                animateTo(getEdge() == Gravity.RIGHT ? this.screenSize.x : -TuckButtonManager.bottomMargin, this.layoutParams.y, 400, false, true);
                this.hiddenOffscreen = true;
            } else {
                tuckToEdge();
                // Clearing the flag means the next positioned reset slides the button out again.
                this.hiddenOffscreen = false;
            }
        } else if (doTuck) {
            doTuck(true);
        } else {
            // With neither positioning nor tucking requested, only gesture handling is switched
            // back on.
            this.gestureHandler.setEnabled(true);
        }
    }

    @Override
    protected int getTuckImageResource() {
        return isSystemErrorWindow() ? R.mipmap.green_45_lrg : R.mipmap.green_50;
    }

    @Override
    public synchronized void clearFrontImage() {
        this.view.setFrontImageResource(R.mipmap.green_45_lrg);
    }

    @Override
    public synchronized void clearBackImage() {
        // The bitmap saved for the active SIM's operator code is used only after a move has
        // started. When no bitmap is stored, or no move has started, the fixed mipmap is used.
        if (this.gestureHandler.hasMoveStarted()) {
            Bitmap backImage = ImageStorage.loadImage(this.context, DeviceManager.getInstance().getSimManager().getActiveSim().operatorCode);
            if (backImage != null) {
                this.view.setBackBitmap(backImage, TuckButtonManager.getBottomMargin());
            } else {
                this.view.setBackImageResource(R.mipmap.green_45_lrg);
            }
        } else {
            this.view.setBackImageResource(R.mipmap.green_45_lrg);
        }
    }

    @Override
    public synchronized void setWindowType(int windowType) {
        super.setWindowType(windowType);
        // System-error windows dismiss the popup, rotate the view to 0 and reset the front image.
        // Every other type tucks to the edge.
        if (isSystemErrorWindow()) {
            this.popupMenu.dismiss();
            this.view.rotateVisibleSide(0);
            clearFrontImage();
        } else {
            tuckToEdge();
        }
    }

    @Override
    public synchronized void onDismiss() {
        // dismissedByUser skips exactly one reset and is cleared by that dismiss. A destroyed
        // manager never schedules a reset.
        if (this.dismissedByUser || this.destroyed) {
            this.dismissedByUser = false;
        } else {
            // Posts on the main looper, so the call works from any thread. The delay equals the
            // popup's exit animation duration, so the reset starts once that duration has passed.
            new Handler(Looper.getMainLooper()).postDelayed(new DialerResetRunnable(this), ThemeResources.instance.getInteger(R.integer.popupAnimationOutDuration));
        }
    }

    private boolean isSystemErrorWindow() {
        return this.layoutParams.type == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }
}
