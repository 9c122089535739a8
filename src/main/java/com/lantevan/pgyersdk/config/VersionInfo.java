/*
 * Static values shared across the SDK; ReportBuilder stamps SDK_VERSION on every report.
 */
package com.lantevan.pgyersdk.config;

public class VersionInfo {
    public static final String SDK_VERSION = "1.0.0";
    /**
     * The folder for saved crash reports: the app's external files folder, null where the device
     * has none. Set by SdkLogger.init().
     */
    public static String filePath;
}
