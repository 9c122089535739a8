/*
 * Sends the SDK's network traffic through the shared RequestQueue: crash and event reports, update
 * checks and a server-time sync, and it also records app-start timing. Error reports are either
 * posted at once or handed to ReportDispatcher to queue; uploadError posts first and queues the
 * report only if the post fails. Both update-check entry points send their response to
 * handleVersionResponse. That method passes a CheckSoftModel to whichever callback was given, or,
 * when there is none, stores force-update state or shows a notification. syncServerTime turns a
 * time-service reply into a clock offset kept in ServerTime, and recordAppStart needs
 * setAppStartTime to have been called first.
 */
package com.lantevan.pgyersdk.network;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lantevan.pgyersdk.lifecycle.ActivityResolver;
import com.lantevan.pgyersdk.callback.CheckoutCallBack;
import com.lantevan.pgyersdk.callback.CheckoutVersionCallBack;
import com.lantevan.pgyersdk.data.ErrorReport;
import com.lantevan.pgyersdk.data.EventData;
import com.lantevan.pgyersdk.data.MetricValue;
import com.lantevan.pgyersdk.listener.HttpCallback;
import com.lantevan.pgyersdk.model.CheckSoftModel;
import com.lantevan.pgyersdk.queue.ReportDispatcher;
import com.lantevan.pgyersdk.util.ParamValidator;
import com.lantevan.pgyersdk.util.ReportBuilder;
import com.lantevan.pgyersdk.util.ReportSerializer;
import com.lantevan.pgyersdk.util.LogUtil;
import com.lantevan.pgyersdk.util.UpdatePrefs;
import com.lantevan.pgyersdk.IconLoader;
import com.lantevan.pgyersdk.ServerTime;

import java.io.ObjectStreamException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that keeps the start-time, first-launch and user-data state, which lives for the whole
 * process because getInstance always hands back the same object.
 */
public class RequestManager {
    private static final String TAG = "PGY_PgyHttpRequest";
    /**
     * Volatile so the double-checked locking in getInstance never lets a thread see a half-built
     * instance.
     */
    private static volatile RequestManager instance = null;
    /**
     * Start timestamp from setAppStartTime; recordAppStart subtracts it from the launch time, so
     * it must be set before that call.
     */
    private long appStartTime;
    private long launchTime;
    /**
     * Starts true and is cleared by the first recordAppStart call, so only one start-up metric is
     * reported per instance.
     */
    private boolean firstLaunch = true;
    private String userData;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Makes deserialization return the existing singleton rather than a second copy.
     */
    private Object readResolve() throws ObjectStreamException {
        return instance;
    }


    private RequestManager() {
        // Field initializers run before the constructor body, so timeRegex already holds its
        // pattern here, and the null initializer of timePattern has already run and is
        // overwritten.
        timePattern = Pattern.compile(timeRegex);
    }

    /**
     * Wraps the arguments in a POST HttpRequest and hands it to RequestQueue; any result reaches
     * the caller only through callback, which may be null.
     */
    public void sendPostRequest(String url, String param, List<ErrorReport> errorReports, HttpCallback callback) {
        HttpRequest httpRequest = new HttpRequest(url, param, "POST", errorReports, callback);
        RequestQueue.getInstance().add(httpRequest);
    }

    /**
     * 上报数据包
     */
    public void reportError(String param, Throwable throwable) {
        try {
            Log.d(TAG, "send error info massage");
            // With no prepared payload, the throwable is turned into a report and queued for later
            // dispatch; with a payload, that text is posted at once with no callback, so a failed
            // post is not retried here.
            if (param == null) {
                // 构建错误上报对象
                ErrorReport errorReport = ReportBuilder.buildErrorReport(throwable);
                if (errorReport != null) {
                    LogUtil.d(TAG, "生成一条报错信息：" + ReportSerializer.toJson(errorReport));
                    // 将对象入队列
                    ReportDispatcher.getInstance().enqueue(errorReport);
                }
            } else {
                LogUtil.d(TAG, "上报奔溃日志-->>：" + param);
                getInstance().sendPostRequest("https://reports.example/", param, null, null);
            }
        } catch (Exception ex) {
            // Every exception from building, serializing or sending is logged and swallowed, so
            // reporting never throws back into the caller.
            Log.e(TAG, "Exception=" + ex.getMessage());
        }
    }

