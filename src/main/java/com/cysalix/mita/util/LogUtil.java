/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package com.cysalix.mita.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "mita";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
