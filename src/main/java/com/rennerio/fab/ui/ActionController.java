/*
 * Runs a delayed, cancelable action on a FlipView button: start or startWithItem records a call
 * request, swaps the front image for a loading look with animated dots, and posts a
 * CancelDelayRunnable for the delay. If the delay ends in state 2, onExecute moves to state 3 and
 * calls the listener's onCancel; calling cancel first removes the pending delay and runs
 * finishCancel, which restores the front image and calls onStart. The state field, shared with the
 * delay runnable, is guarded by synchronized methods, and reset returns it to 4.
 */
package com.rennerio.fab.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.rennerio.fab.button.FlipView;
import com.rennerio.fab.cache.ContactIndex;
import com.rennerio.fab.events.CallRecord;
import com.rennerio.util.AppLogger;

import java.util.Calendar;

public class ActionController {

    protected Context context;
    /**
     * Set true by the delay runnable when the delay ends, and cleared on each new schedule.
     */
    protected boolean cancelled;
    protected boolean cancelable;
    /**
     * Codes as logState prints them: 1 CANCELLED, 2 READY, 3 EXECUTING, anything else COMPLETE.
     */
    protected int state;
    /**
     * Saved front image to restore later; the resource id wins when nonzero, otherwise the
     * drawable is used.
     */
    protected int frontImageResId;
    protected Drawable frontImageDrawable;
    protected long delay;
    protected FlipView button;
    protected Handler handler;
    protected CallRecord request;
    protected DotsLoadingView animator;
    protected View animateView;
    protected ActionListener listener;

    public ActionController(Context context) {
        this.context = context;
        this.handler = new Handler();
        // Starting in state 4 makes isActive false, so the first start is accepted.
        this.state = 4;
        this.animator = new DotsLoadingView(context);
    }


    /**
     * Accepts a start only outside states 2 and 3; since state 3 is left only by reset, a
     * controller whose delay has fired ignores every new start until reset is called. hide runs
     * before the button is replaced, so it restores the previous button's image.
     */
    private synchronized boolean tryBegin() {
        if(!isActive()) {
            this.hide();
            return true;
        }
        return false;
    }

    /**
     * Only states 1 and 2 lead to an action; 3 and 4 are only logged.
     */
    final synchronized void executeState(){
        logState();
        switch(state) {
            case 1: finishCancel(); break;
            case 2: onExecute(); break;
        }
    }

    private void logState(){
        String output;
        switch(state) {
            case 1: output = "CANCELLED"; break;
            case 2: output = "READY"; break;
            case 3: output = "EXECUTING"; break;
            default: output = "COMPLETE";
        }
        AppLogger.info(getLogTag(), "Executing State: " + output);
    }

    protected void onExecute(){
        state = 3;
        logState();
        if(listener != null) {
            listener.onCancel();
        }
        animator.reset();
        button.setAnimateView(null);
    }

    /**
     * The record is copied before its call type and duration are set to 0 and its date to now, so
     * the caller's object keeps its values. A timeout of 0 means the 1500 ms default; 3000 stays
     * 3000.
     */
    public void start(final FlipView button, CallRecord request, boolean cancelable, long timeout, ActionListener nextAction) {
        if(tryBegin()) {
            this.button = button;
            this.request = request.copy();
            this.request.callType = 0;
            this.request.duration = 0;
            this.request.date = Calendar.getInstance().getTimeInMillis();
            this.cancelable = cancelable;
            listener = nextAction;
            delay = timeout == 0 ? 1500 : timeout;
            scheduleCancel();
        }
    }

    public void startWithItem(final FlipView button, ContactIndex.ContactEntry entry, boolean cancelable, long timeout, ActionListener nextAction){
        if (tryBegin()) {
            this.button = button;
            // A new record is built from the entry's name and display phone with the current time,
            // the other numeric arguments being 0.
            this.request = new CallRecord(0, entry.displayName, entry.getDisplayPhone(), 0, Calendar.getInstance().getTimeInMillis(), 0);
            this.cancelable = cancelable;
            listener = nextAction;
            delay = timeout == 0 ? 1500 : timeout;
            scheduleCancel();
        }
    }


