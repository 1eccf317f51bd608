/*
 * Turns touch gestures on the floating button into moves of its overlay window. onDown records the
 * window's start position and the raw touch point, and onScroll follows the finger. onFling, or a
 * release handled by finishTouch, snaps the button toward a screen edge through moveAndSnap and
 * the manager's animateTo, and a long press ends in a tuck. The pressed, hideArmed and flinging
 * flags carry state through one press and are cleared when the touch ends.
 */
package com.rennerio.fab.button;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.rennerio.fab.ButtonService;
import com.rennerio.fab.SoundEffects;

/**
 * Gesture listener that drags, flings and snaps the button of a
 * {@link TuckButtonManager}.
 */
public class DragGestureListener extends GestureDetector.SimpleOnGestureListener {

    protected TuckButtonManager controller;

    protected int lastX;

    /**
     * Window coordinates captured in onDown; every later position is this plus the finger's raw
     * displacement since the press.
     */
    protected int startX;
    protected int startY;

    protected float touchOffsetX;
    protected float touchOffsetY;

    protected boolean pressed = false;
    /**
     * Set on each onDown so tryHide can flip the button at most once per press; cleared after
     * flipping and when the touch ends.
     */
    protected boolean hideArmed = false;
    protected boolean moveStarted = false;
    protected boolean flinging = false;
    protected boolean ignoreUp = false;
    protected boolean longPressed = false;
    protected boolean enabled = true;
    protected boolean locked = false;

    /**
     * Copied once when this class initializes, so later changes to TuckButtonManager.bottomMargin
     * are not seen here.
     */
    protected static final int edgeInset = TuckButtonManager.getBottomMargin(),
            snapRange = TuckButtonManager.getButtonSize();

    public DragGestureListener(TuckButtonManager controller){
        this.controller = controller;
    }

    /**
     * Flips the button through toggleFlip when x lies strictly between edgeInset - snapRange and
     * screenWidth - edgeInset, that is away from both edges, or when force is true; does nothing
     * unless onDown armed it.
     */
    public void tryHide(int x, boolean force) {
        if (hideArmed){
            if ( (x < controller.getScreenSize().x - edgeInset && x > edgeInset - snapRange ) || force ){
                controller.toggleFlip();
                hideArmed = false;
            }
        }
    }

    public void finishTouch(MotionEvent event) {
        if (pressed && canDrag()) {
            if (!ignoreUp){
                if (longPressed){
                    longPressed = false;
                    controller.doTuck(true);
                } else {
                    if( ! flinging ){
                        // Velocity 1 adds nothing on the vertical branch, because 1/10 truncates
                        // to 0, so a plain release snaps without extra travel.
                        moveAndSnap(event, 1, 1);
                    }
                }
            }
        }

        ignoreUp = (flinging = (hideArmed = (pressed = false)));
    }

