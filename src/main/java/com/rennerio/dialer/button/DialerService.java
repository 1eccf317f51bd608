/*
 * Bound service that specialises ButtonService for the dialer. It supplies the log tag, icon,
 * colour, texts and id that the base class asks for, and builds a DialerViewManager as its
 * buttons. On creation it shows or hides them according to the saved float setting. Clients bind
 * through LocalBinder and get this instance directly, which works only for clients in the same
 * process. cleanup, handleExtras and prepare do nothing.
 */
package com.rennerio.dialer.button;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;

import com.rennerio.dialer.R;
import com.rennerio.fab.ButtonService;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.button.TuckButtonManager;
import com.rennerio.fab.metrics.FabSettings;

public class DialerService extends ButtonService {

    /**
     * A single binder is created per service and returned to every client that binds.
     */
    protected LocalBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public DialerViewManager getViewManager() {
        return (DialerViewManager) this.buttons;
    }

    @Override
    protected String getLogTag() {
        return "DIALER_SERVICE";
    }

    @Override
    protected int getIcon() {
        return R.mipmap.wavg_icon;
    }

    @Override
    protected String getContentText() {
        return getString(R.string.dialer_is_running);
    }

    @Override
    protected String getContentTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected int getColor() {
        return ThemeResources.getInstance(getBaseContext()).getGreen();
    }

    @Override
    protected int getNotificationId() {
        return 51480;
    }

    @Override
    protected void cleanup() {
    }

    @Override
    protected void handleExtras(Bundle extras) {
    }

    @Override
    protected void prepare() {
    }

    @Override
    protected void onReset() {
        // Skips the dismiss when no button manager exists yet. Otherwise it closes the manager's
        // popup.
        if (this.buttons != null) {
            getViewManager().getPopup().dismiss();
        }
    }

    @Override
    protected TuckButtonManager createButtons(Context context, WindowManager windowManager) {
        return new DialerViewManager(context, windowManager);
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            // Visibility follows the stored float setting, so the button appears only if floating
            // was on. A failure here or in the base creation is logged rather than thrown.
            setVisible(FabSettings.isFloat(getBaseContext()));
        } catch (Exception e) {
            logError("onCreate", e);
        }
    }

    public class LocalBinder extends Binder {
        public DialerService getService() {
            // Returns the enclosing service itself, so callers use its public methods directly.
            return DialerService.this;
        }
    }
}
