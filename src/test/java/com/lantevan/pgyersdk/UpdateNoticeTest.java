/*
 * Checks how an update answer reaches the user. A new, unforced version posts a notification whose
 * tap opens the shortcut URL. A forced version posts none and instead shows a dialog in the next
 * activity; that dialog can't be cancelled, opens the URL from its button and stays open.
 */
package com.lantevan.pgyersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.lantevan.pgyersdk.pgyerenum.Features;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {

    @Test
    public void newVersionNotifiesAndForcedUpdateShowsDialog() throws Exception {
        TestServer server = new TestServer();
        Application app = RuntimeEnvironment.getApplication();
        server.answer("GET /check", 200, TestServer.release(false, false));
        new PgyerSDKManager.Init().setContext(app).setApiKey("key1").setFrontJSToken("token1").enable(Features.CHECK_UPDATE).start();
        // Start runs the check because CHECK_UPDATE was enabled on the builder; this first answer
        // has no new version.
        server.take("GET /check");

        server.answer("GET /check", 200, TestServer.release(true, false));
        PgyerSDKManager.checkSoftwareUpdate();
        server.take("GET /check");
        // The drain lets the SDK finish handling the answer before the notification is looked for.
        TestServer.drain();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // The text checked below is the update description from the answer.
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("版本更新", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Faster start", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("http://dl.example/app", tap.getDataString());

        // a forced update: no notification, a dialog in the next activity shown
        app.getSystemService(NotificationManager.class).cancelAll();
        // Notifications were cleared just above, so the count below sees only what this forced
        // answer posts.
        server.answer("GET /check", 200, TestServer.release(true, true));
        // Disabling and then enabling again runs a fresh check, which now gets the forced answer.
        PgyerSDKManager.disable(Features.CHECK_UPDATE);
        PgyerSDKManager.enable(Features.CHECK_UPDATE);
        server.take("GET /check");
        TestServer.drain();
        assertEquals(0, notifications.getAllNotifications().size());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(dialog).getTitle().toString().contains("2.0"));
        assertEquals("Faster start", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("http://dl.example/app", shadowOf(activity).getNextStartedActivity().getDataString());
        // The dialog is still showing after the click, so a forced update can't be dismissed.
        assertTrue(dialog.isShowing());
    }
}
