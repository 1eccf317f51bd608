/*
 * Keeps an overlay window holding a FlipView button and moves it between shown, dimmed, tucked
 * half off a screen edge, and hidden. createViews builds the window parameters, view, gesture
 * listener and popup and starts the dim and show timers; DragGestureListener then drives
 * animateTo, doTuck and toggleFlip. Flag changes and moves are posted to the main looper as task
 * objects, while hideHandler holds the dim timer and delayHandler holds delayed tucks. Call log
 * entries of call type 2 hide the button unless the popup is showing.
 */
package com.rennerio.fab.button;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.rennerio.fab.AppResources;
import com.rennerio.fab.ButtonService;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.button.popup.ButtonPopupWindow;
import com.rennerio.fab.events.CallLogCache;
import com.rennerio.fab.events.CallLogContainer;
import com.rennerio.fab.events.CallLogListener;
import com.rennerio.fab.metrics.FabSettings;

/**
 * Tuck manager
 * manages a tuckable button in a system window overlay
 */
public class TuckButtonManager extends FloatingButton<FlipView>
        implements PopupWindow.OnDismissListener,
                   CallLogListener,
                   FlipView.FlipListener {

    protected void rotateArrow(boolean leftFacing){
        view.rotateVisibleSide(leftFacing ? 0 : 180);
    }

    /**
     * buttonSize and bottomMargin are read from the theme when this class loads, so
     * ThemeResources.instance must exist by then.
     */
    public static int bottomMargin = ThemeResources.instance.getDimenPixelSize(AppResources.DimenValue._74sdp),
            dimAlpha = 148;

    protected static int buttonSize = ThemeResources.instance.getDimenPixelSize(AppResources.DimenValue._42sdp);

    protected Handler hideHandler;
    protected Handler delayHandler;

    protected boolean tucking = false,
            destroyed  = false,
            dismissedByUser = false;

    public DragGestureListener gestureHandler;
    protected ButtonPopupWindow popupMenu;
    protected Runnable autoHideTask = new ShowHintTask(this);

    public TuckButtonManager(Context context, WindowManager windowManager) {
        super(context, windowManager);
    }

    final synchronized int spacingFor(int gravity) {
        int result;
        switch (gravity){
            case Gravity.LEFT:
                result = 4;
                break;
            default:
                result = 6;
                break;
        }
        return result;
    }

    public static synchronized int getButtonSize() { return buttonSize; }
    public static synchronized int getBottomMargin(){ return bottomMargin; }
    @Override protected String getLogTag(){ return "BUTTON_VIEW_MANAGER"; }

    public synchronized void setWindowType(int type){
        layoutParams.type = type;
        detach();
        attach();
    }

    /**
     * Animate the button to an abstract location
     * @param x the x position
     * @param y the y position
     * @param duration the duration of the animation
     * @param hide hide the button
     * @param startDim start dim timer
     */
    public synchronized void animateTo(int x, int y, int duration, boolean hide, boolean startDim){

        if(hide || startDim){
            applyFlags(2);
        }

        // Gestures stay off from here until something re-enables them, as tuckTo does.
        gestureHandler.setEnabled(false);
        final int endY = screenSize.y - bottomMargin;
        // Clamps y to 0..screenHeight - bottomMargin: with height 2000 and margin 200, 1950
        // becomes 1800 and -30 becomes 0; x is passed through unclamped.
        y = y < 0  ? 0 : (y > endY ? endY : y);
        new Handler(Looper.getMainLooper()).post(new AnimateMoveTask(this, x, y, hide, startDim, duration));
    }

    /**
     * Each of these callbacks acts only on a call type 2 entry while the popup is closed
     * (onRemoved only at index 0, onMoved only for a move to index 0), counting it in FabSettings
     * and calling hideAll.
     */
    @Override public void onAdded(CallLogContainer.CallLogEntry entry) { if((entry.getRecord().callType == 2) && ! popupMenu.isShowing()){ FabSettings.incrementMissedCalls(context); hideAll(); } }
    @Override public void onRemoved(CallLogContainer.CallLogEntry entry, int index) { if((index == 0 && entry != null) && (entry.getRecord().callType == 2) && ! popupMenu.isShowing()){ FabSettings.incrementMissedCalls(context); hideAll(); } }
    @Override public void onMoved(CallLogContainer.CallLogEntry entry, int fromIndex, int toIndex) { if((toIndex == 0 && entry != null) && (entry.getRecord().callType == 2) && ! popupMenu.isShowing()){ FabSettings.incrementMissedCalls(context); hideAll(); } }
    @Override public synchronized void onFlipped(final FlipView handle) {}
    /**
     * Completes a tuck: mode 2 flags, the move, an instant flip back to the front if needed, the
     * tuck image, the arrow (0 when tucked right, 180 when left), then the dim timer and
     * re-enabled gestures. Errors are logged under "doTuck".
     */
    protected synchronized void tuckTo(boolean onRight, int destX, int destY){
        if(ButtonService.running){
            try {
                applyFlags(2);

                moveTo(destX, destY);
                updateLayout();

                if (!view.isFrontShowing()) {
                    view.flip();
                }

                view.setFrontImageResource(getTuckImageResource());
                rotateArrow(onRight);

                setDimmed(true);
                gestureHandler.setMoveStarted(false);
                gestureHandler.setEnabled(true);
            } catch ( Exception e ){
                logError("doTuck", e);
            }
        }
    }
    protected void resetTucking(boolean hideTimer, boolean allowDoTuck){
        tucking = false;
    }
    @Override public synchronized boolean setSize(int w, int h){
        boolean result = super.setSize(w, h);
        if(result)
            view.setSize(w, h);
        return result;
    }

    /**
     * The detector runs first so onFling can set flinging before finishTouch reads it on
     * ACTION_UP.
     */
    @Override public synchronized boolean onTouch(MotionEvent event) {

        boolean result = gestureDetector.onTouchEvent(event);

        if( event.getAction() == MotionEvent.ACTION_UP ){
            gestureHandler.finishTouch(event);
        }

        return result;
    }

    protected DragGestureListener initialize(){
        return  new DragGestureListener(this);
    }
    /**
     * Mode 0 uses getDefaultFlags, so the window ignores touches; mode 1 is only not-focusable and
     * is used while dragging; any other mode adds show-when-locked and no-limits. The change is
     * posted to the main looper and skipped when the flags already match at call time.
     */
    public synchronized void applyFlags(int mode) {

        int targetFlags;

        switch (mode) {

            case 0:
                targetFlags = getDefaultFlags();
                break;

            case 1:
                targetFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                break;

            default:
                targetFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                break;
        }

        if (layoutParams.flags != targetFlags) {
            new Handler(Looper.getMainLooper()).post(new SetFlagsTask(this, targetFlags));
        }
    }
    /**
     * Present the button to the screen, accept input
     * @param dim dim timer
     */
    public synchronized void setShown(boolean dim) {
        if (dim){
            setDimmed(true);
            gestureHandler.setEnabled(true);
            applyFlags(2);
        } else {
            hideButton();
            gestureHandler.setEnabled(false);
            applyFlags(0);
        }
    }
    protected ButtonPopupWindow createPopup(){
        return new ButtonPopupWindow(view);
    }

    /**
     * Wait a few seconds to dim the button
     */
    public synchronized void setDimmed(boolean disableFlags) {

        // Clears every pending hideHandler callback, including a running dim timer, and restores
        // full opacity; with true a new autoHideTask fires after 5000 ms.
        hideHandler.removeCallbacksAndMessages(null);
        view.fadeTo(0xFF, false);

        if(disableFlags){
            hideHandler.postDelayed(autoHideTask, 5000);
        }
    }

    /**
     * animate the tucking of the button
     * @param instantly do regardless of delay
     */
    public synchronized void doTuck(boolean instantly) {

        if( ButtonService.running && added ) {

            try {
                cancelPending();

                final int realButtonSize = layoutParams.width,
                        currentY = layoutParams.y;

                final boolean onRight = getEdge() == Gravity.RIGHT;

                // Half the button stays on screen: with width 126 and screen width 1080, destX is
                // 1017 on the right or -63 on the left.
                int destX = onRight ? screenSize.x - (realButtonSize / 2) : - (realButtonSize / 2);

                setSize(realButtonSize, realButtonSize);
                refreshPosition();

                // An immediate tuck uses y after refreshPosition; the MoveTask posted for 2000 ms
                // later gets the y captured before it.
                if (instantly) {
                    tuckTo(onRight, destX, layoutParams.y);
                } else {
                    delayHandler.postDelayed(new MoveTask(this, onRight, destX, currentY), 2000);
                }
            } catch (Exception e){
                logError("doTuck", e);
            }
        }
    }
    public synchronized boolean isTuckEnabled(){
        return true;
    }
    /**
     * Subclasses must override this; tuckTo calls it inside its try, so the base version only
     * produces a logged error.
     */
    protected int getTuckImageResource(){
        throw new UnsupportedOperationException("getTuckImageResource");
    }
    public synchronized void clearFrontImage(){
        view.setFrontImageResource(0);
    }
    public synchronized void clearBackImage(){
        view.setBackImageResource(0);
    }
    @Override protected void createViews() {

        // No-argument Handlers bind to the calling thread's looper, so createViews must run on a
        // looper thread.
        hideHandler = new Handler();
        delayHandler = new Handler();

        layoutParams = new WindowManager.LayoutParams(
                buttonSize,
                buttonSize,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        Position tapPosition = computeEdgePosition(6);

        moveTo(tapPosition.getX(), tapPosition.getY());
        refreshPosition();

        view = new FlipView(context, buttonSize, buttonSize, this, ThemeResources.instance.getInteger(AppResources.IntegerValue.buttonFlipDuration));

        gestureHandler = initialize();

        setGestureListener(gestureHandler);
        popupMenu = createPopup();
        popupMenu.setOnDismissListener(this);

        clearFrontImage();
        clearBackImage();

        // isTuckEnabled returns true here, so unless a subclass overrides it the button starts on
        // the dim timer and ShowFabTask runs after 1500 ms.
        if(isTuckEnabled()){
            setDimmed(true);
            delayHandler.postDelayed(new ShowFabTask(this), 1500);
        }

        CallLogCache.getInstance().addListener(this);
    }
    /**
     * destroyed is set before the popup is dismissed so onDismiss does not schedule a snap.
     */
    @Override public synchronized void destroy() {
        if( view != null ) {
            CallLogCache.getInstance().removeListener(this);
            this.destroyed = true;
            cancelPending();
            hideHandler.removeCallbacksAndMessages(null);
            if( popupMenu != null ) {
                popupMenu.dismiss();
                popupMenu = null;
            }
            super.destroy();
        }
    }

    public ButtonPopupWindow getPopup(){ return popupMenu; }
    public synchronized boolean isAtEdge(){
        final int half = buttonSize / 2;
        // Matches exactly the x values doTuck produces when the window width equals buttonSize.
        return layoutParams.x == -half || (layoutParams.x == screenSize.x - half);
    }
    /**
     * Acts only while the front shows: clears the back image, resizes window and view to a
     * bottomMargin-sized square and switches to the back instantly.
     */
    public synchronized void toggleFlip() {

        if (view.isFrontShowing()) {
            int realButtonSize;

            clearBackImage();
            realButtonSize = getBottomMargin();
            setSize(realButtonSize, realButtonSize);
            view.flip();
        }
    }

    @Override public void onDismiss() {
        // dismissedByUser is one-shot: set before a programmatic dismiss to suppress the snap, and
        // cleared by that dismiss. Otherwise SnapToCornerTask waits for the popup's exit
        // animation.
        if (! dismissedByUser && ! destroyed ) {
            /**
             * wait for _popup animation to end
             */
            new Handler(Looper.getMainLooper()).postDelayed(new SnapToCornerTask(this), ThemeResources.instance.getInteger(AppResources.IntegerValue.popupAnimationOutDuration));
        } else {
            dismissedByUser = false;
        }
    }

    @Override synchronized public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public int getDefaultFlags(){
        return WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    /**
     * Make adjustments after screen changes.
     */
    @Override public synchronized void adjustToScreen() {
        // A showing popup is closed without the snap and the button hidden; either way the button
        // is then tucked at once.
        super.adjustToScreen();

        if (popupMenu.isShowing()) {
            dismissedByUser = true;
            popupMenu.dismiss();
            hideAll();
        } else {
            updateLayout();
        }

        doTuck(true);
    }
    public synchronized void hideAll(){
        // Skipped while tuckToEdge is under way (tucking) or when checkAvailable rejects the
        // popup's current menu type; the view goes GONE and ReattachTask is posted on this
        // thread's looper.
        if(popupMenu.checkAvailable(popupMenu.getMenuTypeIndex(), true) && (! tucking)){
            untuckView();
            hideButton();
            view.setVisibility(View.GONE);
            new Handler().post(new ReattachTask(this));
        }
    }

    /**
     * Gradually fade away the button
     */
    public synchronized void dimButton() {
        hideHandler.removeCallbacksAndMessages(null);
        // 148 of 255 is about 58% opacity, reached through fadeTo's 500 ms animation.
        view.fadeTo( dimAlpha, true );
    }

    /**
     * Quickly hide the button
     */
    public synchronized void hideButton() {
        hideHandler.removeCallbacksAndMessages(null);
        view.fadeTo( 0, false );
    }
    public synchronized void untuckView() {
        // Only a button sitting exactly at a tuck position moves; it comes fully on screen at the
        // same edge and loses its dim timer without a new one.
        if ( ButtonService.running && added && isAtEdge() ) {
            try {
                final int realButtonSize = layoutParams.width;
                final boolean onRight = getEdge() == Gravity.RIGHT;
                int destX;

                view.rotateVisibleSide(0);
                clearFrontImage();

                if (onRight){
                    destX = screenSize.x - realButtonSize;
                } else {
                    destX = 0;
                }

                layoutParams.x = destX;
                updateLayout();
                refreshPosition();
                setDimmed(false);
            } catch ( Exception e ){
                logError("untuckView", e);
            }
        }
    }
    public synchronized void tuckToEdge() {
        if( ButtonService.running ){

            // Stays true after this, blocking hideAll, until resetTucking clears it.
            tucking = true;

            int destX;
            final boolean onRight = getEdge() == Gravity.RIGHT;

            if( onRight ){
                destX = screenSize.x;
            } else {
                destX = - layoutParams.width;
            }

            // The window first moves fully off screen and RevealTask gets the half-visible x: with
            // width 126 and screen width 1080, that is 1080 then 1017 on the right, -126 then -63
            // on the left.
            final int tuckX = onRight ? destX - (layoutParams.width / 2) : destX + (layoutParams.width / 2);

            applyFlags(2);
            moveTo(destX, layoutParams.y);
            updateLayout();

            new Handler().post(new RevealTask(this, onRight, tuckX));
        }
    }
    public synchronized void cancelPending() {
        delayHandler.removeCallbacksAndMessages(null);
    }
    public synchronized int getEdge(){
        // halfSize is the x that centres the button. Within one pixel of it, getPosition's x
        // decides instead: width 126 on a 1080 screen gives 477, so x 476–478 uses getPosition and
        // 479 is right.
        int halfSize = (screenSize.x - layoutParams.width) / 2;
        boolean onRight;

        if (layoutParams.x >= halfSize - 1 &&
                layoutParams.x <= halfSize + 1){
            onRight = (getPosition().getX() >= halfSize);
        } else {
            onRight = layoutParams.x >= halfSize;
        }

        return onRight ? Gravity.RIGHT : Gravity.LEFT;
    }
}