    /**
     * Runs the change directly on the main thread, otherwise posts a UiUpdater to do it there.
     * With the base hooks returning 0 and null, showing the animation only attaches the dots and
     * leaves the front image as is; any exception is printed and swallowed.
     */
    protected synchronized void updateView(boolean showAnim) {
        if(button == null) {
            return;
        }
        if(context.getMainLooper().getThread() == Thread.currentThread()) {
            try {
                if (!showAnim) {
                    button.rotateFront(0);
                    if (frontImageResId != 0) {
                        button.setFrontImageResource(frontImageResId);
                    }
                    else {
                        button.setFrontImageDrawable(frontImageDrawable);
                    }
                    button.setAnimateView(null);
                }
                else {
                    if(getLoadingResource() != 0) {
                        button.setFrontImageResource(getLoadingResource());
                        button.rotateFront(getRotation());
                    }
                    else {
                        Drawable customDrawable = getCustomDrawable();
                        if (customDrawable != null) {
                            button.setFrontImageDrawable(customDrawable);
                            button.rotateFront(getRotation());
                        }
                    }
                    attachView();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            new Handler(Looper.getMainLooper()).post(new UiUpdater(this, showAnim));
        }
    }

    /**
     * Subclass hook; 0 means no loading image, so getCustomDrawable is tried next.
     */
    protected int getLoadingResource() {
        return 0;
    }

    /**
     * Degrees applied both to the loading image and to the dots view.
     */
    protected int getRotation() {
        return 45;
    }

    protected String getLogTag() {
        return "XSEND";
    }

    public synchronized void reset() {
        this.state = 4;
        logState();
    }

    /**
     * Matches a CallRecord through the request's own equals and a ContactEntry by name and display
     * phone; other types give false. With no request, before a start or after detach, every
     * argument matches.
     */
    @Override
    public boolean equals(Object obj) {
        if(request != null) {
            if(obj instanceof CallRecord) {
                return request.equals((CallRecord)obj);
            }
            else if(obj instanceof ContactIndex.ContactEntry) {
                ContactIndex.ContactEntry entry = (ContactIndex.ContactEntry)obj;
                return entry.displayName.equals(this.request.name) && entry.getDisplayPhone().equals(this.request.number);
            }
            else {
                return false;
            }
        }
        return true;
    }

    public void detach(){
        button = null;
        request = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Expects a started button. Removing the pending callbacks keeps the delay runnable from
     * firing after state 1 is set.
     */
    public synchronized void cancel() {
        this.animator.reset();
        this.button.setAnimateView(null);
        handler.removeCallbacksAndMessages(null);
        state = 1;
        executeState();
    }

    /**
     * True only while active and before the delay has run out.
     */
    public synchronized boolean isCancelable() {
        return isActive() && !cancelled;
    }

    public synchronized boolean isActive() {
        return state == 3 || state == 2;
    }

    public synchronized void hide() {
        updateView(false);
    }


    /**
     * The front image must be saved before updateView replaces it with the loading look. When this
     * runs on the main thread, updateView has already built animateView, and 600 ms makes the dots
     * step after 300 ms, then 150.
     */
    protected void scheduleCancel() {
        this.state = 2;
        this.cancelled = false;
        this.frontImageResId = button.getFrontImageResource();
        if(frontImageResId == 0) {
            frontImageDrawable = button.getFrontImageDrawable();
        }

        updateView(true);
        AppLogger.info(getLogTag(), "SETTING CANCEL DELAY TO " + delay + "ms");
        handler.postDelayed(new CancelDelayRunnable(this), delay);

        if(animateView != null) {
            animator.startAnimation(600);
        }
    }

    protected void finishCancel() {
        updateView(false);
        if(listener != null) {
            listener.onStart();
        }
    }


    protected Drawable getCustomDrawable(){
        return null;
    }

    /**
     * The dots view is built once, sized from the button at that time, and reused for later
     * starts.
     */
    protected void attachView() {
        if(animateView == null) {
            animateView = animator.layoutDots(button.getSize());
            //NOTE: offset rotation
            animateView.setRotation(getRotation());
        }
        this.button.setAnimateView(animateView);
    }

    public interface ActionListener {
        void onStart();
        void onCancel();
    }
}
