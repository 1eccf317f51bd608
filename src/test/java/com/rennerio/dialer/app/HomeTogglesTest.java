/*
 * Robolectric tests of the home screen's toggles. Clicking a toggle's text or its icon flips a
 * setting in FabSettings. The tests check the stored setting, the icon drawable and tint, and the
 * effect on the floating button: its window flags, alpha, the screen-off receiver, and the window
 * type while the keyguard is showing. Every click is followed by idling, so posted work finishes
 * before the assertions run.
 */
package com.rennerio.dialer.app;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rennerio.dialer.MainActivity;
import com.rennerio.dialer.R;
import com.rennerio.dialer.button.DialerService;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.metrics.FabSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.time.Duration;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTogglesTest {

    private AppHost host;
    private MainActivity activity;

    /**
     * Each test needs a new host and activity, so that settings and windows start from a clean
     * start.
     */
    private void launch() {
        host = new AppHost();
        activity = host.launch();
    }

    private void click(int id) {
        // Idling after the click lets handlers the service posts run before the state is checked.
        activity.findViewById(id).performClick();
        AppHost.idle();
    }

    /** The icon shows the resource given, tinted green when on, untinted when off. */
    private void assertIcon(int imgId, int resId, boolean on) {
        ImageView img = activity.findViewById(imgId);
        // Compares the resource the drawable was created from, not pixels, so a different drawable
        // that looks the same still fails.
        assertEquals(resId, shadowOf(img.getDrawable()).getCreatedFromResId());
        if (on) {
            // Matches the tint by value, which PorterDuffColorFilter supports. The colour comes
            // from ThemeResources, so it must already be loaded.
            assertEquals(new PorterDuffColorFilter(ThemeResources.instance.getGreen(), PorterDuff.Mode.SRC_ATOP), img.getColorFilter());
        } else {
            assertNull(img.getColorFilter());
        }
    }

    /**
     * Reads the flags from the layout params the service's view manager keeps for the button
     * window.
     */
    private int buttonFlags() {
        return host.service.get().getViewManager().getLayoutParams().flags;
    }

    private int windowType(View window) {
        // Fails first if the window has been removed, so a missing window is reported instead of
        // giving a stale type.
        assertTrue(host.windows().contains(window));
        return ((WindowManager.LayoutParams) window.getLayoutParams()).type;
    }

    @Test
    public void floatTogglesTheButtonAndTurnsLockOff() {
        launch();
        Context app = host.app;
        DialerService service = host.service.get();
        // A new start has both float and float-when-locked turned on.
        assertTrue(FabSettings.isFloat(app));
        assertTrue(FabSettings.isFloatWhenLocked(app));

        click(R.id.txtFloat);
        assertFalse(FabSettings.isFloat(app));
        // Turning float off puts the button's flags back to the manager's defaults and makes it
        // fully transparent.
        assertEquals(service.getViewManager().getDefaultFlags(), buttonFlags());
        assertEquals(0f, service.getViewManager().getView().getAlpha(), 0f);
        assertIcon(R.id.imgFloat, R.drawable.ic_basic_paperplane, false);
        // Turning float off also turns the lock setting off, because lock depends on float.
        assertFalse(FabSettings.isFloatWhenLocked(app));
        assertIcon(R.id.imgLock, R.drawable.ic_basic_lock, false);

        // The icon toggles the setting just as its text does.
        click(R.id.imgFloat);
        assertTrue(FabSettings.isFloat(app));
        // With float on, touches must reach the button, so FLAG_NOT_TOUCHABLE is cleared.
        assertTrue((buttonFlags() & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        assertEquals(1f, service.getViewManager().getView().getAlpha(), 0f);
        assertIcon(R.id.imgFloat, R.drawable.ic_basic_paperplane_thick, true);
        // Turning float back on does not turn the lock setting back on.
        assertFalse(FabSettings.isFloatWhenLocked(app));
    }

    @Test
    public void lockTogglesTheReceiverAndMovesTheButtonOverTheLockScreen() {
        launch();
        Application app = host.app;
        View button = host.service.get().getViewManager().getView();
        // The fresh start's settings: float and float when locked on.
        assertIcon(R.id.imgLock, R.drawable.ic_basic_lock_thick, true);
        assertIcon(R.id.imgFloat, R.drawable.ic_basic_paperplane_thick, true);

        click(R.id.txtLock);
        assertFalse(FabSettings.isFloatWhenLocked(app));
        assertIcon(R.id.imgLock, R.drawable.ic_basic_lock, false);
        // The screen-off receiver is unregistered together with the lock setting.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));

        // Float is turned off first, so the next click checks that turning lock on also turns
        // float back on.
        click(R.id.txtFloat);
        click(R.id.imgLock);
        assertTrue(FabSettings.isFloatWhenLocked(app));
        assertIcon(R.id.imgLock, R.drawable.ic_basic_lock_thick, true);
        assertTrue(FabSettings.isFloat(app));
        assertIcon(R.id.imgFloat, R.drawable.ic_basic_paperplane_thick, true);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));

        // Lets any delayed work still waiting on the main looper run before the broadcasts below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The screen goes off without the keyguard: not a lock.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle();
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, windowType(button));

        ShadowKeyguardManager keyguard = shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE));
        // Restricted input mode is how the keyguard shadow reports a shown lock screen.
        keyguard.setinRestrictedInputMode(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle();
        View alerts = null;
        // The alert window is found by its container id among all added windows.
        for (View w : host.windows()) {
            if (w.getId() == R.id.alertContainer) alerts = w;
        }
        // While locked, both the button and the alert window are raised to the system-error type
        // so they show over the keyguard.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, windowType(button));
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, windowType(alerts));

        keyguard.setinRestrictedInputMode(false);
        // Once the user is present again, both windows go back to the phone type.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHost.idle();
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, windowType(button));
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, windowType(alerts));
    }

    /**
     * Like the other toggles, the privacy description is flipped by its text and by its icon.
     */
    @Test
    public void privacyShowsAndHidesTheDescription() {
        launch();
        View desc = activity.findViewById(R.id.txtPrivacyDescription);
        assertEquals(View.GONE, desc.getVisibility());
        click(R.id.txtPrivacy);
        assertEquals(View.VISIBLE, desc.getVisibility());
        click(R.id.imgPrivacy);
        assertEquals(View.GONE, desc.getVisibility());
    }
}
