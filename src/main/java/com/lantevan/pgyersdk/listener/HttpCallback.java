/*
 * HttpRequest.run calls onSuccess with the body, or calls onError and then, for requests that
 * carry reports, onReportsError.
 */
package com.lantevan.pgyersdk.listener;

import com.lantevan.pgyersdk.data.ErrorReport;

import java.util.List;

public interface HttpCallback {
    void onSuccess(String result);

    void onError(Exception error);

    /**
     * Called besides onError when the failed request carried these reports.
     */
    void onReportsError(Exception error, List<ErrorReport> errorReports);
}
