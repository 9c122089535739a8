/*
 * Drives the SDK's default uncaught-exception handler through each of its paths. A report left by
 * an earlier run is posted at start and then deleted, and a crash is saved under
 * VersionInfo.filePath before the process ends with status 10. With restart enabled, an alarm is
 * scheduled to relaunch the first activity, and with no file path the crash goes on to the handler
 * set before start and then to the app's. A SecurityManager turns System.exit into an exception so
 * all of this can be observed inside one JVM.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.lantevan.pgyersdk.config.VersionInfo;
import com.lantevan.pgyersdk.crash.CrashReporter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    @Test
    public void crashIsSavedAndSentAtNextStartOrHandedOn() throws Exception {
        TestServer server = new TestServer();
        Application app = RuntimeEnvironment.getApplication();
        // A file with the crash suffix in the external files directory, written before start, is
        // what start posts as a saved report.
        File saved = new File(app.getExternalFilesDir(null), "pgy_1" + CrashReporter.CRASH_FILE_SUFFIX);
        Files.writeString(saved.toPath(), "{\"message\":\"earlier run\"}");
        List<String> handled = new CopyOnWriteArrayList<>();
        // Installed before start, this handler becomes the previous one that the SDK's handler
        // passes crashes to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handled.add("previous " + e.getMessage()));
        PgyerSDKManager.setUncaughtExceptionHandler((t, e) -> handled.add("app " + e.getMessage()));
        new PgyerSDKManager.Init().setContext(app).setApiKey("key1").setFrontJSToken("token1").start();
        // the report saved by an earlier run is sent at start, and its file deleted
        assertEquals("{\"message\":\"earlier run\"}", server.take("POST /")[2]);
        assertFalse(saved.exists());

        // Read after start, this is the handler the SDK installed.
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Showing an activity gives the SDK a first activity, which the restart alarm later
        // relaunches.
        Robolectric.buildActivity(Activity.class).setup();
        // Everything is permitted except exit, which throws instead, so the handler's exit can be
        // caught without ending the test run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertExits(crashHandler, "first");
            File[] files = new File(VersionInfo.filePath).listFiles();
            // Only one file: the earlier run's file was deleted at start.
            assertEquals(1, files.length);
            JSONObject report = new JSONObject(Files.readString(files[0].toPath()));
            assertEquals(IllegalStateException.class.getName(), report.getString("exceptionClass"));
            assertEquals("first", report.getString("message"));
            assertTrue(report.getString("stackTrace").contains("assertExits"));
            // Only the previous handler ran; the app's handler is not reached when the crash is
            // saved and the process ends.
            assertEquals(List.of("previous first"), handled);

            // with restart on, an alarm relaunches the first activity
            CrashReporter.setRestartEnabled(true);
            assertExits(crashHandler, "second");
            // The alarm's operation is a PendingIntent; its saved intent is the relaunch, marked
            // with a crash extra.
            Intent relaunch = shadowOf(shadowOf(app.getSystemService(AlarmManager.class))
                    .getNextScheduledAlarm().operation).getSavedIntent();
            assertEquals(Activity.class.getName(), relaunch.getComponent().getClassName());
            assertTrue(relaunch.getBooleanExtra("crash", false));
        } finally {
            // Removed in finally so a failed assertion doesn't leave exit blocked for the rest of
            // the run.
            System.setSecurityManager(null);
        }

        // with no file path, the crash goes to the previous handler, then to the app's
        handled.clear();
        // With no path, the crash is not saved and exit is not called, so both handlers run, the
        // previous one first.
        VersionInfo.filePath = null;
        crashHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("third"));
        assertEquals(List.of("previous third", "app third"), handled);
    }

    /**
     * Passes only if the handler ends the process with status 10; returning normally fails the
     * test.
     */
    private static void assertExits(Thread.UncaughtExceptionHandler handler, String message) {
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException(message));
            fail("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 10", e.getMessage());
        }
    }
}
