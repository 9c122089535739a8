/*
 * Keeps one clock offset, shared across threads through a volatile field, and gives the local time
 * corrected by it.
 */
package com.lantevan.pgyersdk;

/**
 * The offset of the phone's clock from the server's, in milliseconds.
 */
public class ServerTime {
    public static final long mistimingThreshold = 3000L;
    private static volatile long mistiming = 0L;

    public static void setMistiming(long time) {
        mistiming = time;
    }

    /**
     * The server's time: the local clock less the offset.
     */
    public static long now() {
        // Example: a local time of 100000 with an offset of 3000 gives 97000.
        return System.currentTimeMillis() - mistiming;
    }
}
