/*
 * Implemented by the app and stored through SdkLogger.setUncaughtExceptionHandler.
 */
package com.lantevan.pgyersdk.callback;

/**
 * The app's own crash handler, called after the SDK has handled a crash.
 */
public interface PgyUncaughtExceptionHandler {
    void uncaughtException(Thread thread, Throwable throwable);
}
