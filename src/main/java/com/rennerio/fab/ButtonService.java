/*
 * Long-running service that hosts the floating buttons. onCreate sets the running flag, posts an
 * ongoing foreground notification, then initialises device, sound, theme and contact cache. It
 * then builds the buttons through the subclass, attaches an overlay, and registers receivers for
 * closed system dialogs and screen lock. Lock and unlock move the buttons and the alert window
 * between the system-error and phone window types. onDestroy tears this down through stop, and
 * onStartCommand passes intent extras to the subclass only while the static running flag is set.
 */
package com.rennerio.fab;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;

import com.rennerio.fab.button.TuckButtonManager;
import com.rennerio.fab.cache.ContactCache;
import com.rennerio.fab.image.ImageDownloader;
import com.rennerio.fab.image.ImageRef;
import com.rennerio.fab.metrics.FabSettings;
import com.rennerio.util.AppLogger;
import com.rennerio.device.DeviceManager;

public abstract class ButtonService extends Service implements PhoneLockBroadcastReceiver.PhoneLockListener {

    /**
     * Static, so the last seen orientation outlives a service instance; configuration changes act
     * only when the new orientation differs from it.
     */
    protected static int lastOrientation = Configuration.ORIENTATION_PORTRAIT;
    protected TuckButtonManager buttons;
    protected PhoneLockBroadcastReceiver phoneLock;
    protected BroadcastReceiver closeDialogReceiver;
    protected OverlayView overlay;

    /**
     * Set in start and cleared in stop. startApp skips starting the service while it is true, and
     * onStartCommand forwards extras only while it is true.
     */
    public static boolean running = false;

    abstract protected void handleExtras(Bundle b);

    protected void log(String s) {
        // The empty-string concatenation turns a null message into the text "null" instead of
        // passing null on.
        AppLogger.info(this.getLogTag(), "" + s);
    }

    protected void logError(String s, Throwable t) {
        AppLogger.errorWithException(this.getLogTag(), "" + s, t);
    }

    private void start() {
        // Set before setUp, so if setUp throws partway, the exception is logged by onCreate and
        // stop still runs its teardown later, skipping the null overlay and buttons.
        running = true;
        showNotification();
        setUp();
    }

    public static void startApp(Context context, Class<?> service) {
        // Does nothing while this process already has a running instance; a failure to start is
        // logged, not thrown.
        if (!running) {
            try {
                context.startService(new Intent(context, service));
            } catch (Exception e) {
                AppLogger.errorWithException("BUTTON_SERVICE", "startApp", e);
            }
        }
    }

    public static void loadLogo(Context context, String baseUrl, ImageDownloader.DownloadCallback callback) {
        // Downloads are attempted only when the device reports a SIM; otherwise the callback is
        // never invoked.
        if (DeviceManager.getInstance().hasSim()) {
            ImageDownloader.downloadAll(context, new ImageRef(baseUrl + "/logo/", ""), new LoggingDownloadCallback(callback));
        }
    }

    /**
     * Null intents and intents without extras are ignored; synchronized, like onStartCommand, so
     * extras are handled one at a time.
     */
    private synchronized void handleIntent(Intent i) {
        if (i != null) {
            Bundle b = i.getExtras();
            if (b != null) {
                handleExtras(b);
            }
        }
    }

    abstract protected TuckButtonManager createButtons(Context context, WindowManager windowManager);

    public void setVisible(boolean visible) {
        // The choice is saved in FabSettings and then applied to the buttons, which setUp must
        // already have created.
        FabSettings.setFloat(getBaseContext(), visible);
        buttons.setShown(visible);
    }

    abstract protected String getLogTag();

    abstract protected int getIcon();

    abstract protected String getContentText();

    abstract protected String getContentTitle();

    abstract protected int getColor();

    abstract protected int getNotificationId();

    abstract protected void prepare();

    abstract protected void cleanup();

    abstract protected void onReset();

    private void stop() {
        // Runs once per running period; overlay and buttons are nulled after teardown so a second
        // call touches nothing.
        if (running) {
            AppLogger.info("BUTTON_SERVICE", "STOPPING APP!");
            running = false;

            // Teardown order: overlay detached, sounds released, notification removed, both
            // receivers unregistered, subclass cleanup, and the buttons destroyed last.
            if (overlay != null) {
                overlay.detach();
                overlay = null;
            }
            SoundEffects.releaseInstance();
            stopForeground(true);
            unregisterDialogReceiver();
            unregisterPhoneLock();
            cleanup();
            if (buttons != null) {
                buttons.destroy();
                buttons = null;
            }
        }
    }

    private void setUp() {
        Context context = getBaseContext();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // The singletons are set up before prepare and before the buttons are built; onLock,
        // onUnlock and onConfigurationChanged read ThemeResources.instance directly.
        DeviceManager.initialize(context, null);
        SoundEffects.initialize(context);
        ThemeResources.getInstance(context); // initialize resource interface
        prepare();

        ContactCache.getInstance().init(context, new ServiceReadyListener(this, context));

        buttons = createButtons(context, windowManager);
        // Must come after createButtons, because the overlay keeps the button manager to dim it.
        overlay = new OverlayView(getBaseContext(), buttons);

        registerDialogReceiver();
        registerPhoneLock();
    }

