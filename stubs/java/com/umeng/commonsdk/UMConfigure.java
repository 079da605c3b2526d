/*
 * Stand-in for the analytics SDK's configuration entry point (not served by any registry): the
 * stand-in collects nothing, so there is nothing to configure.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