    protected void moveAndSnap(MotionEvent event, float velocityX, float velocityY){
        beginMove();

        Point screenSize = controller.getScreenSize();
        WindowManager.LayoutParams params = getWindowParams();

        final int screenW = screenSize.x,
                screenH = screenSize.y,
                buttonW = params.width,
                endX = screenW - buttonW,
                endY = screenH - buttonW;

        final int rawX = (startX + (int) (event.getRawX() - touchOffsetX)),
                rawY = (startY + (int) (event.getRawY() - touchOffsetY));

        final int dx = rawX - startX,
                dy = rawY - startY;

        // A purely vertical drag (dx 0) gets slope 0 and takes the horizontal branch, snapping to
        // the right edge at its current height. Example: start (100, 500) and raw (300, 520) give
        // dx 200, dy 20, slope 0.1 and b = 520 - 30 = 490.
        final float slope = dx == 0 ? 0 : (float)dy/(float)dx;
        final float b = rawY - (rawX * slope);

        // For the example, the horizontal branch snaps in the direction of travel and follows the
        // drag line: with screen width 1080 and button width 126, endX is 954 and destY = 0.1 ×
        // 954 + 490 = 585.
        int destX, destY;

        // Steeper than 2:1 counts as vertical: x snaps to the half of the screen the drag started
        // in, and y travels a tenth of the vertical velocity further, e.g. 2000 px/s adds 200 px.
        if(Math.abs(slope) > 2){
            // move primary to vertical
            destX = startX < screenW / 2 ? 0 : endX;

            if( startY < rawY ){
                // iterate towards the bottom
                destY = rawY + (int)(Math.abs(velocityY)/10);
            } else {
                // iterate towards the top
                destY = rawY - (int)(Math.abs(velocityY)/10);
            }

        } else {
            // move primary to horizontal
            destX = (rawX < startX) ? 0 : endX;
            // interpolate vertical pos
            destY = (int)(slope * destX + b);
        }

        // A snap covering more than edgeInset + snapRange pixels forces the flip even at an edge.
        // Because tryHide clears hideArmed when it flips, animateTo starts the dim timer only if
        // no flip happened.
        tryHide(destX, (Math.abs(destX - startX) > (edgeInset + snapRange)));

        controller.animateTo(destX, destY, 150, false, hideArmed);
    }

    public void setMoveStarted(boolean moveStarted){this.moveStarted = moveStarted;}
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public boolean hasMoveStarted(){return moveStarted;}
    public synchronized void setLocked(boolean lock) { locked = lock; }
    public synchronized boolean canDrag() { return enabled && ButtonService.running; }
    public synchronized boolean isLocked() { return locked; }
    protected WindowManager.LayoutParams getWindowParams(){
        return controller.getLayoutParams();
    }
    protected FlipView getFlipButton(){
        return controller.getView();
    }

    /**
     * Only the first move of a gesture switches the window to mode 1 flags; moveStarted stays set
     * until the manager resets it in tuckTo.
     */
    protected void beginMove() {
        if(!moveStarted){
            controller.applyFlags(1);
        }
        moveStarted = true;
    }

    protected void releaseHelper() {
        if (SoundEffects.instance != null)
            SoundEffects.instance.playClick();
    }

    /** Handle the dragging of the view */
    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {

        boolean handled;

        if (pressed && canDrag() && ! isLocked() ) {

            beginMove();

            Point screenSize = controller.getScreenSize();
            WindowManager.LayoutParams params = getWindowParams();

            lastX = params.x;

            int x = startX + (int) (event2.getRawX() - touchOffsetX);
            int y = startY + (int) (event2.getRawY() - touchOffsetY);
            // Outside this box the window stays put, but tryHide still runs on the unclamped x.
            if(x >= -params.width && x <= screenSize.x
                    && y >= 0 && y <= screenSize.y - (params.height * 1.5)) {
                controller.moveTo(x, y);
                controller.updateLayout();
            }

            tryHide(x, false);

            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    /** Prepare for release of touch or move */
    @Override
    public boolean onDown(final MotionEvent event) {

        // A locked button still takes the press and resets its look, but onScroll, onFling and
        // onLongPress all require it unlocked. Returning true is what makes GestureDetector
        // deliver the rest of the gesture.
        if (canDrag() || isLocked()) {
            getFlipButton().rotateVisibleSide(0);
            controller.clearFrontImage();
            controller.setDimmed(false);
            controller.cancelPending();
            WindowManager.LayoutParams params = getWindowParams();
            startX = params.x;
            startY = params.y;

            touchOffsetX = event.getRawX();
            touchOffsetY = event.getRawY();

            hideArmed = true;
            pressed = true;

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onContextClick(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        if (pressed && canDrag() && ! isLocked() ) {
            flinging = true;
            moveAndSnap(event2, velocityX, velocityY);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // Only marks the press; the tuck happens in finishTouch when the finger lifts.
        if (pressed && canDrag() && ! isLocked()) {
            longPressed = true;
        }
    }

    /** Touch was released */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return pressed && (canDrag() || isLocked());
    }
}
