/*
 * Plain public fields filled by ReportBuilder and turned into JSON by ReportSerializer; extra is
 * set only on the real-time path.
 */
package com.lantevan.pgyersdk.data;

import com.lantevan.pgyersdk.model.ExceptionExtra;

/**
 * One report: an error report carries the exception, an event report its EventData.
 */
public class ErrorReport {
    /**
     * TYPE_ERROR (1) for exceptions, the caller's value for events.
     */
    public int type;
    public long time;
    public String sdkVersion;
    public String apiKey;
    public String token;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String model;
    public String osVersion;
    public String channel;
    public String userData;
    public String exceptionClass;
    public String message;
    public String stackTrace;
    public ExceptionExtra extra;
    public EventData event;
}
