/*
 * getValue returns the constant's name, which is the string SdkLogger compares.
 */
package com.lantevan.pgyersdk.pgyerenum;

public enum Features {
    CHECK_UPDATE;

    public String getValue() {
        return name();
    }
}
