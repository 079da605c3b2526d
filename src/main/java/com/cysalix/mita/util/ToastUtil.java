/*
 * Shows short or long toasts from text or a string resource; the overloads without a context use
 * the application context, so they need no activity.
 */
package com.cysalix.mita.util;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.cysalix.mita.MainApplication;

public class ToastUtil {

    /**
     * LENGTH_SHORT here; every other overload shows LENGTH_LONG.
     */
    public static void showToast(String text) {
        Toast.makeText(MainApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(String text) {
        showToastLong(MainApplication.getContext(), text);
    }

    public static void showToastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showToastLong(Context context, @StringRes int text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
