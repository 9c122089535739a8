/*
 * Registered on the Application, it stores the first created activity and the resumed one in
 * ActivityResolver, and clears the resumed one on pause. Each resume also passes the time to
 * RequestManager.recordAppStart. While the force-update flag is set, each resume shows a dialog
 * that cannot be dismissed.
 */
package com.lantevan.pgyersdk.lifecycle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lantevan.pgyersdk.network.RequestManager;
import com.lantevan.pgyersdk.util.SdkContext;
import com.lantevan.pgyersdk.util.UpdatePrefs;

/**
 * Follows the app's activities: records the launch time and shows a pending forced update.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * The SDK's context is cast here, so it must be the Application itself, or a
     * ClassCastException is thrown.
     */
    public static void register() {
        ((Application) SdkContext.getContext()).registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the first activity created in the process is kept, and nothing here resets it.
        if (ActivityResolver.getInstance().getTargetActivity() == null) {
            ActivityResolver.getInstance().setTargetActivity(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityResolver.getInstance().setCurrentActivity(activity);
        // only the first call is recorded
        RequestManager.getInstance().recordAppStart(System.currentTimeMillis());
        // Checked on every resume, so the dialog comes back on each activity for as long as the
        // flag stays set.
        if (ActivityResolver.getInstance().isNeedForceUpdate()) {
            showForceUpdateDialog(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only if the paused activity is still the current one, so a pause that arrives
        // after another activity has resumed keeps the newer one.
        if (ActivityResolver.getInstance().getCurrentActivity() == activity) {
            ActivityResolver.getInstance().setCurrentActivity(null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private static void showForceUpdateDialog(final Activity activity) {
        final UpdatePrefs prefs = UpdatePrefs.getInstance();
        // The title appends the stored version number. The button gets no listener here, and the
        // dialog cannot be closed with back or with a tap outside it.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("版本更新 " + prefs.getVersionNo())
                .setMessage(prefs.getUpdateDescription())
                .setCancelable(false)
                .setPositiveButton("立即更新", null)
                .show();
        // set after show, so that a tap does not dismiss the dialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v ->
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefs.getShortcutUrl()))));
    }
}
