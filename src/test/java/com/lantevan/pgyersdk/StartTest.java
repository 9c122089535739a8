/*
 * Starts the SDK with its API key and token read from the manifest meta-data, then checks what
 * follows. The SDK's crash handler is installed, and the manifest flag runs an update check at
 * start. A reported exception carries the app, device, channel and user data, and its body is also
 * passed to the test data callback. The first activity shown posts exactly one launch-time event.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import com.lantevan.pgyersdk.config.VersionInfo;
import com.lantevan.pgyersdk.crash.CrashHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startFromManifestReportsExceptionsAndLaunchTime() throws Exception {
        TestServer server = new TestServer();
        // Neither key is given to the builder below, so start must take them from these meta-data
        // entries.
        TestServer.putMetaData("PGYER_API_KEY", "key1");
        TestServer.putMetaData("PGYER_FRONTJS_KEY", "token1");
        TestServer.putMetaData("PGYER_FEATURE_CHECK_UNPDATE", true);
        server.answer("GET /check", 200, TestServer.release(false, false));
        List<String> testData = new CopyOnWriteArrayList<>();
        // The callback gets each report body as posted; it is compared with the body the server
        // received below.
        PgyerSDKManager.setTestDataCallback(testData::add);
        // Taken before start, so the reported launch time can be bounded by the time passed since.
        long before = System.currentTimeMillis();
        new PgyerSDKManager.Init().setContext(RuntimeEnvironment.getApplication()).setChalnnel("beta").start();

        assertEquals(VersionInfo.SDK_VERSION, PgyerSDKManager.getSdkVersion());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // the manifest flag runs the update check at start, with the manifest key
        assertTrue(server.take("GET /check")[1].contains("apiKey=key1"));

        PgyerSDKManager.setUserData("user-7");
        PgyerSDKManager.reportException(new IllegalStateException("boom"));
        String body = server.take("POST /")[2];
        JSONObject report = new JSONArray(body).getJSONObject(0);
        assertEquals(IllegalStateException.class.getName(), report.getString("exceptionClass"));
        assertEquals("boom", report.getString("message"));
        assertTrue(report.getString("stackTrace").contains("startFromManifestReportsExceptionsAndLaunchTime"));
        assertEquals(VersionInfo.SDK_VERSION, report.getString("sdkVersion"));
        assertEquals("token1", report.getString("token"));
        // The channel comes from setChalnnel on the builder, and the user data from setUserData
        // just before the report.
        assertEquals("beta", report.getString("channel"));
        assertEquals("user-7", report.getString("userData"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), report.getString("packageName"));
        assertEquals(Build.MODEL, report.getString("model"));
        assertEquals(List.of(body), testData);

        // the first activity shown sends the launch time, once
        Robolectric.buildActivity(Activity.class).setup();
        long shown = System.currentTimeMillis();
        JSONObject launch = new JSONArray(server.take("POST /")[2]).getJSONObject(0);
        // Type 1280 with event type 1282 is the launch report; its value must lie between 0 and
        // shown minus before.
        assertEquals(1280, launch.getInt("type"));
        assertEquals(1282, launch.getJSONObject("event").getInt("type"));
        double value = launch.getJSONObject("event").getDouble("value");
        assertTrue(value >= 0 && value <= shown - before);
        // A second activity sends no further launch report; only time requests may follow.
        Robolectric.buildActivity(Activity.class).setup();
        server.assertNothingSent();
    }
}
