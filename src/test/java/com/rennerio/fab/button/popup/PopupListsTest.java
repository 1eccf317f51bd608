/*
 * Robolectric tests of the popup's two lists, calls and contacts, which the button opens. Each
 * test seeds data through AppHost, calls start, taps the button and reads row texts with column;
 * flings on the active list switch between the lists, and provider updates, broadcasts and new
 * calls check how the open or closed popup follows changes. alertText reads the visible alert
 * window for the cases where a swipe finds nothing to show.
 */
package com.rennerio.fab.button.popup;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rennerio.dialer.MainActivity;
import com.rennerio.dialer.R;
import com.rennerio.dialer.button.DialerViewManager;
import com.rennerio.fab.AppResources;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.events.CallLogCache;
import com.rennerio.fab.events.CallLogContainer;
import com.rennerio.fab.metrics.FabSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;

import static host.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupListsTest {
    /**
     * A new instance per test gives each test its own host and seeded provider data.
     */
    private final AppHost host = new AppHost();

    @Test
    public void tapListsCallsAtTheEdgeAndSwipesSwitchToContacts() throws Exception {
        host.addContact("Zed Zulu", "+1 555 010 0300");
        host.addContact("anna Alpha", "555 0100 100");
        host.addContact("Bob Beta", "+15550100200");
        host.addCall("5550100100", CallLog.Calls.INCOMING_TYPE, 60, 125);
        host.addCall("+15550100200", CallLog.Calls.OUTGOING_TYPE, 30, 0);
        host.addCall("5550100300", CallLog.Calls.MISSED_TYPE, 10, 0);
        // Calls are listed with the smallest third addCall argument first, and names show
        // lower-cased.
        DialerViewManager button = start();
        ButtonPopupWindow popup = button.getPopup();

        // Moving 10 px between down and up on the button still opens the popup.
        touch(button.getView(), 10, 10, 10);
        assertTrue(popup.isShowing());
        // The popup takes the gravity of the screen edge the button sits at.
        assertEquals(button.getEdge(), popup.getGravity());
        assertEquals(Arrays.asList("zed zulu", "bob beta", "anna alpha"), column(popup, 0));
        // Durations show as hours, minutes and seconds: 0 gives 00:00:00 and 125 gives 00:02:05.
        assertEquals(Arrays.asList("00:00:00", "00:00:00", "00:02:05"), column(popup, 2));
        // The detail text is a word, an optional number, a dot and a space, then a time with an a
        // or p mark.
        assertTrue(column(popup, 1).get(2).matches("\\w+( \\d+)?\\. \\d+:\\d\\d[ap]"));
        // The private activeColor of each row's indicator follows the call type: red for missed,
        // gold for outgoing, green for incoming.
        Field color = PageIndicator.class.getDeclaredField("activeColor");
        color.setAccessible(true);
        int[] expected = {ThemeResources.instance.getRed(), ThemeResources.instance.getGold(), ThemeResources.instance.getGreen()};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], color.get(row(popup, i).callDirContainer.getChildAt(0)));
        }

        // A fling of 170 px to the left switches to the contacts, sorted by name regardless of
        // case.
        touch(popup.getActiveRecycler(), 200, 40, -170);
        assertEquals(Arrays.asList("anna alpha", "bob beta", "zed zulu"), column(popup, 0));
        touch(popup.getActiveRecycler(), 40, 40, 170);
        assertEquals(Arrays.asList("zed zulu", "bob beta", "anna alpha"), column(popup, 0));

        // A tap at (1, 1) on the content view, beside the rows, starts MainActivity exactly once.
        touch(popup.getContentView(), 1, 1, 0);
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void withoutCallsTheContactsShowAndASwipeAlerts() throws Exception {
        host.addContact("Bob Beta", "+15550100200");
        host.addContact("anna Alpha", "555 0100 100");
        DialerViewManager button = start();
        touch(button.getView(), 10, 10, 10);
        // With no calls the popup opens on the contacts list.
        assertEquals(Arrays.asList("anna alpha", "bob beta"), column(button.getPopup(), 0));
        touch(button.getPopup().getActiveRecycler(), 200, 40, -170);
        // A swipe towards the missing calls list shows NO CALLS instead of switching.
        assertEquals("NO CALLS", alertText());
    }

    @Test
    public void withoutContactsTheCallsShowAndASwipeAlerts() throws Exception {
        host.addCall("5550100100", CallLog.Calls.INCOMING_TYPE, 60, 125);
        DialerViewManager button = start();
        touch(button.getView(), 10, 10, 10);
        // A call whose number matches no contact shows the number as its name.
        assertEquals(Arrays.asList("5550100100"), column(button.getPopup(), 0));
        touch(button.getPopup().getActiveRecycler(), 200, 40, -170);
        assertEquals("NO CONTACTS", alertText());
        // After the NO CONTACTS alert the calls list remains.
        assertEquals(Arrays.asList("5550100100"), column(button.getPopup(), 0));
    }

    @Test
    public void newMissedCallPopsTheCallsOpenAndARenamedContactRenamesItsCalls() throws Exception {
        long bob = host.addContact("Bob Beta", "+1 555 010 0200");
        host.addContact("Anna Alpha", "555 0100 100");
        host.addCall("+15550100200", CallLog.Calls.OUTGOING_TYPE, 30, 125);
        DialerViewManager button = start();
        ButtonPopupWindow popup = button.getPopup();
        touch(button.getView(), 10, 10, 10);
        // The close-system-dialogs broadcast hides the popup within 3000 ms.
        host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle(3000);
        assertFalse(popup.isShowing());

        // A new missed call, counted in FabSettings, opens the popup again by itself.
        host.addCall("5550100100", CallLog.Calls.MISSED_TYPE, 0, 0);
        idle(1000);
        assertEquals(1, (int) FabSettings.getReceivedMissedCall(host.app));
        assertTrue(popup.isShowing());
        // Untucked from its edge: the tuck image is gone.
        assertEquals(R.mipmap.green_45_lrg, button.getView().getFrontImageResource());
        // The new call to Anna's number comes first, ahead of Bob's older outgoing call.
        assertEquals(Arrays.asList("anna alpha", "bob beta"), column(popup, 0));
        assertSame(ThemeResources.instance.getNormalFont(), row(popup, 0).nameText.getTypeface());

        // A withheld caller matches no contact, live or when a contact changes.
        host.addCall("", CallLog.Calls.INCOMING_TYPE, 0, 0);
        idle(1000);
        assertEquals(Arrays.asList("private", "anna alpha", "bob beta"), column(popup, 0));

        ContentValues name = new ContentValues();
        name.put(ContactsContract.Contacts.DISPLAY_NAME, "Bobby New");
        // Renaming the contact in the provider renames its calls in the open list within 500 ms.
        host.app.getContentResolver().update(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bob), name, null, null);
        idle(500);
        assertEquals(Arrays.asList("private", "anna alpha", "bobby new"), column(popup, 0));
    }

    @Test
    public void aContactsNewNameAndRemovedPhotoReachEachOfItsCallsWithTheButtonStopped() throws Exception {
        long bob = host.addContact("Bob Beta", "+1 555 010 0200");
        ContentValues photo = new ContentValues();
        photo.put(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, "content://photos/bob");
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bob);
        host.app.getContentResolver().update(contact, photo, null, null);
        host.addCall("+15550100200", CallLog.Calls.OUTGOING_TYPE, 60, 125);
        // Two calls to Bob's number, so the contact edit must reach both entries.
        host.addCall("+15550100200", CallLog.Calls.INCOMING_TYPE, 30, 60);
        start();
        // With the service destroyed, the cached entries must still follow the contact's changes.
        host.service.destroy();
        List<CallLogContainer.CallLogEntry> entries = CallLogCache.getInstance().getCache().entries;
        assertEquals(2, entries.size());
        // Before the edit, the entry carries a lookupUri from the contact's photo.
        assertNotNull(entries.get(1).lookupUri);

        ContentValues edit = new ContentValues();
        edit.put(ContactsContract.Contacts.DISPLAY_NAME, "Bobby New");
        // Clearing the thumbnail must clear lookupUri on every entry, while the new name reaches
        // each of them.
        edit.putNull(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
        host.app.getContentResolver().update(contact, edit, null, null);
        idle(500);
        for (CallLogContainer.CallLogEntry entry : entries) {
            assertEquals("bobby new", entry.getRecord().name);
            assertNull(entry.lookupUri);
        }
    }

    /** Launches the app, waits for the contact load thread to hand over to the call log, lets the button show. */
    private DialerViewManager start() throws InterruptedException {
        host.launchAndLoad();
        // The 2000 ms idle lets the loaded data reach the button before it is used.
        idle(2000);
        return host.service.get().getViewManager();
    }

    /** A finger down at (x, y), moved by dx in 50 ms and lifted: a tap for dx 0, else a fling. */
    private static void touch(View view, float x, float y, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // For a fling, a halfway move at 20 ms gives the gesture a velocity; for dx 0 the down and
        // up form a tap.
        if (dx != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        // The 1500 ms idle lets popup animations and list changes settle before the next check.
        idle(1500);
    }

    /**
     * Index i counts attached child views, so only rows laid out on screen can be read.
     */
    private static ContactViewHolder row(ButtonPopupWindow popup, int i) {
        WavRecyclerView list = popup.getActiveRecycler();
        return (ContactViewHolder) list.getChildViewHolder(list.getChildAt(i));
    }

    /** Name (0), detail (1) or duration (2) text of each row shown in the active list. */
    private static List<String> column(ButtonPopupWindow popup, int which) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < popup.getActiveRecycler().getChildCount(); i++) {
            ContactViewHolder h = row(popup, i);
            texts.add((which == 0 ? h.nameText : which == 1 ? h.detailText : h.durationText).getText().toString());
        }
        return texts;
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
