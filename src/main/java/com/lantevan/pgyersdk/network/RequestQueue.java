/*
 * One shared single-thread executor, so requests run one at a time in the order they were added,
 * and a slow one holds back those behind it.
 */
package com.lantevan.pgyersdk.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's HTTP requests in order, on one background thread.
 */
public class RequestQueue {
    private static final RequestQueue instance = new RequestQueue();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static RequestQueue getInstance() {
        return instance;
    }

    public void add(HttpRequest request) {
        executor.execute(request);
    }
}