    private void showNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(getIcon())
                .setContentTitle(getContentTitle())
                .setPriority(Notification.PRIORITY_MAX)
                .setContentText(getContentText())
                .setColor(getColor())
                .setOngoing(true);

        Notification notification = builder.build();

        // Marks the notification as a foreground-service one before startForeground posts it under
        // the subclass's id.
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        startForeground(getNotificationId(), notification);
    }

    private void registerDialogReceiver() {
        // The null check stops a second registration if this runs twice.
        if (closeDialogReceiver == null) {
            final IntentFilter s_intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            closeDialogReceiver = new DialogCloseReceiver(this);
            registerReceiver(closeDialogReceiver, s_intentFilter);
        }
    }

    private void unregisterDialogReceiver() {
        if (closeDialogReceiver != null) {
            unregisterReceiver(closeDialogReceiver);
            closeDialogReceiver = null;
        }
    }

    // Invoked when the system calls onCreate().
    @Override
    public void onCreate() {
        try {
            super.onCreate();
            log("CREATING SERVICE");

            start();
        } catch (Exception e) {
            logError("onCreate", e);
        }
    }

    // Invoked when system calls onDestroy().
    @Override
    public void onDestroy() {
        try {
            log("DESTROY SERVICE...");
            super.onDestroy();
            stop();

            log("SERVICE DESTROYED.");
        } catch (Exception e) {
            logError("onDestroy", e);
        }
    }

    public void registerPhoneLock() {
        // Constructing the receiver registers it; the float-when-locked setting is saved true here
        // and false in unregisterPhoneLock.
        if (phoneLock == null) {
            FabSettings.setFloatWhenLocked(getBaseContext(), true);
            phoneLock = new PhoneLockBroadcastReceiver(getBaseContext(), this);
        }
    }

    public void unregisterPhoneLock() {
        if (phoneLock != null) {
            FabSettings.setFloatWhenLocked(getBaseContext(), false);
            phoneLock.unregister();
            phoneLock = null;
        }
    }

    @Override
    public void onLock() {
        // Lock acts only when the buttons' flags differ from their defaults. Then buttons and
        // alert window both move to TYPE_SYSTEM_ERROR, and the alert window is hidden.
        if (buttons.getLayoutParams().flags != buttons.getDefaultFlags()) {
            buttons.setWindowType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            ThemeResources.instance.getBus().setVisible(false);
            ThemeResources.instance.getBus().setWindowType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            AppLogger.info("BUTTON_SERVICE", "onLock");
        }
    }

    @Override
    public void onUnlock() {
        // Unlock reverses only a lock that took effect: the flags must still differ and the window
        // type must still be TYPE_SYSTEM_ERROR, so an unlock with no prior lock leaves everything
        // alone.
        if (buttons.getLayoutParams().flags != buttons.getDefaultFlags() && buttons.getLayoutParams().type == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR) {
            buttons.setWindowType(WindowManager.LayoutParams.TYPE_PHONE);

            ThemeResources.instance.getBus().setVisible(true);
            ThemeResources.instance.getBus().setWindowType(WindowManager.LayoutParams.TYPE_PHONE);

            AppLogger.info("BUTTON_SERVICE", "onUnlock");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            int dpi = 0;
            // densityDpi is only available from API 17
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                dpi = newConfig.densityDpi;

            log("MNC: " + newConfig.mnc + ", MCC: " + newConfig.mcc
                    + ", ORIENTATION: " + newConfig.orientation + ", DPI: "
                    + dpi + ", WIDTH: " + newConfig.screenWidthDp + ", HEIGHT: "
                    + newConfig.screenHeightDp);

            // Only an orientation change triggers re-layout; density or size changes with the same
            // orientation are just logged.
            if (lastOrientation != newConfig.orientation) {
                lastOrientation = newConfig.orientation;
                if (buttons != null) {
                    buttons.adjustToScreen();
                }

                // Check for System UI Overlay
                if (overlay != null) overlay.onConfigChanged(newConfig);

                // Force updating the alert position
                ThemeResources.instance.getBus().refreshPosition();
            }

        } catch (Exception e) {
            logError("onConfigurationChanged", e);
        }
    }

    @Override
    public synchronized int onStartCommand(Intent i, int flags, int startId) {
        try {
            super.onStartCommand(i, flags, startId);

            log("onStartCommand. IsRunning: " + running);
            if (running) {
                handleIntent(i);
            }
        } catch (Exception e) {
            logError("onStartCommand", e);
        }
        // START_STICKY lets the system recreate the service after it is killed, in which case the
        // intent can be null; handleIntent ignores that.
        return Service.START_STICKY;
    }
}
