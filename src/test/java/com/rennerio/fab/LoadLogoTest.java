/*
 * Robolectric test, with native graphics so that bitmaps hold real pixels, of loading the SIM
 * operator's logo from a local LogoServer and showing it on the button's back. A first load fails
 * because the server lacks the code; after the code is added a second load succeeds, the SIM
 * info's star flag is checked, and a drag turns the button so its back image can be read.
 */
package com.rennerio.fab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.rennerio.device.DeviceManager;
import com.rennerio.dialer.button.DialerViewManager;
import com.rennerio.fab.button.FlipView;
import com.rennerio.fab.image.ImageDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import host.LogoServer;

import static host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadLogoTest {

    @Test
    public void logoOfTheSimOperatorIsStoredAndShownOnTheDraggedButton() throws Exception {
        AppHost host = new AppHost();
        // The shadowed SIM is ready and reports operator 26201, the same code the server is given
        // later.
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimCountryIso("de");
        sim.setSimOperator("26201");
        // The server is closed by try-with-resources once both loads are done; the drag check
        // afterwards needs only the stored logo.
        try (LogoServer logos = new LogoServer("carriers")) {
            host.launch();
            // The callback records results in arrival order, "failure" for onFailure and the name
            // for onSuccess.
            final List<String> loaded = new ArrayList<>();
            ImageDownloader.DownloadCallback callback = new ImageDownloader.DownloadCallback() {
                @Override public void onSuccess(String name, Bitmap image) { loaded.add(name); }
                @Override public void onFailure() { loaded.add("failure"); }
            };
            ButtonService.loadLogo(host.app, logos.url(), callback); // a code the server doesn't know
            // idleUntil keeps running until the callback has reported, since the download finishes
            // asynchronously.
            idleUntil(() -> !loaded.isEmpty());
            logos.add("26201", "Telekom", true, png(0xFF3366CC));
            ButtonService.loadLogo(host.app, logos.url(), callback);
            idleUntil(() -> loaded.size() == 2);
            // The order proves the unknown code failed first and the added one then loaded under
            // its key.
            assertEquals("[failure, 26201]", loaded.toString());
            assertTrue(DeviceManager.getInstance().getSimInfo().star);
        }
        // A drag from the button's edge towards the middle of the screen turns it to its back.
        DialerViewManager buttons = host.service.get().getViewManager();
        WindowManager.LayoutParams at = buttons.getLayoutParams();
        // The start point is the button's centre, taken from its window LayoutParams.
        float x = at.x + at.width / 2f, y = at.y + at.height / 2f;
        long down = SystemClock.uptimeMillis();
        FlipView button = buttons.getView();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A move 20 ms later to the screen's horizontal middle, at the same height, is enough to
        // turn the button.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, buttons.getScreenSize().x / 2f, y, 0));
        Bitmap back = ((BitmapDrawable) button.getBackImageDrawable()).getBitmap();
        // The centre pixel of the back bitmap must equal the logo's solid colour, showing the
        // downloaded image is what is drawn.
        assertEquals(0xFF3366CC, back.getPixel(back.getWidth() / 2, back.getHeight() / 2));
    }

    /**
     * Builds a 16 by 16 PNG filled with one colour; PNG is lossless, so decoding gives the same
     * colour back.
     */
    private static byte[] png(int color) {
        Bitmap logo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        logo.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

}
