/*
 * Checks that a refused token still lets caughtRealTimeException post at once. Start shows error
 * toast 10003, and the report then goes out carrying the exception's class, message and extra
 * data.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;

import com.lantevan.pgyersdk.model.ExceptionExtra;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BadTokenTest {

    @Test
    public void realTimeExceptionIsPostedAfterRefusedStart() throws Exception {
        TestServer server = new TestServer();
        new PgyerSDKManager.Init().setContext(RuntimeEnvironment.getApplication()).setApiKey("key1").setFrontJSToken("bad token").start();
        assertEquals("token error or null，error code 10003", ShadowToast.getTextOfLatestToast());

        PgyerSDKManager.caughtRealTimeException(new IOException("disk full"), new ExceptionExtra().put("screen", "cart"));
        // Element 2 of a recorded request is its body; here it parses as a single object, not the
        // array that reportException sends.
        JSONObject report = new JSONObject(server.take("POST /")[2]);
        assertEquals(IOException.class.getName(), report.getString("exceptionClass"));
        assertEquals("disk full", report.getString("message"));
        assertEquals("cart", report.getJSONObject("extra").getString("screen"));
    }
}
