/*
 * Takes the thread and throwable of a crash; CrashReporter implements it.
 */
package com.lantevan.pgyersdk.crash;

public interface CrashCallback {
    void handleCrash(Thread thread, Throwable throwable);
}
