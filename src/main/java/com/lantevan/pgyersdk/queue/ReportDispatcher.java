/*
 * Each enqueue drains the whole queue into one batch and posts it, so every call sends. The
 * failure callback puts that batch back under the same lock.
 */
package com.lantevan.pgyersdk.queue;

import android.text.TextUtils;

import com.lantevan.pgyersdk.config.SdkSwitch;
import com.lantevan.pgyersdk.data.ErrorReport;
import com.lantevan.pgyersdk.listener.HttpCallback;
import com.lantevan.pgyersdk.network.RequestManager;
import com.lantevan.pgyersdk.util.ReportSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues reports and posts what is queued as a JSON array. The reports of a failed post go back to
 * the queue and are posted with the next.
 */
public class ReportDispatcher {
    private static final ReportDispatcher instance = new ReportDispatcher();
    private final List<ErrorReport> queue = new ArrayList<>();

    public static ReportDispatcher getInstance() {
        return instance;
    }

    public synchronized void enqueue(ErrorReport report) {
        if (SdkSwitch.isDisabled()) {
            return;
        }
        queue.add(report);
        // Copied before clearing, so later enqueues do not change the list handed to the request.
        List<ErrorReport> batch = new ArrayList<>(queue);
        queue.clear();
        List<String> items = new ArrayList<>();
        for (ErrorReport item : batch) {
            items.add(ReportSerializer.toJson(item));
        }
        RequestManager.getInstance().sendPostRequest("https://reports.example/", "[" + TextUtils.join(",", items) + "]", batch, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Exception error) {
            }

            @Override
            public void onReportsError(Exception error, List<ErrorReport> errorReports) {
                synchronized (ReportDispatcher.this) {
                    // Put at the front, ahead of reports queued in the meantime. Example: [A,B]
                    // fails and C is queued after the failure, so the next post carries [A,B,C].
                    // If C arrived before the failure, C went out alone and A and B wait for the
                    // next enqueue.
                    queue.addAll(0, errorReports);
                }
            }
        });
    }
}
