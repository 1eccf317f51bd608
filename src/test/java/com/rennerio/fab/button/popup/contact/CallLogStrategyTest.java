/*
 * Robolectric tests of the calls list's select-and-delete and pinch gestures. open launches the
 * app and taps the button; helpers turn a row's icon or name text into a screen point and send
 * taps, long presses, flings and two-finger pinches to the list in its own coordinates. Deletes
 * run off the main thread, so awaitAlert both sleeps and runs the looper until the alert shows,
 * and calls reads the call log provider to count what is left.
 */
package com.rennerio.fab.button.popup.contact;

import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.rennerio.dialer.button.DialerViewManager;
import com.rennerio.fab.AppResources;
import com.rennerio.fab.button.popup.ButtonPopupWindow;
import com.rennerio.fab.button.popup.ContactViewHolder;
import com.rennerio.fab.button.popup.WavRecyclerView;
import com.rennerio.fab.button.popup.adapter.PopupAdapter;
import com.rennerio.fab.metrics.FabSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;

import static host.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallLogStrategyTest {
    /**
     * A new instance per test gives each test its own host and seeded call log.
     */
    private final AppHost host = new AppHost();

    @Test
    public void heldRowsAreSelectedAndATapOnASelectedRowDeletesTheirCalls() throws Exception {
        host.addCall("5550100500", CallLog.Calls.OUTGOING_TYPE, 50, 10);
        host.addCall("5550100400", CallLog.Calls.INCOMING_TYPE, 40, 10);
        host.addCall("5550100300", CallLog.Calls.MISSED_TYPE, 30, 0);
        host.addCall("5550100200", CallLog.Calls.INCOMING_TYPE, 20, 10);
        host.addCall("5550100100", CallLog.Calls.OUTGOING_TYPE, 12, 10);
        // The two calls to 5550100100 merge into one top row labelled with their count.
        host.addCall("5550100100", CallLog.Calls.OUTGOING_TYPE, 10, 10);
        ButtonPopupWindow popup = open();
        WavRecyclerView list = popup.getActiveRecycler();
        PopupAdapter adapter = list.getAdapter();
        assertEquals("5550100100 (2)", names(list).get(0));

        // Hold the row to select it (delete icon shown), tap its turned icon: both merged calls go.
        longPress(list, beside(list, 0));
        assertEquals(AppResources.DrawableRes.ic_delete_black_24dp,
                shadowOf(popup.getOverlayImage().getDrawable()).getCreatedFromResId());
        // Tapping the selected row's icon deletes both merged calls, leaving 4 of 6 in the
        // provider.
        tap(list, icon(list, 0));
        awaitAlert("DELETED (2)");
        assertEquals(4, calls());
        // Deleting part of the list keeps the same adapter and just drops the removed row.
        assertSame(adapter, list.getAdapter());
        assertEquals(4, adapter.getItemCount());
        assertEquals(Arrays.asList("5550100200", "5550100300", "5550100400"), names(list).subList(0, 3));

        // Hold one, tap another's icon, tap beside a third, confirm: one row left, the list rebuilt.
        idle(3000);
        // Row 0 is held, row 1 is added by tapping its icon, row 2 by tapping beside it, and a tap
        // on row 2's icon confirms: 3 calls go and 1 is left.
        longPress(list, beside(list, 0));
        tap(list, icon(list, 1));
        tap(list, beside(list, 2));
        tap(list, icon(list, 2));
        awaitAlert("DELETED (3)");
        assertEquals(1, calls());
        // This time the list is rebuilt with a new adapter.
        assertNotSame(adapter, list.getAdapter());
        assertEquals(Arrays.asList("5550100500"), names(list));

        idle(3000);
        longPress(list, beside(list, 0));
        tap(list, icon(list, 0));
        awaitAlert("DELETED (1)");
        assertEquals(0, calls());
        // Deleting the last call also closes the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void pinchInMergesTheCallLogAndPinchOutSplitsItAgain() throws Exception {
        // The contact's number matches none of the calls, so it appears only in the contacts list.
        host.addContact("Zed Zulu", "5550100900");
        host.addCall("5550100100", CallLog.Calls.INCOMING_TYPE, 50, 10);
        host.addCall("5550100100", CallLog.Calls.OUTGOING_TYPE, 40, 10);
        host.addCall("5550100200", CallLog.Calls.MISSED_TYPE, 30, 0);
        host.addCall("5550100100", CallLog.Calls.MISSED_TYPE, 20, 0);
        host.addCall("5550100200", CallLog.Calls.INCOMING_TYPE, 10, 10);
        ButtonPopupWindow popup = open();
        assertEquals(5, popup.getActiveRecycler().getAdapter().getItemCount());

        // The fingers start 160 px from the centre and end 100 px from it: a pinch in, which turns
        // unique call logs on.
        pinch(popup.getActiveRecycler(), 160, 100);
        assertTrue(FabSettings.isUniqueCallLogs(host.app));
        // Merged rows keep the order of their newest call: 5550100200 (2), whose latest call is
        // the newest, comes first.
        assertEquals(Arrays.asList("5550100200 (2)", "5550100100 (3)"), names(popup.getActiveRecycler()));

        // A pinch out turns unique call logs off and the 5 single rows come back.
        pinch(popup.getActiveRecycler(), 100, 160);
        assertFalse(FabSettings.isUniqueCallLogs(host.app));
        assertEquals(5, popup.getActiveRecycler().getAdapter().getItemCount());

        // The list still takes touches: a fling switches to the contacts.
        fling(popup.getActiveRecycler());
        // After the pinches the list still takes touches, and a fling shows the one contact.
        assertEquals(Arrays.asList("zed zulu"), names(popup.getActiveRecycler()));
    }

    /** Launches the app, waits for the call log to load, taps the button to open the popup. */
    private ButtonPopupWindow open() throws InterruptedException {
        host.launchAndLoad();
        // The 2000 ms idle lets the loaded call log reach the button before it is tapped.
        idle(2000);
        DialerViewManager button = host.service.get().getViewManager();
        tap(button.getView(), new float[] {10, 10});
        assertTrue(button.getPopup().isShowing());
        return button.getPopup();
    }

    /** Waits for the delete task's thread, running the main looper, until the alert shows. */
    private void awaitAlert(String text) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s: the sleep lets the delete thread run and idle
        // runs what it posts to the main looper.
        for (int i = 0; i < 500 && !text.equals(alertText()); i++) {
            Thread.sleep(10);
            AppHost.idle();
        }
        assertEquals(text, alertText());
        // The extra 500 ms lets the list apply the delete before the next check.
        idle(500);
    }

    /**
     * Counts every row left in the call log provider; the cursor is closed after counting.
     */
    private int calls() {
        Cursor c = host.app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static ContactViewHolder row(WavRecyclerView list, int i) {
        return (ContactViewHolder) list.getChildViewHolder(list.getChildAt(i));
    }

    private static List<String> names(WavRecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(row(list, i).nameText.getText().toString());
        }
        return names;
    }

    /** Screen point at the centre of row i's icon, or of its text beside the icon. */
    private static float[] icon(WavRecyclerView list, int i) {
        return centre(row(list, i).getIconButton());
    }

    private static float[] beside(WavRecyclerView list, int i) {
        return centre(row(list, i).nameText);
    }

    /**
     * Gives the screen point at the view's centre: a 40 by 20 view at (100, 300) gives (120, 310).
     */
    private static float[] centre(View v) {
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        return new float[] {l[0] + v.getWidth() / 2f, l[1] + v.getHeight() / 2f};
    }

    /** An event at screen point p, in the view's coordinates. */
    private static MotionEvent at(View view, long down, long t, int action, float[] p) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        MotionEvent e = MotionEvent.obtain(down, t, action, p[0], p[1], 0);
        e.offsetLocation(-l[0], -l[1]);
        return e;
    }

    private static void tap(View view, float[] p) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(at(view, t, t, MotionEvent.ACTION_DOWN, p));
        view.dispatchTouchEvent(at(view, t, t + 50, MotionEvent.ACTION_UP, p));
        // The 1500 ms idle lets selection and delete effects settle after the tap.
        idle(1500);
    }

    private static void longPress(View view, float[] p) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(at(view, t, t, MotionEvent.ACTION_DOWN, p));
        // Holding 100 ms past the system long-press timeout lets the long press fire before the
        // finger lifts.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        view.dispatchTouchEvent(at(view, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p));
        idle(1500);
    }

    /**
     * A left-to-right move of 170 px in 50 ms at y 40, in the view's own coordinates, read as a
     * fling.
     */
    private static void fling(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 125, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 210, 40, 0));
        idle(1500);
    }

    /** Two fingers above and below a point, moved from distance `from` to `to` each. */
    private static void pinch(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 1, from));
        // The second finger goes down with pointer index 1 shifted into the action, as MotionEvent
        // expects.
        view.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(fingers(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, from + (to - from) * i / 4));
        }
        view.dispatchTouchEvent(fingers(t, t + 120, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to));
        view.dispatchTouchEvent(fingers(t, t + 130, MotionEvent.ACTION_UP, 1, to));
        idle(1500);
    }

    /**
     * Pointer 0 sits at y 90 minus d and pointer 1 at y 90 plus d, both at x 100, so the fingers
     * are 2d apart; for d 160 they are at -70 and 250.
     */
    private static MotionEvent fingers(long down, long t, int action, int n, float d) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100;
            coords[i].y = 90 + (i == 0 ? -d : d);
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Returns the first visible window's alert text, or null when no alert shows.
     */
    private String alertText() {
        for (View window : host.windows()) {
            TextView message = window.findViewById(AppResources.IdRes.alertMessage);
            if (message != null && window.getVisibility() == View.VISIBLE) return message.getText().toString();
        }
        return null;
    }
}
