/*
 * Holds input checks, a warning for calls made before initialization, and small parsing helpers.
 * The parsers return null instead of throwing.
 */
package com.lantevan.pgyersdk.util;

public class ParamValidator {
    private static final ParamValidator instance = new ParamValidator();

    public static ParamValidator getInstance() {
        return instance;
    }

    /**
     * A key or token: not empty, letters and digits only.
     */
    public boolean isValid(String value) {
        // matches covers the whole string: "abc123" passes, while "abc-1" and the empty string
        // fail.
        return value != null && value.matches("[A-Za-z0-9]+");
    }

    public static void warnNotInitialized() {
        LogUtil.log("PGY_AnalyticsSdkApi", "PgyerSDK is not initialized, call PgyerSDKManager.Init().start() first");
    }

    public static int countSubstring(String text, String sub) {
        int count = 0;
        // Counts matches that do not overlap, resuming after each one: "aaaa" with "aa" gives 2.
        for (int i = text.indexOf(sub); i >= 0; i = text.indexOf(sub, i + sub.length())) {
            count++;
        }
        return count;
    }

    public static Double parseDouble(String text) {
        try {
            // Example: "1e3" gives 1000.0 and "x" gives null.
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Long parseLong(String text) {
        try {
            // "1.0" is not a long, so it gives null.
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
