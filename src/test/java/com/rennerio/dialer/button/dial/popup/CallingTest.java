/*
 * Robolectric tests that drive a popup row's call icon and name text with touches handed to the
 * popup's active list. Each test seeds contacts and calls through AppHost, then calls open, which
 * launches the app, taps the button and keeps the popup in a field that row and touch read. The
 * clock moves only through idle, so each check is pinned to a point in time: the icon's countdown
 * and flip, the alert strip text, the started call intent and the detail text with its dots.
 */
package com.rennerio.dialer.button.dial.popup;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.rennerio.dialer.R;
import com.rennerio.dialer.button.DialerViewManager;
import com.rennerio.fab.AppResources;
import com.rennerio.fab.button.FlipView;
import com.rennerio.fab.button.popup.ButtonPopupWindow;
import com.rennerio.fab.button.popup.ContactViewHolder;
import com.rennerio.fab.button.popup.PageIndicator;
import com.rennerio.fab.button.popup.WavRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import host.AppHost;

import static host.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calling from a popup row and the call details on ending a press, by touches on the list. */
@RunWith(RobolectricTestRunner.class)
public class CallingTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own host and seeded data.
     */
    private final AppHost host = new AppHost();
    /**
     * Null until open runs; row, touch and the popup assertions all need open to have been called
     * first.
     */
    private ButtonPopupWindow popup;

    @Test
    public void tapOnACallIconCountsDownFlipsAndALongPressCalls() throws Exception {
        host.addContact("Bob Beta", "1 555 010 0200");
        host.addCall("15550100200", CallLog.Calls.OUTGOING_TYPE, 30, 125);
        FlipView icon = open(0).getIconButton();

        // A tap (hold 0) starts the countdown: the front turns to the plain green image and a dots
        // view joins the front and back as a third child.
        touch(icon, 0);
        assertEquals(R.mipmap.green_plain, icon.getFrontImageResource());
        assertEquals(3, icon.getChildCount()); // front, back and the dots
        // At 1400 ms the icon has not flipped yet and no alert shows; by 2000 ms in all it has
        // flipped and the alert names the row's contact, upper-cased.
        idle(1400);
        assertTrue(icon.isFrontShowing());
        assertNull(alertText());
        idle(600);
        assertEquals("calling BOB BETA", alertText());
        assertFalse(icon.isFrontShowing());

        // Holding past the system long-press timeout on the flipped icon places the call; the
        // contact phone "1 555 010 0200" is dialled as tel:+15550100200.
        touch(icon, ViewConfiguration.getLongPressTimeout() + 100);
        Intent call = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550100200", call.getDataString());
        assertFalse(call.hasExtra("com.android.phone.force.slot"));
        assertTrue(popup.isShowing());
        // The popup stays up right after the call starts and is gone 1100 ms later.
        idle(1100);
        assertFalse(popup.isShowing());
    }

    @Test
    public void aSecondTapCancelsAndAPrivateNumberIsNotCalled() throws Exception {
        host.addCall("-1", CallLog.Calls.INCOMING_TYPE, 30, 10);
        FlipView icon = open(0).getIconButton();

        touch(icon, 0);
        idle(500);
        // A second tap 500 ms into the countdown cancels it: the image goes back to green_45_ph,
        // the dots view is removed, and even after 2000 ms there is no flip and no alert.
        touch(icon, 0);
        assertEquals(R.mipmap.green_45_ph, icon.getFrontImageResource());
        assertEquals(2, icon.getChildCount());
        idle(2000);
        assertTrue(icon.isFrontShowing());
        assertNull(alertText());

        // A fresh tap is left to finish its flip over 5000 ms, so the long press below reaches the
        // call step.
        touch(icon, 0);
        idle(5000);
        assertFalse(icon.isFrontShowing());
        touch(icon, ViewConfiguration.getLongPressTimeout() + 100);
        idle(1100);
        // For the "-1" number the call step shows INVALID NUMBER, starts no activity and still
        // closes the popup.
        assertEquals("INVALID NUMBER", alertText());
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertFalse(popup.isShowing());
    }

    @Test
    public void aContactRowCallsItsDisplayPhone() throws Exception {
        host.addContact("Anna Alpha", "555 0100 100");
        FlipView icon = open(0).getIconButton();

        touch(icon, 0);
        idle(2000);
        assertEquals("calling ANNA ALPHA", alertText());
        touch(icon, ViewConfiguration.getLongPressTimeout() + 100);
        // A contact row without calls dials its display phone reduced to digits, "555 0100 100"
        // becoming 5550100100, with no plus added.
        assertEquals("tel:5550100100", shadowOf(host.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void endingAPressBesideTheIconShowsTheDetailWhileTheDotsFill() throws Exception {
        host.addCall("5550100300", CallLog.Calls.MISSED_TYPE, 10, 0);
        host.addCall("5550100100", CallLog.Calls.INCOMING_TYPE, 20, 125);
        // Row 0 holds the missed call and row 1 the answered one, so the list puts the smaller
        // third addCall argument first.
        ContactViewHolder missed = open(0);
        ContactViewHolder answered = row(1);
        // The date text is kept so the test can check it comes back once the press details end.
        String date = missed.detailText.getText().toString();

        // A press on the name text, beside the icon, swaps the date for the call type word.
        touch(missed.nameText, 0);
        assertEquals("missed", missed.detailText.getText().toString());
        // The dots fill over time: 0 at 550 ms, 2 at 950 ms, 3 at 1950 ms with "missed" still
        // shown, and the date is back by 2450 ms.
        idle(550);
        assertEquals(0, dots(missed));
        idle(400);
        assertEquals(2, dots(missed));
        idle(1000);
        assertEquals(3, dots(missed));
        assertEquals("missed", missed.detailText.getText().toString());
        idle(500);
        assertEquals(date, missed.detailText.getText().toString());

        // A second press before the details end puts the date and all dots back at once.
        String answeredDate = answered.detailText.getText().toString();
        touch(answered.nameText, 0);
        // The answered call's duration of 125 s shows as 00:02:05, that is 2 minutes and 5
        // seconds.
        assertEquals("00:02:05", answered.detailText.getText().toString());
        idle(700);
        // Pressing again at 700 ms ends the details early, putting the date back and filling all 3
        // dots.
        touch(answered.nameText, 0);
        assertEquals(answeredDate, answered.detailText.getText().toString());
        assertEquals(3, dots(answered));
    }

    /** Launches the app, taps the button open and returns the popup's row i. */
    private ContactViewHolder open(int i) throws InterruptedException {
        host.launchAndLoad();
        // The 2000 ms idle gives the loaded contacts and calls time to reach the button before it
        // is tapped.
        idle(2000);
        DialerViewManager button = host.service.get().getViewManager();
        popup = button.getPopup();
        View b = button.getView();
        long t = SystemClock.uptimeMillis();
        // A tap at (10, 10) on the button's view, lifted 50 ms later, opens the popup; the 1500 ms
        // idle lets it lay out its rows.
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(1500);
        return row(i);
    }

    /**
     * Index i counts attached child views, not adapter positions, so only rows laid out on screen
     * can be reached.
     */
    private ContactViewHolder row(int i) {
        WavRecyclerView list = popup.getActiveRecycler();
        return (ContactViewHolder) list.getChildViewHolder(list.getChildAt(i));
    }

    /** A finger on the middle of the view, given to the list at that screen point, lifted after holdMs (a tap for 0). */
    private void touch(View target, long holdMs) {
        WavRecyclerView list = popup.getActiveRecycler();
        int[] at = new int[2], origin = new int[2];
        target.getLocationOnScreen(at);
        list.getLocationOnScreen(origin);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, at, origin, target));
        // A hold runs the clock between down and up, so the long-press timeout fires on the main
        // looper as it would on a device.
        if (holdMs > 0) idle(holdMs);
        // The up time is at least 50 ms after down for a tap; after a hold it is the current
        // uptime, so the gesture spans the full hold.
        list.dispatchTouchEvent(event(t, Math.max(t + 50, SystemClock.uptimeMillis()), MotionEvent.ACTION_UP, at, origin, target));
    }

    /** Raw coordinates on the screen, x and y in the list. */
    private static MotionEvent event(long down, long time, int action, int[] at, int[] origin, View target) {
        // Worked example: a 40 by 40 target at screen (300, 500) gives (320, 520); with the list
        // at (100, 400) the offset leaves (220, 120) in list coordinates.
        MotionEvent e = MotionEvent.obtain(down, time, action, at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0);
        e.offsetLocation(-origin[0], -origin[1]);
        return e;
    }

    /**
     * Reads the private activeCount by reflection from the indicator, which is the first child of
     * the row's callDirContainer.
     */
    private static int dots(ContactViewHolder h) throws ReflectiveOperationException {
        Field count = PageIndicator.class.getDeclaredField("activeCount");
        count.setAccessible(true);
        return (Integer) count.get(h.callDirContainer.getChildAt(0));
    }

    /**
     * Returns the text of the first visible window that holds an alertMessage view, or null when
     * no alert shows.
     */
    private String alertText() {
        for (View window : host.windows()) {
            TextView message = window.findViewById(AppResources.IdRes.alertMessage);
            if (message != null && window.getVisibility() == View.VISIBLE) return message.getText().toString();
        }
        return null;
    }
}
