/*
 * Keeps the application context of whatever context is passed, for later static use; it is null
 * until setContext runs.
 */
package com.lantevan.pgyersdk.util;

import android.content.Context;

public class SdkContext {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
