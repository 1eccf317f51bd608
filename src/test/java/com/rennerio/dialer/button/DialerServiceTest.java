/*
 * End-to-end Robolectric tests of the floating button. Boot starts the service, which runs in the
 * foreground and adds an overlay and the button. The button tucks half off an edge, dims, undims,
 * follows drags, flings, rescales on rotation, opens its popup, closes it on the system-dialogs
 * broadcast, and cleans up on destroy. Touch sends real MotionEvents with idle time between them,
 * so the timing of each gesture sets its speed and whether it counts as a drag, fling, tap or long
 * press.
 */
package com.rennerio.dialer.button;

import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.rennerio.dialer.BootReceiver;
import com.rennerio.dialer.R;
import com.rennerio.fab.ButtonService;
import com.rennerio.fab.OverlayView;
import com.rennerio.fab.button.TuckButtonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;


import host.AppHost;

import static host.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialerServiceTest {

    @Test
    public void bootStartsTheButtonThatTucksDimsDragsFlingsRotatesResetsAndStops() {
        AppHost host = new AppHost();
        // A single logged incoming call gives the popup a call to list.
        host.addCall("5551234", CallLog.Calls.INCOMING_TYPE, 5, 30);
        // The boot broadcast reaches BootReceiver, and the service is started from there, not from
        // an activity.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle();
        assertTrue(host.startRequestedService());
        DialerService service = host.service.get();

        Notification note = shadowOf(service).getLastForegroundNotification();
        // The foreground notification's id, icon, texts and colour are all pinned, so changing any
        // of them fails this test.
        assertEquals(51480, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(R.mipmap.wavg_icon, note.getSmallIcon().getResId());
        assertEquals(service.getString(R.string.app_name), note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(service.getString(R.string.dialer_is_running), note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(service.getResources().getColor(R.color.green), note.color);

        DialerViewManager button = service.getViewManager();
        View view = button.getView();
        WindowManager.LayoutParams lp = button.getLayoutParams();
        OverlayView overlay = overlay(host);
        assertNotNull(overlay);
        assertTrue(host.windows().contains(view));

        idle(2000);
        // After 2 seconds the button is tucked with half its width past the right edge, so x
        // equals the screen width minus half the button's width.
        assertEquals(button.screenSize.x - lp.width / 2, lp.x);
        assertEquals(1f, view.getAlpha(), 0.01f);
        idle(5000);
        // Alpha is kept on a 0 to 255 scale and compared here as a fraction of 255.
        assertEquals(TuckButtonManager.dimAlpha / 255f, view.getAlpha(), 0.01f);
        // A change in system UI visibility brings the button back to full opacity.
        overlay.dispatchSystemUiVisibilityChanged(0);
        assertEquals(1f, view.getAlpha(), 0.01f);

        int x = lp.x, y = lp.y;
        Touch touch = new Touch(view, 100, 100);
        touch.move(-40, 20, 50);
        // A slow drag moves the window exactly as far as the finger moved.
        assertEquals(x - 40, lp.x);
        assertEquals(y + 20, lp.y);
        // Quick moves 10 ms apart to the left make a fling, which ends half past the left edge.
        touch.move(-80, 20, 10);
        touch.move(-120, 20, 10);
        touch.up(-160, 20, 10);
        idle(3000);
        assertEquals(-lp.width / 2, lp.x);

        y = lp.y;
        int height = button.screenSize.y;
        RuntimeEnvironment.setQualifiers("+land");
        service.onConfigurationChanged(host.app.getResources().getConfiguration());
        assertTrue(button.screenSize.x > button.screenSize.y);
        // The height ratio is kept across rotation. For example, y 600 on an 1200 px tall screen
        // becomes 0.5 of the new height, so 360 on a 720 px tall screen.
        assertEquals((int) (button.screenSize.y * (y / (float) height)), lp.y);
        assertEquals(-lp.width / 2, lp.x);

        // A release with no offset after 50 ms is a tap, and it opens the popup.
        new Touch(view, 100, 100).up(0, 0, 50);
        idle(500);
        assertTrue(button.getPopup().isShowing());
        // Turned back with the popup open: the popup shows again by the button, which stays out.
        RuntimeEnvironment.setQualifiers("+port");
        service.onConfigurationChanged(host.app.getResources().getConfiguration());
        idle(1000);
        assertTrue(button.getPopup().isShowing());
        // x 0 means the button sits fully on screen at the left edge while the popup is beside it.
        assertEquals(0, lp.x);
        // DialogCloseReceiver turns this broadcast into onReset, which closes the popup.
        host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        AppHost.idle();
        assertFalse(button.getPopup().isShowing());

        host.service.destroy();
        assertFalse(ButtonService.running);
        assertFalse(host.windows().contains(view));
        assertNull(overlay(host));
        // After destroy, the only receivers left registered are boot receivers, so the service
        // must unregister everything it registered.
        for (ShadowApplication.Wrapper receiver : shadowOf(host.app).getRegisteredReceivers()) {
            assertTrue(receiver.broadcastReceiver instanceof BootReceiver);
        }
    }

    @Test
    public void releaseSnapsTowardsTheMoveFlingIsClampedAndLongPressTucksInPlace() {
        AppHost host = new AppHost();
        host.launch();
        DialerViewManager button = host.service.get().getViewManager();
        View view = button.getView();
        WindowManager.LayoutParams lp = button.getLayoutParams();
        idle(2000);
        int right = lp.x;

        // A steep fling stays on its side and stops a bottom margin above the screen's foot.
        Touch touch = new Touch(view, 100, 100);
        // The finger moves mostly downward, so the fling does not change sides and y is clamped at
        // the screen height minus the bottom margin.
        touch.move(-2, 40, 10);
        touch.move(-4, 80, 10);
        touch.up(-6, 120, 10);
        idle(3000);
        assertEquals(right, lp.x);
        assertEquals(button.screenSize.y - TuckButtonManager.getBottomMargin(), lp.y);

        // A short slow drag left, released on the right half, goes to the left edge.
        touch = new Touch(view, 100, 100);
        // A 40 px drag from the right edge still ends on the right half. The snap follows the
        // direction of the move and goes left.
        touch.move(-40, 0, 100);
        touch.up(-40, 0, 300);
        idle(3000);
        assertEquals(-lp.width / 2, lp.x);

        // A long press there tucks in place rather than snapping across.
        new Touch(view, 100, 100).up(0, 0, 1000);
        idle(3000);
        assertEquals(-lp.width / 2, lp.x);
    }

    /**
     * Returns the first overlay window, or null once the service has removed it.
     */
    private static OverlayView overlay(AppHost host) {
        for (View window : host.windows()) {
            if (window instanceof OverlayView) return (OverlayView) window;
        }
        return null;
    }

    /** A finger on the view: down at (x, y), then moves and a release by offsets after a pause. */
    private static class Touch {
        final View view;
        final float x, y;
        /**
         * Field initialisers run before the constructor body, so the down event and every later
         * event share this gesture start time.
         */
        final long downTime = SystemClock.uptimeMillis();

        Touch(View view, float x, float y) {
            this.view = view;
            this.x = x;
            this.y = y;
            send(MotionEvent.ACTION_DOWN, 0, 0);
        }

        void move(float dx, float dy, long afterMs) {
            // The idle time before each event sets the gap between events, and that gap decides
            // the speed the button code sees.
            idle(afterMs);
            send(MotionEvent.ACTION_MOVE, dx, dy);
        }

        void up(float dx, float dy, long afterMs) {
            idle(afterMs);
            send(MotionEvent.ACTION_UP, dx, dy);
        }

        private void send(int action, float dx, float dy) {
            // Positions are offsets from the down point. Recycling after dispatch returns the
            // event to MotionEvent's pool.
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x + dx, y + dy, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
