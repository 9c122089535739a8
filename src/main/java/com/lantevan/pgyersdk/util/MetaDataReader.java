/*
 * Each read fetches the meta-data bundle anew from the package manager.
 */
package com.lantevan.pgyersdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's manifest meta-data; an absent name gives null, 0 or false.
 */
public class MetaDataReader {
    private static Bundle metaData(Context context) {
        try {
            Bundle bundle = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A manifest without meta-data gives null here; an empty bundle takes its place, so
            // the reads return defaults.
            return bundle == null ? new Bundle() : bundle;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static String readString(String name, Context context) {
        // a value made of digits only is parsed as a number by the manifest
        Object value = metaData(context).get(name);
        // toString turns such a number back into text, so 12345 in the manifest reads as "12345".
        return value == null ? null : value.toString();
    }

    public static int readInt(String name, Context context) {
        // Bundle.getInt gives 0 for an absent key or a value of another type; getBoolean below
        // likewise gives false.
        return metaData(context).getInt(name);
    }

    public static boolean readBoolean(String name, Context context) {
        return metaData(context).getBoolean(name);
    }
}
