/*
 * Draws a row of three filled dots in small, medium and large sizes and lights some of them.
 * configure sets the color and lays the dots out in either direction, and activeCount decides how
 * many are drawn. resetDots sets that count to 0, addDot raises it by one and showAllDots sets it
 * to 3. setListener resets the count and posts a TimeoutRunnable after 200 ms on the view's
 * Handler. On its first draw the view sizes its own layout params to fit the row.
 */
package com.rennerio.fab.button.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.rennerio.fab.AppResources;
import com.rennerio.fab.ThemeResources;

public class PageIndicator extends View {

    /**
     * Read from ThemeResources.instance when the class loads, so that instance must exist before
     * this class is first used.
     */
    private final static float gap = ThemeResources.instance.getDimenPixelSize(AppResources.DimenRes._2sdp);
    private final static float smallDot = ThemeResources.instance.getDimenPixelSize(AppResources.DimenRes._4sdp);
    private final static float mediumDot = ThemeResources.instance.getDimenPixelSize(AppResources.DimenRes._7sdp);
    private final static float largeDot = ThemeResources.instance.getDimenPixelSize(AppResources.DimenRes._11sdp);
    /**
     * Half the large dot, so each dot is centred vertically in a view one large dot tall.
     */
    private final static float centerY = largeDot / 2;
    private Paint paint;
    private RectF firstDot, secondDot, thirdDot;
    private boolean reversed;
    /**
     * After configure, holds the left edge of the third dot; onDraw adds that dot's width to get
     * the row's width.
     */
    private float offsetX;
    private ViewGroup.LayoutParams cachedLayoutParams = null;
    /**
     * Starts at 3, so every dot shows until a reset.
     */
    int activeCount = 3;
    /**
     * Bound to the looper of the thread that built the view; resetDots and showAllDots clear
     * everything posted to it.
     */
    private Handler handler = new Handler();
    IndicatorListener listener;
    private int activeColor;

    public PageIndicator(Context context) {
        super(context);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }

    final synchronized void scheduleNextDot() {
        handler.postDelayed(new TimeoutRunnable(this), 200L);
    }

    final synchronized void addDot() {
        activeCount += 1;
        invalidate();
    }

    public synchronized void showAllDots() {
    	handler.removeCallbacksAndMessages(null);
        activeCount = 3;
        invalidate();
    }

    public void configure(int color, boolean reversed) {
        // Rebuilds only when the color or direction changes; otherwise the existing rectangles and
        // paint stay.
        if (activeColor != color || this.reversed != reversed) {
            activeColor = color;
            this.reversed = reversed;
            paint.setColor(color);
            offsetX = 0;
            if (reversed) {
            	firstDot = new RectF(offsetX, centerY - smallDot / 2f, offsetX + smallDot, centerY + smallDot / 2f);
                offsetX += smallDot + gap;
                secondDot = new RectF(offsetX, centerY - mediumDot / 2f, offsetX + mediumDot, centerY + mediumDot / 2f);
                offsetX += mediumDot + gap;
                thirdDot = new RectF(offsetX, centerY - largeDot / 2f, offsetX + largeDot, centerY + largeDot / 2f);
            } else {
                firstDot = new RectF(offsetX, centerY - largeDot / 2f, offsetX + largeDot, centerY + largeDot / 2f);
                offsetX += largeDot + gap;
                secondDot = new RectF(offsetX, centerY - mediumDot / 2f, offsetX + mediumDot, centerY + mediumDot / 2f);
                offsetX += mediumDot + gap;
                thirdDot = new RectF(offsetX, centerY - smallDot / 2f, offsetX + smallDot, centerY + smallDot / 2f);
            }
            invalidate();
        }
    }

    public void setListener(IndicatorListener indicatorListener) {
        listener = indicatorListener;
        resetDots();
        scheduleNextDot();
    }

    public synchronized void resetDots() {
    	handler.removeCallbacksAndMessages(null);
        activeCount = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            // With gap 2, small 4, medium 7 and large 11 pixels, the normal layout puts the third
            // dot at 22, giving 22 + 4 = 26. The reversed layout puts the large dot at 15, giving
            // 15 + 11 = 26.
            int upperBound = (int) Math.ceil((reversed ? largeDot : smallDot) + offsetX);
            // The first draw adopts the view's layout params and fixes the height at
            // ceil(largeDot); later draws only rewrite the width when it differs.
            if (cachedLayoutParams == null) {
                cachedLayoutParams = getLayoutParams();
                cachedLayoutParams.height = (int) Math.ceil(largeDot);
                cachedLayoutParams.width = upperBound;
                setLayoutParams(cachedLayoutParams);
            }
            if (cachedLayoutParams.width != upperBound) {
                cachedLayoutParams.width = upperBound;
                setLayoutParams(cachedLayoutParams);
            }
            canvas.drawColor(Color.TRANSPARENT);
            // Reversed lights dots left to right, small first; otherwise right to left, with the
            // small third dot first. Either way, a single active dot is the smallest.
            if (reversed) {
                if (activeCount >= 1) {
                    canvas.drawOval(firstDot, paint);
                }
                if (activeCount >= 2) {
                    canvas.drawOval(secondDot, paint);
                }
                if (activeCount >= 3) {
                    canvas.drawOval(thirdDot, paint);
                }
            } else {
                if (activeCount >= 3) {
                    canvas.drawOval(firstDot, paint);
                }
                if (activeCount >= 2) {
                    canvas.drawOval(secondDot, paint);
                }
                if (activeCount >= 1) {
                    canvas.drawOval(thirdDot, paint);
                }
            }
        } catch (Exception e) {
            // Drawing errors are printed rather than thrown.
            e.printStackTrace();
        }
    }

    public interface IndicatorListener {
        void onDotsUpdated();
    }
}
