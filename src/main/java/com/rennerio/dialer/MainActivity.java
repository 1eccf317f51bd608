/*
 * Starts the dialer service and binds to it. The home screen is attached only when the binding
 * connects, so its toggles always have a live service behind them. The reference to the service is
 * cleared again on disconnect.
 */
package com.rennerio.dialer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.rennerio.dialer.app.HomeFragment;
import com.rennerio.dialer.button.DialerService;
import com.rennerio.fab.ButtonService;
import com.rennerio.fab.ThemeResources;

/**
 * The app's start: starts the dialer service, binds it for the screen's toggles and then shows
 * the home screen.
 */
public class MainActivity extends AppCompatActivity implements ServiceConnection {

    private DialerService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme holder is created before any fragment is attached, because the home screen
        // needs it.
        super.onCreate(savedInstanceState);
        // The home screen reads ThemeResources.instance.
        ThemeResources.getInstance(getApplicationContext());

        // The service is started before it is bound. A started service keeps running after
        // onDestroy unbinds it, so the floating button outlives this screen.
        ButtonService.startApp(this, DialerService.class);
        bindService(new Intent(this, DialerService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Matches the bind made in onCreate. Without it the connection would leak when the
        // activity is destroyed.
        unbindService(this);
        super.onDestroy();
    }

    /**
     * Null until the connection arrives and again after a disconnect. Callers must handle that.
     */
    public DialerService getService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast works only because the service runs in this process and returns its
        // LocalBinder.
        service = ((DialerService.LocalBinder) binder).getService();
        // The home screen shows once the service has started and saved its settings, which its
        // icons draw and its toggles change through the service.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new HomeFragment())
                .commitAllowingStateLoss();
    }

    /**
     * Drops the reference so callers get null instead of a dead service.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
