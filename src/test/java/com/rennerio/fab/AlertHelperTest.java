/*
 * Robolectric tests of AlertHelper's alert strip, the window that AppHost reports with the
 * alertContainer id. The tests call AlertHelper.show, move the clock with idle and read the
 * strip's text, background colour, icon visibility, visibility and LayoutParams.y, which tells
 * which edge it sits at. Together they check queueing between edges, swapping at the same edge,
 * rotation of several messages, dismissal by tap and the order after a repeated message.
 */
package com.rennerio.fab;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import host.AppHost;

import static host.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertHelperTest {

    @Test
    public void alertsQueueInTheStripAtTheirEdgeRotateAndLeave() {
        View strip = launchStrip();
        TextView text = strip.findViewById(AppResources.IdRes.alertMessage);
        View icon = strip.findViewById(AppResources.IdRes.alertIcon);

        // A green alert shows its text as given at the bottom, on transparent green, without the icon.
        AlertHelper.show("hello", ThemeResources.instance.getGreen());
        // The default alert is red at the top. It waits in the queue until the first has slid in;
        // as it is for the other edge, the first then slides out after its time before it shows.
        AlertHelper.show("gone");
        // After 250 ms the first alert has slid in, while the second still waits in the queue.
        idle(250);
        assertEquals("hello", text.getText().toString());
        // The background is a plain ColorDrawable, so its exact colour can be compared.
        assertEquals(0x804CAF50, ((ColorDrawable) strip.getBackground()).getColor());
        assertEquals(View.GONE, icon.getVisibility());
        // A positive y places the strip at the bottom; the later check for y <= 0 places it at the
        // top.
        assertTrue(((WindowManager.LayoutParams) strip.getLayoutParams()).y > 0);
        idle(3500);
        // By 3750 ms the first alert has left and the default one shows, upper-cased and with its
        // icon.
        assertEquals("GONE", text.getText().toString());
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(((WindowManager.LayoutParams) strip.getLayoutParams()).y <= 0);
        // Sticky: it leaves after its time.
        idle(3500);
        assertEquals(View.GONE, strip.getVisibility());

        // Several messages rotate at the bottom; a non-sticky alert stays on its last one.
        AlertHelper.show(new String[]{"one", "two", "three"}, ThemeResources.instance.getGold(), Gravity.BOTTOM, false);
        // Running what is already pending is enough for the first message to show.
        AppHost.idle();
        assertEquals("one", text.getText().toString());
        assertEquals(View.GONE, icon.getVisibility());
        assertTrue(((WindowManager.LayoutParams) strip.getLayoutParams()).y > 0);
        // The messages rotate: "two" at 1000 ms, then "three" stays on, since a non-sticky alert
        // does not leave after its last message.
        idle(1000);
        assertEquals("two", text.getText().toString());
        idle(5000);
        assertEquals("three", text.getText().toString());
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Another one at the same edge takes its place from its own first message.
        AlertHelper.show(new String[]{"four", "five"}, ThemeResources.instance.getGold(), Gravity.BOTTOM, false);
        AppHost.idle();
        assertEquals("four", text.getText().toString());

        // A tap dismisses it.
        long now = SystemClock.uptimeMillis();
        // A down and up 50 ms apart at (10, 10) count as a tap on the strip, which hides it within
        // 500 ms.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(500);
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void theAlertQueuedBehindARepeatedStickyMessageShowsWhenThatLeaves() {
        View strip = launchStrip();
        TextView text = strip.findViewById(AppResources.IdRes.alertMessage);
        AlertHelper.show("no calls");
        AlertHelper.show("invalid number");
        idle(250);
        // The second message at the same edge replaces the first in place, with no slide out and
        // in between.
        assertEquals("INVALID NUMBER", text.getText().toString()); // swapped in place at the same edge
        AlertHelper.show("invalid number"); // the same message again hides it after its time
        AlertHelper.show("error occurred");
        // After 3500 ms the repeated message has left and the alert queued behind it shows.
        idle(3500);
        assertEquals("ERROR OCCURRED", text.getText().toString());
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    /**
     * Each call makes its own AppHost; the test fails with an AssertionError if no window carries
     * the strip's id.
     */
    private static View launchStrip() {
        AppHost host = new AppHost();
        host.launch();
        for (View window : host.windows()) {
            if (window.getId() == AppResources.IdRes.alertContainer) return window;
        }
        throw new AssertionError("no alert strip window");
    }

}
