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
 * The app's start: shows the home screen, starts the dialer service and binds it for the
 * screen's toggles.
 */
public class MainActivity extends AppCompatActivity implements ServiceConnection {

    private DialerService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home screen reads ThemeResources.instance.
        ThemeResources.getInstance(getApplicationContext());

        ButtonService.startApp(this, DialerService.class);
        bindService(new Intent(this, DialerService.class), this, Context.BIND_AUTO_CREATE);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomeFragment())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        unbindService(this);
        super.onDestroy();
    }

    public DialerService getService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((DialerService.LocalBinder) binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
