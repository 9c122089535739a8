/*
 * Checks that start with an empty API key is refused with error toast 10001 and leaves the SDK
 * off. Each of the four public calls afterwards only logs a "not initialized" line under
 * PGY_AnalyticsSdkApi and sends nothing.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BadKeyTest {

    @Test
    public void emptyKeyLeavesSdkUninitialized() throws Exception {
        TestServer server = new TestServer();
        new PgyerSDKManager.Init().setContext(RuntimeEnvironment.getApplication()).setApiKey("").setFrontJSToken("token1").start();
        assertEquals("Apikey error or null，error code 10001", ShadowToast.getTextOfLatestToast());

        // Cleared here so the count covers only the four calls below, not what start logged.
        ShadowLog.clear();
        PgyerSDKManager.reportException(new RuntimeException("lost"));
        PgyerSDKManager.checkSoftwareUpdate();
        PgyerSDKManager.checkSoftwareUpdate(null);
        PgyerSDKManager.checkVersionUpdate(null);
        assertEquals(4, ShadowLog.getLogsForTag("PGY_AnalyticsSdkApi").stream()
                .filter(log -> log.msg.contains("not initialized")).count());
        server.assertNothingSent();
    }
}