    /**
     * Posts the report immediately, unlike reportError, and keeps the report object so a failed
     * send can fall back to the dispatcher queue.
     */
    public void uploadError(Throwable throwable, final HttpCallback callback) {
        try {
            Log.d(TAG, "send error info massage");
            // 构建错误上报对象
            final ErrorReport errorReport = ReportBuilder.buildErrorReport(throwable);
            // ReportBuilder may return null for this throwable; nothing is sent and the caller's
            // callback is never invoked in that case.
            if (errorReport == null) {
                return;
            }
            String param = ReportSerializer.toJson(errorReport);
            LogUtil.d(TAG, "请求数据包-->" + param);
            sendPostRequest("https://reports.example/", param, null, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                // On a failed post the same report is enqueued with ReportDispatcher, so it can
                // still be sent later, before the caller hears of the error.
                @Override
                public void onError(Exception error) {
                    // 将对象入队列
                    ReportDispatcher.getInstance().enqueue(errorReport);
                    if (callback != null) {
                        callback.onError(error);
                    }
                }

                // Left empty, so batch-report errors from this request are ignored.
                @Override
                public void onReportsError(Exception error, List<ErrorReport> errorReports) {

                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "Exception=" + ex.getMessage());
        }
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        // With no callback, handleVersionResponse takes its built-in path of storing force-update
        // state or posting a notification.
        checkUpdateWithCallback(null);
    }

    /**
     * Queues a GET to the update URL; a successful reply is parsed by handleVersionResponse with
     * only the first callback slot filled.
     */
    public void checkUpdateWithCallback(final CheckoutCallBack callback) {
        Log.d(TAG, "checkSoftwareUpdate");
        String url = ReportBuilder.getCheckUpdateUrl();
        Log.d(TAG, "start new versions network request =" + url);
        final HttpRequest httpRequest = new HttpRequest(url, "GET", new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                handleVersionResponse(result, callback, null);
            }

            @Override
            public void onError(Exception error) {
                // Network failure reaches the caller only through onFail; with a null callback it
                // is just logged.
                if (callback != null) {
                    Log.d(TAG, "request is fail and callback is not null");
                    callback.onFail("request is fail and callback is not null");
                }
                Log.d(TAG, "show delog fail");
            }

            @Override
            public void onReportsError(Exception error, List<ErrorReport> errorReports) {

            }
        });
        RequestQueue.getInstance().add(httpRequest);
    }

    /**
     * Same request as checkUpdateWithCallback, but the reply goes to the version-callback slot,
     * which receives the full model whether or not a new version exists.
     */
    public void checkUpdateWithVersionCallback(final CheckoutVersionCallBack callback) {
        Log.d(TAG, "checkSoftwareUpdate");
        String url = ReportBuilder.getCheckUpdateUrl();
        Log.d(TAG, "start new versions network request =" + url);
        final HttpRequest httpRequest = new HttpRequest( url, "GET", new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                handleVersionResponse(result, null, callback);
            }

            @Override
            public void onError(Exception error) {
                if (callback != null) {
                    Log.d(TAG, "request is fail and callback is not null");
                    callback.onFail("request is fail and callback is not null");
                }
                Log.d(TAG, "show delog fail");
            }

            @Override
            public void onReportsError(Exception error, List<ErrorReport> errorReports) {

            }
        });
        RequestQueue.getInstance().add(httpRequest);
    }

    /**
     * Parses the update-check reply and routes it to at most one callback. A missing required
     * field or malformed JSON throws JSONException, which is caught below and reported through
     * onFail to whichever callback is present.
     */
    @SuppressLint("WrongConstant")
    private void handleVersionResponse(String result, CheckoutCallBack callback, CheckoutVersionCallBack versionCallback) {
        try {
            JSONObject resultJson = new JSONObject(result);
            // A nonzero code means the server refused the check; its message goes to onFail on the
            // version callback but to onNonentityVersionExist on the plain callback.
            int code = resultJson.getInt("code");

            if (code != 0) {
                if (versionCallback != null) {
                    Log.d(TAG, "request is fail and callback is not null");
                    versionCallback.onFail(resultJson.getString("message"));
                }
                if (callback != null) {
                    Log.d(TAG, "request is fail and callback is not null");
                    callback.onNonentityVersionExist(resultJson.getString("message"));
                }
                Log.d(TAG, "checkSoftwareUpdate request Faile message= " + resultJson.getString("message"));
            } else {
                // The data member is read as text and parsed again as its own JSON object.
                String data = resultJson.getString("data");
                JSONObject dataJson = new JSONObject(data);
                boolean needForceUpdate = dataJson.getBoolean("needForceUpdate");
                boolean buildHaveNewVersion = dataJson.getBoolean("buildHaveNewVersion");
                String downloadURL = dataJson.getString("downloadURL");
                String buildUpdateDescription = dataJson.getString("buildUpdateDescription");
                String buildVersionNo = dataJson.getString("buildVersionNo");
                // buildShortcutUrl is the only optional field and defaults to empty; every other
                // getter below throws if its key is absent.
                String buildShortcutUrl = "";
                if (dataJson.has("buildShortcutUrl")) {
                    buildShortcutUrl = dataJson.getString("buildShortcutUrl");
                }
                int buildBuildVersion = dataJson.getInt("buildBuildVersion");
                String forceUpdateVersion = dataJson.getString("forceUpdateVersion");
                String forceUpdateVersionNo = dataJson.getString("forceUpdateVersionNo");
                String buildVersion = dataJson.getString("buildVersion");
                String buildDescription = dataJson.getString("buildDescription");
                String buildName = dataJson.getString("buildName");
                String buildIcon = dataJson.getString("buildIcon");
                String buildFileSize = dataJson.getString("buildFileSize");

                // With neither callback, the SDK handles the result itself: a forced update is
                // recorded for ActivityResolver to act on, otherwise a new version raises a
                // notification.
                if ((versionCallback == null) && (callback == null)) {
                    if (needForceUpdate) {
                        // 当前板本需要更新
                        UpdatePrefs.getInstance().setShortcutUrl(buildShortcutUrl);
                        UpdatePrefs.getInstance().setUpdateDescription(buildUpdateDescription);
                        UpdatePrefs.getInstance().setVersionNo(buildVersionNo);
                        // The context is taken from ActivityResolver, so these steps assume it
                        // already holds one.
                        UpdatePrefs.getInstance().setContext(ActivityResolver.getInstance().getContext());

                        ActivityResolver.getInstance().setNeedForceUpdate(needForceUpdate);
                    } else {
                        if (buildHaveNewVersion) {
                            // 当前板本有更新
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildShortcutUrl));
                            PendingIntent pendingIntent = null;
                            // Android M and later get FLAG_IMMUTABLE; older versions pass no
                            // flags. Tapping the notification opens buildShortcutUrl with
                            // ACTION_VIEW.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                pendingIntent = PendingIntent.getActivity(ActivityResolver.getInstance().getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
                            } else {
                                pendingIntent = PendingIntent.getActivity(ActivityResolver.getInstance().getContext(), 0, intent, 0);
                            }
                            Notification notification = null;
                            int notifyId = 1;
                            NotificationManager manager = null;

                            // Android O and later require a notification channel, so channel "1"
                            // is created before the notification is built against it; creating an
                            // existing channel again is allowed.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                String CHANNEL_ID = "1";
                                CharSequence name = "channel_name";
                                int importance = NotificationManager.IMPORTANCE_HIGH;
                                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                                manager = (NotificationManager) ActivityResolver.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                manager.createNotificationChannel(mChannel);

                                Notification.Builder builder = new Notification.Builder(ActivityResolver.getInstance().getContext(), CHANNEL_ID);
                                builder.setTicker("Pgy Ticker").setContentTitle("版本更新").setContentText(buildUpdateDescription)
                                        .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                                        .setAutoCancel(true).setLargeIcon(IconLoader.getLargeIcon())
                                        .setContentIntent(pendingIntent).setChannelId(CHANNEL_ID);
                                notification = builder.build();
                                // The id is fixed at 1, so each new update notification replaces
                                // the previous one rather than stacking.
                                notifyId = 1;
                            } else {
                                // 设置通知栏点击跳转
                                Notification.Builder builder = new Notification.Builder(ActivityResolver.getInstance().getContext());
                                builder.setTicker("Pgy Ticker").setContentTitle("版本更新").setContentText(buildUpdateDescription)
                                        .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                                        .setContentIntent(pendingIntent).setLargeIcon(IconLoader.getLargeIcon());
                                // This pre-O path sets no auto-cancel, so the notification stays
                                // after it is tapped.
                                manager = getNotificationManager();
                                notifyId = 1;
                                notification = builder.getNotification();
                            }

                            manager.notify(notifyId, notification);
                        }
                    }
                } else {
                    // callback不为空回调给开发者处理相关逻辑
                    Log.d(TAG, "request is success and callback is not null");
                    // All parsed fields are copied into one model shared by both callback paths.
                    CheckSoftModel checkSoftModel = new CheckSoftModel();
                    checkSoftModel.setNeedForceUpdate(needForceUpdate);
                    checkSoftModel.setBuildHaveNewVersion(buildHaveNewVersion);
                    checkSoftModel.setDownloadURL(downloadURL);
                    checkSoftModel.setBuildUpdateDescription(buildUpdateDescription);
                    checkSoftModel.setBuildVersionNo(buildVersionNo);
                    checkSoftModel.setBuildShortcutUrl(buildShortcutUrl);
                    checkSoftModel.setBuildBuildVersion(buildBuildVersion);
                    checkSoftModel.setForceUpdateVersion(forceUpdateVersion);
                    checkSoftModel.setForceUpdateVersionNo(forceUpdateVersionNo);
                    checkSoftModel.setBuildVersion(buildVersion);
                    checkSoftModel.setBuildDescription(buildDescription);
                    checkSoftModel.setBuildName(buildName);
                    checkSoftModel.setBuildIcon(buildIcon);
                    checkSoftModel.setBuildFileSize(buildFileSize);
                    if (versionCallback != null) {
                        // callback不为空回调
                        versionCallback.onSuccess(checkSoftModel);
                    }
                    // The plain callback keys only on buildHaveNewVersion, so a reply with
                    // needForceUpdate true but buildHaveNewVersion false still reports "No new
                    // version".
                    if (callback != null) {
                        if (buildHaveNewVersion) {
                            // 当前板本有更新
                            callback.onNewVersionExist(checkSoftModel);
                        } else {
                            // 当前板本没有更新
                            callback.onNonentityVersionExist("No new version");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Both callbacks are checked here because the exception can come from either stage:
            // reading the code or reading the data fields.
            Log.e(TAG, "JSONException e=" + e.getMessage());
            if (callback != null) {
                Log.d(TAG, "request is fail and callback is not null");
                callback.onFail(e.getMessage());
            }
            if (versionCallback != null) {
                Log.d(TAG, "request is fail and callback is not null");
                versionCallback.onFail(e.getMessage());
            }
        }
    }

    /**
     * Used only on the pre-O notification path; the O path fetches the same service inline.
     */
    private NotificationManager getNotificationManager() {
        return (NotificationManager) ActivityResolver.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public long getAppStartTime() {
        return appStartTime;
    }

    public void setAppStartTime(long startTime) {
        this.appStartTime = startTime;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    /**
     * 记录启动时间
     */
    public void recordAppStart(long time) {
        // Only the first call counts. For example, with appStartTime 5000 and time 5800 the
        // reported duration is 800; later calls do nothing.
        if (firstLaunch) {
            firstLaunch = false;
            launchTime = time;
            // If setAppStartTime was never called, appStartTime is 0 and this value is just time
            // itself.
            long appStartExpendTime = time - appStartTime;
            Log.i(TAG, "appStartExpendTime:" + appStartExpendTime);
            EventData eventData = new EventData();
            eventData.setType(1282);
            MetricValue metricValue = new MetricValue();
            metricValue.setValue(appStartExpendTime);
            eventData.setMetric(metricValue);
            // The duration travels as a metric inside an event, and the resulting report is queued
            // rather than sent directly.
            ErrorReport errorReport = ReportBuilder.buildEventReport(1280, eventData);
            ReportDispatcher.getInstance().enqueue(errorReport);
        }
    }

    public void printObject(Object obj) {
        if (obj != null) {
            ReportBuilder.printObject(obj);
        }
    }

    /**
     * Matches a decimal part and a whole-seconds part separated by one whitespace character, e.g.
     * "0.25 1000".
     */
    public String timeRegex = "([\\d.]+)\\s(\\d+)";
    private Pattern timePattern = null;

    public void syncServerTime() {
        String url = "http://time.example/";
        final HttpRequest httpRequest = new HttpRequest(url, "GET", new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                long currentTime = System.currentTimeMillis();
                Log.d(TAG, "result===" + result);

                // Only the first match in the reply is used; group() returns the whole match, both
                // parts with their separator.
                Matcher timeMatch = timePattern.matcher(result);
                String timeStr = null;
                if (timeMatch.find()) {
                    timeStr = timeMatch.group();
                }
                if (!TextUtils.isEmpty(timeStr)) {
                    LogUtil.print("时间--->>" + timeStr.length());
                    // Since the pattern's two groups hold only digits and dots, a match has
                    // exactly one whitespace character; it is parsed only when that character is a
                    // space, and a tab-separated match is skipped.
                    if (timeStr.contains(" ")) {
                        int spaceCount = ParamValidator.countSubstring(timeStr, " ");
                        if (spaceCount == 1) {
                            String[] timeItems = timeStr.split(" ");
                            String lastStr = timeItems[1];
                            LogUtil.print("lastStr===22===", lastStr);
                            // ParamValidator returns null on text it cannot parse, which ends
                            // processing silently with no offset change.
                            Double fraction = ParamValidator.parseDouble(timeItems[0]);
                            if (fraction != null) {
                                Long seconds = ParamValidator.parseLong(lastStr);
                                if (seconds != null) {
                                    LogUtil.d(TAG, "ms===" + fraction + "second===" + seconds);
                                    // 统一用里毫秒表示时间
                                    long serverTime = (long) Math.floor((fraction + seconds) * 1000);
                                    LogUtil.d(TAG, "ServerTime===" + serverTime);
                                    // 服务器时间和手机本地时间差
                                    long mistime = currentTime - serverTime;
                                    LogUtil.d(TAG, "Mistiming===" + mistime);
                                    // 本地时间和服务器时间误差小于阈值当做时间差为0
                                    if (Math.abs(mistime) < ServerTime.mistimingThreshold) {
                                        ServerTime.setMistiming(0L);
                                    } else {
                                        ServerTime.setMistiming(mistime);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                // A failed sync only logs and leaves the stored offset as it was.
                LogUtil.d(TAG, "show delog fail");
            }

            @Override
            public void onReportsError(Exception error, List<ErrorReport> errorReports) {

            }
        });
        RequestQueue.getInstance().add(httpRequest);
    }
}
