// Stand-in for the parts of Android that start this app and that Robolectric leaves to its caller:
// a fresh process (the app's singletons cleared), the user's permission grants, the system's
// call-log and contacts providers (the stand-ins beside this file), and the system's creation of a
// service that the app starts, whose binder then answers the app's bindService.
package host;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;

import com.rennerio.dialer.MainActivity;
import com.rennerio.dialer.button.DialerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<DialerService> service;
    public ActivityController<MainActivity> activity;

    /** A fresh process with permissions granted and the providers registered. */
    public AppHost() {
        if (System.getProperty("host.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        freshProcess();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        service = Robolectric.buildService(DialerService.class);
        // Android runs a service's onCreate before its onBind and passes the binding Intent; here
        // onBind runs on a service not yet created, with a null Intent, and that one binder
        // answers every bindService for the component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DialerService.class), service.get().onBind(null));
    }

    /**
     * Launches MainActivity as the launcher does, and creates the service it asked to start
     * before the binding is handed over, as Android does for BIND_AUTO_CREATE.
     */
    public MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        startRequestedService();
        activity.visible().topActivityResumed(true);
        return activity.get();
    }

    /** Creates DialerService if the app asked for it, as the system does on startService. */
    public boolean startRequestedService() {
        ShadowApplication shadow = shadowOf(app);
        Intent started = shadow.getNextStartedService();
        boolean requested = started != null && DialerService.class.getName().equals(started.getComponent().getClassName());
        if (requested) {
            // The system gives each start a new, increasing start id; here every start passes
            // flags 0 and start id 1.
            service.create().startCommand(0, 1);
        }
        idle();
        return requested;
    }

    /** Adds a contact with one mobile number to the contacts stand-in; returns its id. */
    public long addContact(String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        long id = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact));
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        return id;
    }

    /** Adds a call to the call-log stand-in, minutesAgo before now; returns its id. */
    public long addCall(String number, int type, int minutesAgo, long duration) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.TYPE, type);
        call.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
        call.put(CallLog.Calls.DURATION, duration);
        return ContentUris.parseId(app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call));
    }

    /** The views that the app has added as windows. */
    public List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Launches MainActivity and waits until the contact load has handed over to the call log. */
    public MainActivity launchAndLoad() throws InterruptedException {
        MainActivity activity = launch();
        idleUntil(() -> !shadowOf(app.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty());
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until a background thread has done its part (10 s at most). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(10);
        }
    }

    /**
     * A new Android process starts every static field at its initial value; this resets only the
     * fields listed, to the values given, so any other static state carries over between tests.
     */
    private static void freshProcess() {
        try {
            set("com.rennerio.fab.ButtonService", "running", false);
            set("com.rennerio.fab.ButtonService", "lastOrientation", Configuration.ORIENTATION_PORTRAIT);
            set("com.rennerio.fab.ThemeResources", "instance", null);
            set("com.rennerio.fab.SoundEffects", "instance", null);
            set("com.rennerio.device.DeviceManager", "instance", null);
            set("com.rennerio.fab.events.CallLogCache", "instance", null);
            set("com.rennerio.fab.cache.ContactCache", "instance", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(String className, String field, Object value) throws ReflectiveOperationException {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
