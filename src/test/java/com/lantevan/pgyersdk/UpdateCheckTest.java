/*
 * Checks the update check against answers set on the server. The query carries the API key and the
 * installed version, and checkSoftwareUpdate passes every field of the answer to its callback.
 * checkVersionUpdate tells a new version from none. A missing field, a server error code or an
 * unreachable server each end in a failure callback.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.lantevan.pgyersdk.callback.CheckoutCallBack;
import com.lantevan.pgyersdk.callback.CheckoutVersionCallBack;
import com.lantevan.pgyersdk.model.CheckSoftModel;
import com.lantevan.pgyersdk.pgyerenum.Features;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Both callbacks add one line here, so each check is asserted in the order it was made.
     */
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();

    /**
     * Writes every model field, space-separated in a fixed order, so one string compares the whole
     * answer.
     */
    private final CheckoutVersionCallBack versionCallBack = new CheckoutVersionCallBack() {
        public void onSuccess(CheckSoftModel m) {
            results.add("success " + m.isNeedForceUpdate() + " " + m.isBuildHaveNewVersion() + " " + m.getDownloadURL()
                    + " " + m.getBuildUpdateDescription() + " " + m.getBuildVersionNo() + " " + m.getBuildShortcutUrl()
                    + " " + m.getBuildBuildVersion() + " " + m.getForceUpdateVersion() + " " + m.getForceUpdateVersionNo()
                    + " " + m.getBuildVersion() + " " + m.getBuildDescription() + " " + m.getBuildName()
                    + " " + m.getBuildIcon() + " " + m.getBuildFileSize());
        }

        public void onFail(String message) {
            results.add("fail " + message);
        }
    };

    private final CheckoutCallBack callBack = new CheckoutCallBack() {
        public void onNewVersionExist(CheckSoftModel model) {
            results.add("new " + model.getBuildVersionNo());
        }

        public void onNonentityVersionExist(String message) {
            results.add("none " + message);
        }

        public void onFail(String message) {
            results.add("fail " + message);
        }
    };

    @Test
    public void callbacksGetTheAnswer() throws Exception {
        TestServer server = new TestServer();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Set on the package so the check sends versionCode 15 and versionName 1.5.
        info.versionCode = 15;
        info.versionName = "1.5";
        server.answer("GET /check", 200, TestServer.release(false, false));
        // enabled before start, the check runs at start
        PgyerSDKManager.enable(Features.CHECK_UPDATE);
        new PgyerSDKManager.Init().setContext(app).setApiKey("key1").setFrontJSToken("token1").start();
        assertTrue(server.take("GET /check")[1].endsWith("/check?apiKey=key1&versionCode=15&versionName=1.5"));

        server.answer("GET /check", 200, TestServer.release(true, false));
        PgyerSDKManager.checkSoftwareUpdate(versionCallBack);
        assertEquals("success false true http://dl.example/app.apk Faster start 2.0 http://dl.example/app 20 15 1.5"
                + " 2.0 Release 2.0 Demo icon.png 1024", next());
        PgyerSDKManager.checkVersionUpdate(callBack);
        // The same new-version answer gives onNewVersionExist with the build version number.
        assertEquals("new 2.0", next());

        server.answer("GET /check", 200, TestServer.release(false, false));
        PgyerSDKManager.checkVersionUpdate(callBack);
        // With no new version, the callback gets the message "No new version".
        assertEquals("none No new version", next());

        // An answer without buildName makes checkVersionUpdate fail rather than report a version.
        server.answer("GET /check", 200, TestServer.release(true, false).replace("\"buildName\":\"Demo\",", ""));
        PgyerSDKManager.checkVersionUpdate(callBack);
        assertTrue(next().startsWith("fail "));

        server.answer("GET /check", 200, "{\"code\":1021,\"message\":\"App not found\"}");
        PgyerSDKManager.checkSoftwareUpdate(versionCallBack);
        // For code 1021, checkSoftwareUpdate passes the server's message to onFail, while
        // checkVersionUpdate below passes it to onNonentityVersionExist.
        assertEquals("fail App not found", next());
        PgyerSDKManager.checkVersionUpdate(callBack);
        assertEquals("none App not found", next());

        String address = System.getProperty("sdk.server");
        // Port 1 on this machine refuses the connection, so the check fails; the address is put
        // back afterwards.
        System.setProperty("sdk.server", "http://127.0.0.1:1");
        PgyerSDKManager.checkSoftwareUpdate(versionCallBack);
        assertTrue(next().startsWith("fail "));
        System.setProperty("sdk.server", address);
    }

    private String next() throws InterruptedException {
        // Gives null after 10 s with no answer, which fails the assertion that reads it.
        return results.poll(10, TimeUnit.SECONDS);
    }
}
