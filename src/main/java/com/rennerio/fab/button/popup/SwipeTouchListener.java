/*
 * Turns raw touches into overridable callbacks: a GestureDetector supplies press, single tap, long
 * press and horizontal fling, and a ScaleGestureDetector supplies pinch in and out. Each event
 * goes to the gesture detector, and to the scale detector only when not consumed; a single-pointer
 * up also calls onTouchUp. handled is reset on each down; it limits a gesture to one pinch
 * callback and stops a fling after a pinch. scrolling marks a recognized swipe or pinch and is
 * read through isScrolling.
 */
package com.rennerio.fab.button.popup;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.rennerio.util.AppLogger;

public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private boolean handled;
    private boolean scrolling = false;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void onPress(MotionEvent e) {}
    public synchronized boolean isScrolling() {return scrolling;}
    public void onSwipeLeft() {}
    public void onTouchUp(MotionEvent e) {}
    public void onSwipeRight() {}
    public boolean onSingleTap(MotionEvent e) {return false;}
    public void onLongTap(MotionEvent e) {}
    public boolean onPinchIn() {return false;}
    public boolean onPinchOut() {return false;}

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Cleared at the start of every event, so it only reflects a swipe or pinch recognized
        // while handling the current event.
        this.scrolling = false;
        boolean consumed = gestureDetector.onTouchEvent(motionEvent);

        // onDown always consumes the down event, so the scale detector never receives it.
        if (!consumed) {
            scaleDetector.onTouchEvent(motionEvent);
        }

        if(motionEvent.getAction() == MotionEvent.ACTION_UP){
            onTouchUp(motionEvent);
        }

        return consumed;
    }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is clamped to 0.1–5: below 1 is a pinch in, above 1 a pinch out, and
            // exactly 1 does nothing. Example: 0.9 on the first scale step calls onPinchIn and
            // returns its result, while later steps of the same gesture return false.
            float scaleFactor = 1.0f;
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
            boolean result = false;

            if (scrolling) {
                AppLogger.info("ON_SWIPE_TOUCH_LISTENER", "onScale: DENIED");
            } else {
                if (scaleFactor < 1) {
                    scrolling = true;

                    if (!handled) {
                        handled = true;
                        result = onPinchIn();
                    }
                }

                if (scaleFactor > 1) {
                    scrolling = true;

                    if (!handled) {
                        handled = true;
                        result = onPinchOut();
                    }
                }
            }

            return result;
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Minimum horizontal distance in pixels, and speed in pixels per second, for a fling to
         * count as a swipe.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            handled = false;
            onPress(e);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return onSingleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            onLongTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returning false leaves scrolls unconsumed, so a drag still reaches the scale
            // detector.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Returns false only for vertically dominant flings or on error; a horizontal fling
            // below either threshold is still reported consumed but calls nothing. Example: dx
            // 150, dy 40 and vx 300 call onSwipeRight, while dx -80 calls nothing.
            boolean result = true;

            if (!scrolling && !handled) {
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();

                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            scrolling = true;

                            if (diffX > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                        }
                    } else {
                        result = false;
                    }
                } catch (Exception exc) {
                    AppLogger.errorWithException("ON_SWIPE_TOUCH_LISTENER", "onFling", exc);
                    result = false;
                }
            }

            return result;
        }
    }
}
