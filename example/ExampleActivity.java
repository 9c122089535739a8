/*
 * Shows a TextView, starts the SDK with a key and token, sets user data, reports one caught
 * exception and asks for a version check. Whichever callback answers writes its text into the
 * view, which ExampleRunner reads to see the outcome.
 */
package com.lantevan.pgyersdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lantevan.pgyersdk.PgyerSDKManager;
import com.lantevan.pgyersdk.callback.CheckoutCallBack;
import com.lantevan.pgyersdk.model.CheckSoftModel;

/**
 * One screen of an app that uses the SDK; ExampleRunner starts it.
 */
public class ExampleActivity extends Activity {
    TextView answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answer = new TextView(this);
        answer.setText("Checking for a new version");
        setContentView(answer);
        // The SDK is started first, so the calls below run after its setup.
        new PgyerSDKManager.Init().setContext(this).setApiKey("demoKey1").setFrontJSToken("demoToken1").start();
        PgyerSDKManager.setUserData("user-42");
        try {
            // The text is not a number, so parseInt always throws, and the catch hands a real
            // NumberFormatException to the SDK.
            Integer.parseInt("forty-two");
        } catch (NumberFormatException e) {
            PgyerSDKManager.reportException(e);
        }
        PgyerSDKManager.checkVersionUpdate(new CheckoutCallBack() {
            @Override
            public void onNewVersionExist(CheckSoftModel model) {
                show("New version " + model.getBuildVersionNo() + ": " + model.getBuildUpdateDescription());
            }

            @Override
            public void onNonentityVersionExist(String message) {
                show(message);
            }

            @Override
            public void onFail(String message) {
                show("Update check failed: " + message);
            }
        });
    }

    private void show(String text) {
        // Every callback goes through here, so the view is changed on the main thread whichever
        // thread the SDK answers on.
        runOnUiThread(() -> answer.setText(text));
    }
}
