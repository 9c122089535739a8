/*
 * An ordered map of strings; put() returns this for chaining, and a repeated key replaces the old
 * value in its place.
 */
package com.lantevan.pgyersdk.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/value data that an app attaches to a real-time exception report.
 */
public class ExceptionExtra {
    private final Map<String, String> data = new LinkedHashMap<>();

    public ExceptionExtra put(String key, String value) {
        data.put(key, value);
        return this;
    }

    /**
     * Returns the live map, so changes made through it show in the report.
     */
    public Map<String, String> getData() {
        return data;
    }
}
