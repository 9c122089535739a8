/*
 * Holds the SDK's settings as static fields, read by ReportBuilder and others, and runs its start.
 * init() stores the folder for crash files and installs a CrashHandler as the default uncaught
 * exception handler. It then posts each crash file left by an earlier run through RequestManager
 * and deletes it. Enabled features are kept in a set, and enabling CHECK_UPDATE for the first time
 * starts an update check.
 */
package com.lantevan.pgyersdk;

import com.lantevan.pgyersdk.callback.PgyUncaughtExceptionHandler;
import com.lantevan.pgyersdk.config.VersionInfo;
import com.lantevan.pgyersdk.crash.CrashHandler;
import com.lantevan.pgyersdk.crash.CrashReporter;
import com.lantevan.pgyersdk.network.RequestManager;
import com.lantevan.pgyersdk.pgyerenum.Features;
import com.lantevan.pgyersdk.util.LogUtil;
import com.lantevan.pgyersdk.util.SdkContext;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The SDK's settings, and its start: the crash handler and the crash reports saved by an earlier
 * run.
 */
public class SdkLogger {
    private static final String TAG = "PGY_SdkLogger";
    private static String apiKey;
    private static String frontJsToken;
    private static String channel;
    private static int fps;
    /**
     * Kept in insertion order; a name added twice is kept once.
     */
    private static final Set<String> features = new LinkedHashSet<>();
    private static PgyUncaughtExceptionHandler uncaughtExceptionHandler;

    public static void init() {
        // Null when shared storage is not available; filePath is then null and the step that sends
        // saved reports is skipped.
        File dir = SdkContext.getContext().getExternalFilesDir(null);
        VersionInfo.filePath = dir == null ? null : dir.getPath();
        // a start retried after a failed one keeps the handler it installed
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            // The handler that was in place before is passed to the CrashHandler, together with a
            // new CrashReporter.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler(), new CrashReporter()));
        }
        // Only names ending in the crash suffix are taken; listFiles gives null if the folder
        // cannot be listed.
        File[] saved = dir == null ? null : dir.listFiles((folder, name) -> name.endsWith(CrashReporter.CRASH_FILE_SUFFIX));
        if (saved == null) {
            return;
        }
        for (File file : saved) {
            try {
                RequestManager.getInstance().reportError(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), null);
                // The file is deleted only after its text was read and handed to reportError, so a
                // file that failed to read stays for the next start.
                file.delete();
            } catch (IOException e) {
                LogUtil.log(TAG, "saved crash report not read: " + e.getMessage());
            }
        }
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static String getFrontJsToken() {
        return frontJsToken;
    }

    public static void setFrontJsToken(String token) {
        frontJsToken = token;
    }

    public static void setFps(int value) {
        fps = value;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    /**
     * Names are plain strings compared with Features values, so the string "CHECK_UPDATE" here
     * starts the same check.
     */
    public static void enableFeatures(List<String> names) {
        for (String name : names) {
            enable(name);
        }
    }

    public static void enableFeature(Features feature) {
        enable(feature.getValue());
    }

    // enabling CHECK_UPDATE runs the check with no callback
    private static synchronized void enable(String name) {
        // add() returns false for a name already present, so enabling it again starts no second
        // check; after disableFeature or disableAllFeatures, enabling it runs the check again.
        if (features.add(name) && Features.CHECK_UPDATE.getValue().equals(name)) {
            RequestManager.getInstance().checkUpdate();
        }
    }

    public static synchronized void disableFeature(Features feature) {
        features.remove(feature.getValue());
    }

    public static synchronized void disableAllFeatures() {
        features.clear();
    }

    public static PgyUncaughtExceptionHandler getUncaughtExceptionHandler() {
        return uncaughtExceptionHandler;
    }

    public static void setUncaughtExceptionHandler(PgyUncaughtExceptionHandler handler) {
        uncaughtExceptionHandler = handler;
    }
}
