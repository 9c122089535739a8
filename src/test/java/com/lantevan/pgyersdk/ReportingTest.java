/*
 * Checks report timing and delivery. Report times are shifted by the gap between the server's
 * clock and the phone's, and the reports of a refused batch are kept and sent again ahead of the
 * next one. uploadError hands back the server's answer, or reports the failure and queues the
 * report, and disableAll stops both report calls.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantevan.pgyersdk.data.ErrorReport;
import com.lantevan.pgyersdk.listener.HttpCallback;
import com.lantevan.pgyersdk.model.ExceptionExtra;
import com.lantevan.pgyersdk.network.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    @Test
    public void serverTimeRetriesAndDisableAll() throws Exception {
        TestServer server = new TestServer();
        // the server's clock is 100 s ahead of the phone's
        server.answer("GET /", 200, "0.5 " + (System.currentTimeMillis() / 1000 + 100));
        // The time answer is "<fraction> <seconds>"; with the server 100 s ahead, a report made
        // after this start should carry a time near now plus 100 000 ms.
        new PgyerSDKManager.Init().setContext(RuntimeEnvironment.getApplication()).setApiKey("key1").setFrontJSToken("token1").start();
        // Waits for the time request so the offset is known before the first report.
        TestServer.drain();
        long expected = System.currentTimeMillis() + 100_000;
        PgyerSDKManager.reportException(new RuntimeException("a"));
        JSONArray batch = new JSONArray(server.take("POST /")[2]);
        // Allows 2000 ms for the time passed between reading the clock here and making the report.
        assertTrue(Math.abs(batch.getJSONObject(0).getLong("time") - expected) < 2000);

        // the reports of a refused post go out again with the next
        server.answer("POST /", 500, "down");
        PgyerSDKManager.reportException(new RuntimeException("b"));
        // Consumes the refused post of b; the drain then lets its failure be handled before the
        // server starts accepting again.
        server.take("POST /");
        TestServer.drain();
        server.answer("POST /", 200, "{\"code\":0,\"saved\":1}");
        PgyerSDKManager.reportException(new RuntimeException("c"));
        // b, refused earlier, leads the next batch, ahead of c.
        assertEquals("[b, c]", messages(server.take("POST /")[2]));

        // uploadError hands over the answer, or queues the report and calls onError
        LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
        // Each callback adds one line, so the answers are read back in the order the uploads
        // finished.
        HttpCallback callback = new HttpCallback() {
            public void onSuccess(String result) {
                answers.add(result);
            }

            public void onError(Exception error) {
                answers.add("error " + error.getMessage());
            }

            public void onReportsError(Exception error, List<ErrorReport> errorReports) {
            }
        };
        // uploadError posts one report as a bare object and, on success, passes the server's body
        // to onSuccess unchanged.
        RequestManager.getInstance().uploadError(new RuntimeException("d"), callback);
        assertEquals("{\"code\":0,\"saved\":1}", answers.poll(10, TimeUnit.SECONDS));
        assertEquals("d", new JSONObject(server.take("POST /")[2]).getString("message"));
        server.answer("POST /", 503, "busy");
        RequestManager.getInstance().uploadError(new RuntimeException("e"), callback);
        // A 503 reaches onError with a message starting "HTTP 503".
        assertTrue(answers.poll(10, TimeUnit.SECONDS).startsWith("error HTTP 503"));
        assertEquals("e", new JSONObject(server.take("POST /")[2]).getString("message"));
        // The failed report is then posted again as a one-item batch, which also meets the 503
        // answer, so e stays queued.
        assertEquals("[e]", messages(server.take("POST /")[2]));
        TestServer.drain();
        server.answer("POST /", 200, "{\"code\":0}");
        PgyerSDKManager.reportException(new RuntimeException("f"));
        // e is still held and goes out ahead of f once the server accepts.
        assertEquals("[e, f]", messages(server.take("POST /")[2]));

        // After disableAll, neither reportException nor caughtRealTimeException posts anything.
        PgyerSDKManager.disableAll();
        PgyerSDKManager.reportException(new RuntimeException("g"));
        PgyerSDKManager.caughtRealTimeException(new RuntimeException("h"), new ExceptionExtra());
        server.assertNothingSent();
    }

    /**
     * Lists the messages of a posted batch in order, as "[b, c]", so a batch's contents compare as
     * one string.
     */
    private static String messages(String body) throws Exception {
        JSONArray batch = new JSONArray(body);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < batch.length(); i++) {
            text.append(i == 0 ? "" : ", ").append(batch.getJSONObject(i).getString("message"));
        }
        return "[" + text + "]";
    }
}
