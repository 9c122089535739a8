/*
 * Has two paths. report() sends at once through RequestManager, while handleCrash() only writes a
 * JSON file, which SdkLogger.init finds by its suffix on the next start and posts. The restart
 * flag is a volatile static that the code here never reads.
 */
package com.lantevan.pgyersdk.crash;

import com.lantevan.pgyersdk.config.VersionInfo;
import com.lantevan.pgyersdk.data.ErrorReport;
import com.lantevan.pgyersdk.model.ExceptionExtra;
import com.lantevan.pgyersdk.network.RequestManager;
import com.lantevan.pgyersdk.util.LogUtil;
import com.lantevan.pgyersdk.util.ReportBuilder;
import com.lantevan.pgyersdk.util.ReportSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reports exceptions, and saves a crash's report under VersionInfo.filePath for the next start to
 * send.
 */
public class CrashReporter implements CrashCallback {
    public static final String CRASH_FILE_SUFFIX = ".crash";
    private static final String TAG = "PGY_CrashReporter";
    private static volatile boolean restartEnabled = false;

    public static boolean isRestartEnabled() {
        return restartEnabled;
    }

    /**
     * When on, a crash relaunches the process's first activity.
     */
    public static void setRestartEnabled(boolean enabled) {
        restartEnabled = enabled;
    }

    public static void report(Exception ex) {
        // Hands over the exception itself with no JSON, unlike the other form and unlike
        // SdkLogger.init.
        RequestManager.getInstance().reportError(null, ex);
    }

    /**
     * The real-time path: the report with the extra data, posted at once.
     */
    public static void report(Exception ex, ExceptionExtra extra) {
        ErrorReport report = ReportBuilder.buildErrorReport(ex);
        // A null exception builds no report, so nothing is sent.
        if (report == null) {
            return;
        }
        report.extra = extra;
        RequestManager.getInstance().reportError(ReportSerializer.toJson(report), null);
    }

    @Override
    public void handleCrash(Thread thread, Throwable throwable) {
        ErrorReport report = ReportBuilder.buildErrorReport(throwable);
        // Named after the report's server-corrected time, as in pgy_12345.crash; SdkLogger.init
        // lists files by the suffix.
        File file = new File(VersionInfo.filePath, "pgy_" + report.time + CRASH_FILE_SUFFIX);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ReportSerializer.toJson(report).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write is only logged, so that report is lost and handleCrash still returns
            // normally.
            LogUtil.log(TAG, "crash report not saved: " + e.getMessage());
        }
    }
}
