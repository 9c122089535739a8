/*
 * Assembles reports. buildReport fills the shared header from the SdkLogger settings, the package
 * info, the device and ServerTime. buildErrorReport then adds the exception fields and
 * buildEventReport adds the event. The class also builds the update-check URL and logs objects,
 * writing reports as JSON.
 */
package com.lantevan.pgyersdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.lantevan.pgyersdk.SdkLogger;
import com.lantevan.pgyersdk.ServerTime;
import com.lantevan.pgyersdk.config.VersionInfo;
import com.lantevan.pgyersdk.data.ErrorReport;
import com.lantevan.pgyersdk.data.EventData;
import com.lantevan.pgyersdk.network.RequestManager;

public class ReportBuilder {
    public static final int TYPE_ERROR = 1;

    public static ErrorReport buildErrorReport(Throwable throwable) {
        // A null throwable gives null, which CrashReporter.report checks before use.
        if (throwable == null) {
            return null;
        }
        ErrorReport report = buildReport(TYPE_ERROR);
        report.exceptionClass = throwable.getClass().getName();
        report.message = throwable.getMessage();
        // Includes the causes; Android's Log returns an empty string when an UnknownHostException
        // is among them.
        report.stackTrace = Log.getStackTraceString(throwable);
        return report;
    }

    public static ErrorReport buildEventReport(int type, EventData eventData) {
        ErrorReport report = buildReport(type);
        report.event = eventData;
        return report;
    }

    private static ErrorReport buildReport(int type) {
        Context context = SdkContext.getContext();
        PackageInfo info = packageInfo();
        ErrorReport report = new ErrorReport();
        report.type = type;
        report.time = ServerTime.now();
        report.sdkVersion = VersionInfo.SDK_VERSION;
        report.apiKey = SdkLogger.getApiKey();
        report.token = SdkLogger.getFrontJsToken();
        report.packageName = context.getPackageName();
        report.versionName = info.versionName;
        report.versionCode = info.versionCode;
        report.model = Build.MODEL;
        report.osVersion = Build.VERSION.RELEASE;
        report.channel = SdkLogger.getChannel();
        report.userData = RequestManager.getInstance().getUserData();
        return report;
    }

    private static PackageInfo packageInfo() {
        Context context = SdkContext.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An empty PackageInfo lets callers go on: versionName is then null and versionCode is
            // 0.
            return new PackageInfo();
        }
    }

    public static String getCheckUpdateUrl() {
        PackageInfo info = packageInfo();
        // Uri.Builder encodes the query values; after a failed lookup, versionCode 0 is sent.
        return Uri.parse("https://update.example/check").buildUpon()
                .appendQueryParameter("apiKey", SdkLogger.getApiKey())
                .appendQueryParameter("versionCode", String.valueOf(info.versionCode))
                .appendQueryParameter("versionName", info.versionName)
                .build().toString();
    }

    public static void printObject(Object obj) {
        // A report is logged as its JSON; anything else goes through String.valueOf, which gives
        // "null" for null.
        LogUtil.log(obj instanceof ErrorReport ? ReportSerializer.toJson((ErrorReport) obj) : String.valueOf(obj));
    }
}
