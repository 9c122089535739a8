/*
 * Turns an ErrorReport into the JSON text posted to the report server. Each plain field goes under
 * its own key, the extra data becomes a nested object, and an event becomes a nested object
 * holding its type and its metric's value. The result is always one object, never an array.
 */
package com.lantevan.pgyersdk.util;

import com.lantevan.pgyersdk.data.ErrorReport;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSerializer {
    /**
     * The report as a JSON object; null fields are left out.
     */
    public static String toJson(ErrorReport report) {
        try {
            JSONObject json = new JSONObject()
                    .put("type", report.type)
                    .put("time", report.time)
                    .put("sdkVersion", report.sdkVersion)
                    .put("apiKey", report.apiKey)
                    .put("token", report.token)
                    .put("packageName", report.packageName)
                    .put("versionName", report.versionName)
                    .put("versionCode", report.versionCode)
                    .put("model", report.model)
                    .put("osVersion", report.osVersion)
                    .put("channel", report.channel)
                    .put("userData", report.userData)
                    .put("exceptionClass", report.exceptionClass)
                    .put("message", report.message)
                    .put("stackTrace", report.stackTrace);
            if (report.extra != null) {
                // The extra data is copied into a nested object, so a key put on ExceptionExtra,
                // such as "screen", is read back as extra.screen.
                json.put("extra", new JSONObject(report.extra.getData()));
            }
            if (report.event != null) {
                // The event is sent as {"type": ..., "value": ...}, with the value taken from its
                // metric; StartTest reads a launch time back this way.
                json.put("event", new JSONObject().put("type", report.event.type).put("value", report.event.metric.value));
            }
            return json.toString();
        } catch (JSONException e) {
            // org.json throws JSONException for a non-finite number such as NaN; it is rethrown
            // unchecked, so toJson declares no exception.
            throw new IllegalStateException(e);
        }
    }
}
