/*
 * Checks where AppLogger.warn sends its lines. Before any init they reach Logcat, read here
 * through Robolectric's ShadowLog. After init with remote on they go to Bugfender, which the test
 * proves by polling Bugfender's files for the text. A later init with remote off sends lines back
 * to Logcat. Bugfender's network calls meanwhile go through proxy properties to a local socket
 * that closes every connection.
 */
package com.rennerio.util;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
// The served SDK's classes carry no stack map frames (built for Android, whose dex needs none), so
// a JVM refuses them as they are; Robolectric's instrumentation of the package adds the frames.
@Config(instrumentedPackages = "com.bugfender.sdk")
public class AppLoggerTest {

    @Test
    public void logsGoToLogcatAndAfterRemoteInitToBugfender() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLogger.warn("JOB15", "to logcat");
        assertEquals("to logcat", ShadowLog.getLogsForTag("JOB15").get(0).msg);

        // Bugfender 0.8.4 calls its fixed server from init on and has no setting for another one;
        // the JDK's proxy properties send those calls to this local socket, which hangs up on
        // them. They stay set after the test, as the SDK's timers go on calling (then refused).
        try (final ServerSocket sink = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Accepts each connection and closes it at once; when the try block closes sink,
            // accept throws IOException and the loop ends.
            Thread hangUp = new Thread() {
                @Override public void run() {
                    try { while (true) sink.accept().close(); } catch (IOException closed) { }
                }
            };
            // As a daemon, the thread cannot keep the JVM running if it is still blocked in
            // accept.
            hangUp.setDaemon(true);
            hangUp.start();
            // Host and port point at sink, which listens on the loopback address at the free port
            // the system chose for port 0.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(sink.getLocalPort()));
            AppLogger.init(app, "local-key", true);
            AppLogger.warn("JOB15", "to bugfender");
            // Bugfender keeps the lines in its files until it has sent them; lines logged while
            // its session starts are written on its 10-second tick.
            Path store = app.getDir("bugfender", Context.MODE_PRIVATE).toPath();
            // The 20-second limit is twice Bugfender's 10-second write tick, so the line has at
            // least one full tick to be written.
            long end = System.currentTimeMillis() + 20000;
            while (!stored(store).contains("to bugfender")) {
                // Once the deadline passes, this fails with the message instead of polling
                // forever.
                assertTrue("not stored by Bugfender", System.currentTimeMillis() < end);
                // Each 20 ms round reads every Bugfender file afresh through stored.
                Thread.sleep(20);
            }
        }
        // A second init with remote on keeps Bugfender; one with remote off switches back to Logcat.
        AppLogger.init(app, "local-key", true);
        AppLogger.warn("JOB15", "still to bugfender");
        AppLogger.init(app, "local-key", false);
        AppLogger.warn("JOB15", "back to logcat");
        List<ShadowLog.LogItem> logcat = ShadowLog.getLogsForTag("JOB15");
        // Logcat holds only "to logcat" and "back to logcat"; the two lines written while
        // Bugfender was on never reach it.
        assertEquals(2, logcat.size());
        assertEquals("back to logcat", logcat.get(1).msg);
    }

    /**
     * Joins the contents of every regular file under dir, at any depth, decoded with the
     * platform's default charset; directories are filtered out.
     */
    private static String stored(Path dir) throws IOException {
        StringBuilder text = new StringBuilder();
        // try-with-resources closes the directory handles that Files.walk keeps open.
        try (Stream<Path> files = Files.walk(dir)) {
            // A Stream is not Iterable, so its iterator method is cast to one; the for-each loop
            // can then throw the IOException from readAllBytes, which a forEach lambda could not.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                text.append(new String(Files.readAllBytes(file)));
            }
        }
        return text.toString();
    }
}
