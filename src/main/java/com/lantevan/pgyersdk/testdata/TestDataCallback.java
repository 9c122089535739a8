/*
 * Set on PgyerSDKManager.testDataCallback and called on the request thread.
 */
package com.lantevan.pgyersdk.testdata;

/**
 * Handed the JSON body of every report that the SDK posts.
 */
public interface TestDataCallback {
    void onTestData(String json);
}
