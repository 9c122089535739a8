/*
 * One shared instance holds two activity references and a force-update flag. Only ActivityTracker,
 * in this package, sets the activities; the flag has a public setter.
 */
package com.lantevan.pgyersdk.lifecycle;

import android.app.Activity;
import android.content.Context;

import com.lantevan.pgyersdk.util.SdkContext;

/**
 * The activity in front and the process's first activity, kept by ActivityTracker.
 */
public class ActivityResolver {
    private static final ActivityResolver instance = new ActivityResolver();
    private Activity currentActivity;
    private Activity targetActivity;
    private boolean needForceUpdate = false;

    public static ActivityResolver getInstance() {
        return instance;
    }

    /**
     * The activity in front, else the SDK's context.
     */
    public Context getContext() {
        // Read once into a local, so the null check and the return see the same activity even if
        // it is cleared in between.
        Activity activity = currentActivity;
        return activity != null ? activity : SdkContext.getContext();
    }

    public Activity getTargetActivity() {
        return targetActivity;
    }

    public boolean isNeedForceUpdate() {
        // ActivityTracker reads this on every resume.
        return needForceUpdate;
    }

    public void setNeedForceUpdate(boolean needForceUpdate) {
        this.needForceUpdate = needForceUpdate;
    }

    void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    void setTargetActivity(Activity activity) {
        targetActivity = activity;
    }

    Activity getCurrentActivity() {
        return currentActivity;
    }
}
