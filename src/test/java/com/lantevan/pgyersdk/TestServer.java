/*
 * Runs an HTTP server on a free local port and records each request as {method and path, full URI,
 * body} in arrival order. Tests set answers per method and path, take the request they wait for,
 * or check that nothing but time requests arrived. The static helpers wait for the SDK's request
 * queue to catch up, put values in the app's manifest meta-data and build update-check answers.
 * Each new server overwrites sdk.server, so the SDK talks to the one made last.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.lantevan.pgyersdk.data.ErrorReport;
import com.lantevan.pgyersdk.listener.HttpCallback;
import com.lantevan.pgyersdk.network.HttpRequest;
import com.lantevan.pgyersdk.network.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A server on this machine that records what the SDK sends; the sdk.server property points the
 * SDK at it. The time URL answers its clock, a POST {"code":0}, unless a test sets another answer.
 */
public class TestServer {
    /**
     * Filled by the server's thread and emptied by take and assertNothingSent; each entry is {key,
     * uri, body}.
     */
    public final LinkedBlockingQueue<String[]> requests = new LinkedBlockingQueue<>();
    /**
     * Keyed like requests, such as "GET /check"; an answer that has been set holds until it is
     * replaced.
     */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();

    public TestServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below for sdk.server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The key leaves out the query string, so "GET /check?apiKey=key1" matches an answer
            // set for "GET /check"; the URI kept in element 1 still has it.
            String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            // Without a set answer, GET / returns the time as "0.25 <seconds>" and anything else
            // returns {"code":0}, both with status 200.
            Object[] answer = answers.getOrDefault(key, new Object[]{200, key.equals("GET /")
                    ? "0.25 " + System.currentTimeMillis() / 1000 : "{\"code\":0}"});
            // Recorded before the answer is sent, so a test may see the request before the SDK has
            // handled the reply; drain covers that gap.
            requests.add(new String[]{key, exchange.getRequestURI().toString(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders((Integer) answer[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("sdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void answer(String key, int status, String body) {
        answers.put(key, new Object[]{status, body});
    }

    // the next request to "METHOD /path" as {key, uri, body}, skipping others
    public String[] take(String key) throws InterruptedException {
        // Each poll waits up to 10 s; requests with other keys are dropped on the way, so they
        // can't be taken later.
        for (String[] request; (request = requests.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (request[0].equals(key)) {
                return request;
            }
        }
        throw new AssertionError("no request " + key);
    }

    // waits for the SDK's queued requests, then asserts that none was a report or an update check
    public void assertNothingSent() throws InterruptedException {
        // Drains first so requests still in the SDK's queue have reached the server before the
        // check.
        drain();
        List<String[]> received = new ArrayList<>(requests);
        requests.clear();
        for (String[] request : received) {
            // Only time requests (GET /) may have arrived; the failure message shows the URI and
            // body of anything else.
            assertEquals("sent: " + request[1] + " " + request[2], "GET /", request[0]);
        }
    }

    // waits until the requests queued before this call have run
    public static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch opens on either outcome, so it doesn't matter that this address cannot be
        // reached.
        RequestQueue.getInstance().add(new HttpRequest("http://time.example/", "GET", new HttpCallback() {
            public void onSuccess(String result) {
                done.countDown();
            }

            public void onError(Exception error) {
                done.countDown();
            }

            public void onReportsError(Exception error, List<ErrorReport> errorReports) {
            }
        }));
        // Fails the test if the queue hasn't reached this request within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    public static void putMetaData(String name, Object value) {
        Context context = RuntimeEnvironment.getApplication();
        // Changes the package's own ApplicationInfo through the shadow, so later meta-data lookups
        // by the SDK see the value.
        ApplicationInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        // Booleans go in as booleans, the way a feature flag is read; any other value is cast to
        // String.
        if (value instanceof Boolean) {
            info.metaData.putBoolean(name, (Boolean) value);
        } else {
            info.metaData.putString(name, (String) value);
        }
    }

    // an update answer: release 2.0, build 20
    public static String release(boolean newVersion, boolean force) {
        // Only the two flags vary; note that forceUpdateVersion is a string while
        // buildBuildVersion is a number.
        return "{\"code\":0,\"data\":{\"needForceUpdate\":" + force + ",\"buildHaveNewVersion\":" + newVersion
                + ",\"downloadURL\":\"http://dl.example/app.apk\",\"buildUpdateDescription\":\"Faster start\","
                + "\"buildVersionNo\":\"2.0\",\"buildShortcutUrl\":\"http://dl.example/app\",\"buildBuildVersion\":20,"
                + "\"forceUpdateVersion\":\"15\",\"forceUpdateVersionNo\":\"1.5\",\"buildVersion\":\"2.0\","
                + "\"buildDescription\":\"Release 2.0\",\"buildName\":\"Demo\",\"buildIcon\":\"icon.png\","
                + "\"buildFileSize\":\"1024\"}}";
    }
}
