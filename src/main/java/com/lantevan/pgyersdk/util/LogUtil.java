/*
 * Wrappers over android.util.Log: log and d write at debug level, print writes at info, and the
 * one-argument forms use the tag PGY_SDK.
 */
package com.lantevan.pgyersdk.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "PGY_SDK";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }

    public static void print(String tag, String msg) {
        Log.i(tag, msg);
    }
}
