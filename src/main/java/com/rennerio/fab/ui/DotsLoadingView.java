/*
 * Draws up to three white dots in a row, as many as step says from 0 to 3, filling from the left
 * or the right end by the reverse flag. layoutDots sizes the dots and wraps the view in a centered
 * FrameLayout; startAnimation and the runnables it leads to raise step through the shared handler,
 * and reset stops them and clears the dots.
 */
package com.rennerio.fab.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DotsLoadingView extends View {
    private RectF dotLeft;
    private RectF dotCenter;
    private RectF dotRight;
    private int totalWidth;
    private int dotSize;
    private FrameLayout.LayoutParams layoutParams = null;
    /**
     * Package-visible so AnimationStarter and AnimationTicker can drive the animation.
     */
    boolean animating = false;
    int step;
    /**
     * When true the first dot shown is the left one.
     */
    private boolean reverse = true;
    /**
     * Runnables posted here run on the thread that created the view, so ticks land there even
     * though each round starts on a new thread; reset removes them all.
     */
    Handler handler = new Handler();
    private Paint paint = new Paint();

    public DotsLoadingView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Each dot is a sixth of size, with half a dot between dots: size 120 gives dots 20 wide at x
     * 0, 30 and 60, total width 80 and height 20. Step returns to 0 and a new container holding
     * this view is returned.
     */
    public synchronized View layoutDots(int size) {
        step = 0;
        int circleSize = size / 6;
        int currentX = 0;
        dotLeft = new RectF(currentX, 0, currentX + circleSize, circleSize);
        currentX += (circleSize / 2);
        currentX += circleSize;
        dotCenter = new RectF(currentX, 0, currentX + circleSize, circleSize);
        currentX += (circleSize / 2);
        currentX += circleSize;
        dotRight = new RectF(currentX, 0, currentX + circleSize, circleSize);
        dotSize = circleSize;
        totalWidth = currentX + circleSize;
        FrameLayout container = new FrameLayout(getContext());
        container.addView(this, new FrameLayout.LayoutParams(totalWidth, dotSize, Gravity.CENTER));
        return container;
    }

    public synchronized void reset() {
        step = 0;
        animating = false;
        handler.removeCallbacksAndMessages(null);
        this.invalidate();
    }

    /**
     * A new thread runs only the starter; postInvalidate and the handler post work from any
     * thread.
     */
    public synchronized void startAnimation(long delay) {
        new Thread(new AnimationStarter(this, delay)).start();
    }

    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            if (layoutParams == null) {
                layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
            }
            // Layout params are reapplied on every draw so the view keeps the dot row's size,
            // centered in its container.
            layoutParams.height = dotSize;
            layoutParams.width = totalWidth;
            layoutParams.gravity = Gravity.CENTER;
            setLayoutParams(this.layoutParams);
            canvas.drawColor(Color.TRANSPARENT);
            // Step 1 shows the first dot, 2 adds the center one, 3 adds the last.
            if (step >= 1) {
                canvas.drawOval((reverse ? this.dotLeft : this.dotRight), paint);
            }
            if (step >= 2) {
                canvas.drawOval(this.dotCenter, paint);
            }
            if (step >= 3) {
                canvas.drawOval((reverse ? this.dotRight : this.dotLeft), paint);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setAnimationDirection(boolean val) {
        this.reverse = val;
    }
}
