/*
 * Stand-in for the analytics SDK's process helper (not served by any registry).
 */
package com.umeng.commonsdk.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;

public class UMUtils {

    /**
     * True in the app's main process, whose name is the package name.
     */
    public static boolean isMainProgress(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true;
        }
        return context.getPackageName().equals(Application.getProcessName());
    }
}
