/*
 * Starts an analytics and crash SDK from a builder. The caller fills an Init and calls start(),
 * which runs the private constructor. The constructor takes the API key, front-JS token, FPS
 * threshold and channel from the builder, or reads each one through MetaDataReader when it is
 * unset, and passes them to SdkLogger. Features requested before startup are collected in the
 * builder or in a static queue, merged without duplicates and enabled together. The static flags
 * isInit and bInitFinish become true together only after both keys validate; the reporting and
 * update-check methods check bInitFinish, while caughtRealTimeException, setUserData, disable and
 * disableAll call through with no check.
 */
package com.lantevan.pgyersdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lantevan.pgyersdk.config.VersionInfo;
import com.lantevan.pgyersdk.network.RequestManager;
import com.lantevan.pgyersdk.api.AnalyticsApi;
import com.lantevan.pgyersdk.callback.CheckoutCallBack;
import com.lantevan.pgyersdk.callback.CheckoutVersionCallBack;
import com.lantevan.pgyersdk.callback.PgyUncaughtExceptionHandler;
import com.lantevan.pgyersdk.testdata.TestDataCallback;
import com.lantevan.pgyersdk.util.LogUtil;
import com.lantevan.pgyersdk.util.MetaDataReader;
import com.lantevan.pgyersdk.util.ParamValidator;
import com.lantevan.pgyersdk.util.SdkContext;
import com.lantevan.pgyersdk.pgyerenum.Features;
import com.lantevan.pgyersdk.lifecycle.ActivityTracker;
import com.lantevan.pgyersdk.model.ExceptionExtra;

import java.util.ArrayList;
import java.util.List;

public class PgyerSDKManager {
    /**
     * Shared static context, assigned before key validation so it stays set even when start()
     * fails; CrashHandler builds its restart intent and AlarmManager lookup from it.
     */
    public static Context mContext;
    private static final String TAG = "PGY_AnalyticsSdkApi";
    /**
     * Set once every init step has passed, so a start() that fails validation can be retried.
     */
    private static boolean isInit = false;
    // features enabled before the SDK was initialized
    private static List<String> temporaryFeatures = new ArrayList<>();
    /**
     * Guards reportException and the update checks, while enable() branches on isInit; both are
     * set at the same point, so they always agree.
     */
    private static boolean bInitFinish = false;
  public static TestDataCallback testDataCallback;
  
    public static String getSdkVersion() {
        return VersionInfo.SDK_VERSION;
    }

    /**
     * The context is stored first because each validation failure shows a Toast with it. An early
     * return leaves both flags false and keeps temporaryFeatures for the next attempt.
     */
    private PgyerSDKManager(Init init) {
        mContext = init.context;
        SdkContext.setContext(mContext);
        SdkLogger.init();
        // setApiKey stores null for empty input, so both unset and empty fall back to the manifest.
        String key = init.apiKey == null ? MetaDataReader.readString("PGYER_API_KEY", mContext) : init.apiKey;
        if (!ParamValidator.getInstance().isValid(key)) {
            Toast.makeText(mContext, "Apikey error or null，error code 10001", Toast.LENGTH_LONG).show();
            Log.d(TAG, "current user ApiKey fail or null，error code 100001，seek https://seed.example/vJOlUDPI");
            return;
        }
        // Same fallback as the API key: a null token from the builder means "read
        // PGYER_FRONTJS_KEY".
        String token = init.frontJsToken == null ? MetaDataReader.readString("PGYER_FRONTJS_KEY", mContext) : init.frontJsToken;
        if (!ParamValidator.getInstance().isValid(token)) {
            Toast.makeText(mContext, "token error or null，error code 10003", Toast.LENGTH_LONG).show();
            Log.d(TAG, "current user token fail or null，error code 100003，seek https://seed.example/vJOlUDPI");
            return;
        }
        SdkLogger.setApiKey(key);
        SdkLogger.setFrontJsToken(token);
        // -1 is the only "unset" value, because setFps maps any negative input to -1; setFps(-5)
        // reads PGYER_FPS_THRESHOLD, while setFps(0) keeps 0.
        int fps = init.fps == -1 ? MetaDataReader.readInt("PGYER_FPS_THRESHOLD", mContext) : init.fps;
        LogUtil.log("FPS_THRESHOLD--->>>>>" + fps);
        SdkLogger.setFps(fps);
        // Covers both the default "" and the null that setChalnnel stores for empty input; the
        // channel is passed on only when it is non-empty after the fallback.
        String channel = TextUtils.isEmpty(init.channel) ? MetaDataReader.readString("PGYER_CHALNNEL_KEY", mContext) : init.channel;
        LogUtil.log("CHANNEL_KEY--->>>>>" + channel);
        if (!TextUtils.isEmpty(channel))
            SdkLogger.setChannel(channel);
        // This is the builder's own list, so the additions below change the Init object that
        // start() received.
        List<String> features = init.features;
        // The meta-data flag adds CHECK_UPDATE once; the contains check avoids a second copy when
        // the builder already enabled it.
        if (MetaDataReader.readBoolean("PGYER_FEATURE_CHECK_UNPDATE", mContext)) {
            String checkUpdateName = Features.CHECK_UPDATE.getValue();
            if (!features.contains(checkUpdateName)) {
                features.add(checkUpdateName);
            }
        }
        // Names queued through the static enable() before startup are merged here, skipping any
        // the builder already holds.
        if (temporaryFeatures.size() > 0) {
            for (String name : temporaryFeatures) {
                if (!features.contains(name)) {
                    features.add(name);
                }
            }
        }
        // Reached only on the success path, so the queued names are used once and are not
        // re-applied.
        temporaryFeatures.clear();
        // enableFeatures is called only when at least one feature came from the builder, the
        // manifest flag or the queue.
        if (features.size() > 0) {
            SdkLogger.enableFeatures(features);
        }
        // Time sync and activity tracking start only after both keys have validated.
        RequestManager.getInstance().syncServerTime();
        ActivityTracker.register();
        isInit = true;
        bInitFinish = true;
        Log.d(TAG, "PygerSDK Initialization completed");
    }

