package com.rennerio.dialer;

import android.view.View;
import android.widget.TextView;

import com.rennerio.dialer.button.DialerService;
import com.rennerio.fab.ButtonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsHomeAndRunsTheButtonService() {
        AppHost host = new AppHost();
        MainActivity activity = host.launch();

        TextView version = activity.findViewById(R.id.txtVersion);
        TextView copyRight = activity.findViewById(R.id.txtCopyRight);
        // Only checks that "1.0" appears in the text, so longer version strings also pass.
        assertTrue(version.getText().toString().contains("1.0"));
        // Uses the current year from the clock when the test runs, so the home screen must fill in
        // the year at run time.
        assertTrue(copyRight.getText().toString().contains("" + Calendar.getInstance().get(Calendar.YEAR)));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutShare).getVisibility());

        DialerService service = host.service.get();
        assertTrue(ButtonService.running);
        // The activity must hold the same service instance that the host created, which shows the
        // binding reached onServiceConnected.
        assertSame(service, activity.getService());
        // The button's view being among the window manager's windows shows the overlay was
        // actually added.
        assertTrue(host.windows().contains(service.getViewManager().getView()));
    }
}
