/*
 * Builds the activity, polls its TextView until the text differs from the first one set, and
 * prints the final text.
 */
package com.lantevan.pgyersdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part: launches ExampleActivity under Robolectric, waits for the SDK's answer and
 * prints what the activity shows. Not a test of the project.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws InterruptedException {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        CharSequence first = activity.answer.getText();
        // At most 100 rounds of 100 ms, about ten seconds; the loop ends early once the text
        // changes.
        for (int i = 0; i < 100 && activity.answer.getText().equals(first); i++) {
            Thread.sleep(100);
            // Runs the tasks queued on the main looper, such as the runOnUiThread updates, so the
            // text can change between checks.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("The example shows: " + activity.answer.getText());
    }
}