    /**
     * Before a successful start(), the feature is queued by name. After it, it is applied
     * directly.
     */
    public static void enable(Features feature) {
        if (isInit) {
            SdkLogger.enableFeature(feature);
        } else {
            temporaryFeatures.add(feature.getValue());
            Log.d(TAG, "You also need to initialize the SDK first");
        }
    }

    /**
     * Without a finished init it only warns and returns, so the exception is dropped rather than
     * queued.
     */
    public static void reportException(Exception ex) {
        if (!bInitFinish) {
          ParamValidator.warnNotInitialized();
            return;
        }
        AnalyticsApi.getInstance().reportException(ex);
    }

    /**
     * Unlike reportException, there is no init check here; the call goes straight to AnalyticsApi.
     */
    public static void caughtRealTimeException(Exception ex, ExceptionExtra extra) {
        AnalyticsApi.getInstance().reportException(ex, extra);
    }

    public static void checkSoftwareUpdate() {
        if (!bInitFinish) {
          ParamValidator.warnNotInitialized();
            return;
        }
        // Passes a null callback to the overload, which repeats the same init check.
        checkSoftwareUpdate(null);
    }

    public static void checkSoftwareUpdate(CheckoutVersionCallBack checkoutVersionCallBack) {
        if (!bInitFinish) {
          ParamValidator.warnNotInitialized();
            return;
        }
        AnalyticsApi.getInstance().checkoutVersion(checkoutVersionCallBack);
    }
      
    public static void checkVersionUpdate(CheckoutCallBack checkoutCallBack) {
        if (!bInitFinish) {
          ParamValidator.warnNotInitialized();
            return;
        }
        AnalyticsApi.getInstance().checkoutVersion(checkoutCallBack);
    }

    public static void setUserData(String userData) {
        AnalyticsApi.getInstance().setUserData(userData);
    }
      public static void disable(Features feature) {
        SdkLogger.disableFeature(feature);
    }
    /**
     * The API is stopped before the features are turned off in SdkLogger.
     */
    public static void disableAll() {
        AnalyticsApi.getInstance().disable();
        SdkLogger.disableAllFeatures();
    }
      
    public static void setTestDataCallback(TestDataCallback callback) {
         testDataCallback = callback;
    }
      
  public static void setUncaughtExceptionHandler(PgyUncaughtExceptionHandler callback) {
        SdkLogger.setUncaughtExceptionHandler(callback);
  }

    /**
     * Builder whose setters return this for chaining; a null key, a null token or an fps of -1
     * means "fall back to the manifest value" in the constructor.
     */
    public static class Init {
        private String apiKey;
        private String frontJsToken;
        private Context context;
        private String channel = "";
        private int fps = -1;
        private List<String> features = new ArrayList<>();

        public Init setContext(Context context) {
            this.context = context;
            return this;
        }

        public Init setFrontJSToken(String token) {
            // Empty and null are both stored as null so the constructor falls back to
            // PGYER_FRONTJS_KEY.
            this.frontJsToken = "".equals(token) || token == null ? null : token;
            return this;
        }

        public Init setApiKey(String apiKey) {
            this.apiKey = "".equals(apiKey) || apiKey == null ? null : apiKey;
            return this;
        }

        public Init setChalnnel(String channel) {
            // Empty input becomes null rather than the "" default; the constructor treats both as
            // unset.
            this.channel = "".equals(channel) || channel == null ? null : channel;
            return this;
        }

        public Init setFps(int fps) {
            this.fps = fps < 0 ? -1 : fps;
            return this;
        }

        /**
         * After a successful start the feature applies at once; before it, the name goes into this
         * builder's list, which the constructor merges.
         */
        public Init enable(Features feature) {
            if (isInit) {
                SdkLogger.enableFeature(feature);
            } else {
                this.features.add(feature.getValue());
            }
            return this;
        }

        /**
         * The start time is recorded on each call made before a successful init, including retries
         * after a failed validation.
         */
        public Init start() {
            if (!isInit) {
                RequestManager.getInstance().setAppStartTime(System.currentTimeMillis());
                new PgyerSDKManager(this);
            } else {
                Log.d(TAG, "The PgyerSDK has already been initialized");
            }
            return this;
        }

    }

  
}
