/*
 * A volatile flag that only ever turns true, read by ReportDispatcher.enqueue and by
 * HttpRequest.run for requests with a body.
 */
package com.lantevan.pgyersdk.config;

/**
 * Once disabled, no report is queued or sent for the life of the process.
 */
public class SdkSwitch {
    private static volatile boolean disabled = false;

    public static void disable() {
        disabled = true;
    }

    public static boolean isDisabled() {
        return disabled;
    }
}
