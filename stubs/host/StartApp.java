// The start command's runner (see README): starts the app under Robolectric from MainActivity, as
// Android does, with AppHost doing the host's part, the providers seeded with a few calls and
// contacts and the IP-lookup stand-in answering for this machine; writes a PNG of the screen it
// shows and prints the windows it has open.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CallLog;
import android.view.View;
import android.view.WindowManager;

import com.rennerio.dialer.MainActivity;
import com.rennerio.geo.IpLookup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        IpLookupServer ipLookup = new IpLookupServer(Collections.singletonMap("127.0.0.0/8", "DE"));
        IpLookup.serverUrl = ipLookup.url();
        AppHost host = new AppHost();
        host.addContact("Anna Berg", "+4915112345678");
        host.addContact("Ben Carter", "+4915187654321");
        host.addContact("Clara Diaz", "+4930123456");
        host.addCall("+4915112345678", CallLog.Calls.INCOMING_TYPE, 90, 125);
        host.addCall("+4930123456", CallLog.Calls.OUTGOING_TYPE, 30, 42);
        host.addCall("+4915187654321", CallLog.Calls.MISSED_TYPE, 5, 0);

        MainActivity activity = host.launch();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String file = System.getProperty("screen.png", "target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        for (View window : host.windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            System.out.println("Window: " + window.getClass().getName() + " type " + params.type
                    + " at " + params.x + "," + params.y + " size " + params.width + "x" + params.height);
        }
        ipLookup.close();
    }
}
