package com.lantevan.pgyersdk.api;

import com.lantevan.pgyersdk.callback.CheckoutCallBack;
import com.lantevan.pgyersdk.callback.CheckoutVersionCallBack;
import com.lantevan.pgyersdk.config.SdkSwitch;
import com.lantevan.pgyersdk.crash.CrashReporter;
import com.lantevan.pgyersdk.model.ExceptionExtra;
import com.lantevan.pgyersdk.network.RequestManager;
import com.lantevan.pgyersdk.util.LogUtil;

public class AnalyticsApi {

    public static AnalyticsApi instance;

    private static final String TAG = "PGY_AnalyticsSdkApi";

    /**
     * Returns the lazily created singleton instance.
     *
     * @return Analytics SDK API
     */
    public static AnalyticsApi getInstance() {
        // Skips the lock once the instance exists, so later calls do not synchronize.
        if (instance == null) {
            synchronized (AnalyticsApi.class) {
                // Checked again under the lock: another thread may have created the instance while
                // this one waited, and without this check a second instance would replace it.
                if (instance == null) {
                    instance = new AnalyticsApi();
                }
            }
        }

        return instance;
    }

    /**
     * Reports the given exception.
     *
     * @param ex exception
     */
    public void reportException(Exception ex) {
        LogUtil.log(TAG, "caughtException");
        CrashReporter.report(ex);

    }

    /**
     * Reports the given exception together with extra data.
     *
     * @param ex exception
     * @param extra extra data attached to the report
     */

    public void reportException(Exception ex, ExceptionExtra extra) {
        // Logs the same text as the single-argument overload, so the log alone does not show
        // whether extra data was attached.
        LogUtil.log(TAG, "caughtException");
        CrashReporter.report(ex, extra);

    }

    /**
     * Disables the SDK.
     *
     * @return boolean
     */
    public boolean disable() {
        LogUtil.log(TAG, "disable");
        SdkSwitch.disable();
        // Always true, whatever SdkSwitch.disable() did.
        return true;
    }

    /**
     * Checks for a new version and reports the result to the callback.
     *
     * @param callback Update notification callback
     */

    public void checkoutVersion(CheckoutVersionCallBack callback) {
        LogUtil.log(TAG, "user checkout apk version ");
        RequestManager.getInstance().checkUpdateWithVersionCallback(callback);
    }


    /**
     * Checks for a new version and reports the result to the callback.
     *
     * @param callback Update notification callback
     */

    public void checkoutVersion(CheckoutCallBack callback) {
        LogUtil.log(TAG, "user checkout apk version ");
        RequestManager.getInstance().checkUpdateWithCallback(callback);
    }

    /**
     * Sets user defined data.
     *
     * @param userData user defined data
     */

    public void setUserData(String userData) {
        LogUtil.log(TAG, "user setting User defined data");
        RequestManager.getInstance().setUserData(userData);
    }

}
