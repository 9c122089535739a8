/*
 * Runs one HTTP exchange on the RequestQueue thread: it checks the switch, gives the body to the
 * test callback, sends, and reports the outcome to the callback. A non-null param means a JSON
 * body; a request without one skips both the switch check and the test callback.
 */
package com.lantevan.pgyersdk.network;

import com.lantevan.pgyersdk.PgyerSDKManager;
import com.lantevan.pgyersdk.config.SdkSwitch;
import com.lantevan.pgyersdk.data.ErrorReport;
import com.lantevan.pgyersdk.listener.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One HTTP call, run by RequestQueue. The system property sdk.server (such as
 * http://127.0.0.1:8099), when set, replaces the scheme, host and port of the URL.
 */
public class HttpRequest implements Runnable {
    private final String url;
    private final String param;
    private final String method;
    private final List<ErrorReport> errorReports;
    private final HttpCallback callback;

    public HttpRequest(String url, String method, HttpCallback callback) {
        // No body and no reports, so SdkSwitch never skips this request and it never reaches
        // onReportsError.
        this(url, null, method, null, callback);
    }

    public HttpRequest(String url, String param, String method, List<ErrorReport> errorReports, HttpCallback callback) {
        this.url = url;
        this.param = param;
        this.method = method;
        this.errorReports = errorReports;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (param != null && SdkSwitch.isDisabled()) {
            return;
        }
        // The test callback sees the body before it is sent, so it gets the body even when the
        // send then fails.
        if (param != null && PgyerSDKManager.testDataCallback != null) {
            PgyerSDKManager.testDataCallback.onTestData(param);
        }
        String result;
        try {
            result = send();
        } catch (Exception e) {
            // With a null callback, the result or failure is dropped silently.
            if (callback != null) {
                callback.onError(e);
                if (errorReports != null) {
                    callback.onReportsError(e, errorReports);
                }
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    private String send() throws IOException {
        String server = System.getProperty("sdk.server");
        // The regex swaps only the leading scheme, host and port, so path and query are kept; with
        // the property unset, the url is used as given.
        String target = server == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setRequestMethod(method);
            // Ten seconds each for connecting and for reading.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (param != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(param.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Any status outside 200 to 299 becomes an IOException, so it takes the same onError
            // path as a network failure.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " from " + target);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
            }
            // The body is decoded as UTF-8, whatever charset the response names.
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, after the streams above are closed.
            connection.disconnect();
        }
    }
}
