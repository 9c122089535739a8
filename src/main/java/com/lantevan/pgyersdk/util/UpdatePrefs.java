/*
 * Holds the update's shortcut URL, description and version number for later display, as one shared
 * object. Every field stays null until its setter runs, and a later set overwrites the earlier
 * one.
 */
package com.lantevan.pgyersdk.util;

import android.content.Context;

/**
 * The pending forced update, shown by ActivityTracker's dialog.
 */
public class UpdatePrefs {
    /**
     * Created when the class loads, so getInstance always returns this same object.
     */
    private static final UpdatePrefs instance = new UpdatePrefs();
    private String shortcutUrl;
    private String updateDescription;
    private String versionNo;
    private Context context;

    public static UpdatePrefs getInstance() {
        return instance;
    }

    public String getShortcutUrl() {
        return shortcutUrl;
    }

    public void setShortcutUrl(String shortcutUrl) {
        this.shortcutUrl = shortcutUrl;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
