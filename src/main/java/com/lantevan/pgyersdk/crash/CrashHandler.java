/*
 * Uncaught-exception handler that wraps the previously installed handler. When
 * VersionInfo.filePath is null it only forwards to that handler. Otherwise it hands the crash to
 * CrashCallback, then either forwards and kills the process, or schedules the target activity to
 * relaunch one second later and kills the process. Whether to restart is read from CrashReporter
 * on each crash.
 */
package com.lantevan.pgyersdk.crash;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.lantevan.pgyersdk.PgyerSDKManager;
import com.lantevan.pgyersdk.SdkLogger;
import com.lantevan.pgyersdk.config.VersionInfo;
import com.lantevan.pgyersdk.util.LogUtil;
import com.lantevan.pgyersdk.lifecycle.ActivityResolver;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static String LOG_TAG = "PGY_ExceptionHandler";

    /**
     * Must be non-null: it is called in the null-path branch and in the no-restart branch.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private boolean shouldRestart = false;
    public CrashCallback callback;

    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler, CrashCallback callback) {
        this.defaultHandler = defaultHandler;
        this.callback = callback;
    }

    @Override
    @SuppressLint({"WrongConstant", "UnspecifiedImmutableFlag"})
    public void uncaughtException(Thread t, Throwable e) {
        // Read at crash time, so a change made after the handler is installed still applies.
        shouldRestart = CrashReporter.isRestartEnabled();
        if (null == VersionInfo.filePath) {
            LogUtil.log(LOG_TAG, "file path is error");
            defaultHandler.uncaughtException(t, e);//抛到原来的handler处理
        } else {
            // The callback runs first, while the process is still alive, before any forwarding or
            // killing.
            callback.handleCrash(t, e);
            if (!shouldRestart) {
                defaultHandler.uncaughtException(t, e);//抛到原来的handler处理
                // killProcess and exit end the process even if the previous handler returns.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            } else {
                // relaunch the target activity one second after the process is killed
                Intent intent = new Intent(PgyerSDKManager.mContext, ActivityResolver.getInstance().getTargetActivity().getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The relaunched activity can read this extra to tell that it was started after a
                // crash.
                intent.putExtra("crash", true);
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // 对于API 31及以上的版本，使用FLAG_IMMUTABLE
                   pendingIntent = PendingIntent.getActivity(PgyerSDKManager.mContext,0,intent,PendingIntent.FLAG_IMMUTABLE);
                } else {
                    // 对于API 30及以下的版本，使用原来的常量
                    pendingIntent = PendingIntent.getActivity(PgyerSDKManager.mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                }
                AlarmManager mgr = (AlarmManager) PgyerSDKManager.mContext.getSystemService(android.content.Context.ALARM_SERVICE);
                // RTC fires at wall-clock time now + 1000 ms without waking the device; the
                // process is killed right after scheduling.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }

        }

        // Runs only if control comes back from the branch above, since both non-null-path branches
        // call killProcess and System.exit first.
        if (SdkLogger.getUncaughtExceptionHandler() != null) {
            SdkLogger.getUncaughtExceptionHandler().uncaughtException(t, e);
        }
    }


   

}
