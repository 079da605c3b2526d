/*
 * Keeps four app settings (first launch, agreement, push token, debug flag) in one private
 * SharedPreferences file, reached through the single shared instance.
 */
package com.cysalix.mita.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysalix.mita.MainApplication;

/**
 * The app's small key-value settings, kept in SharedPreferences.
 */
public class MMkvUtils {

    private static final String KEY_FIRST = "first";
    private static final String KEY_AGREE = "agree";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_DEBUG = "debug";

    private static final MMkvUtils INSTANCE = new MMkvUtils();

    public static MMkvUtils getInstants() {
        return INSTANCE;
    }

    /**
     * Fetched on each call through the application context, so MainApplication.getContext() must
     * already return a context before any getter or setter runs.
     */
    private SharedPreferences prefs() {
        return MainApplication.getContext().getSharedPreferences("mita", Context.MODE_PRIVATE);
    }

    public boolean isFirst() {
        // Defaults to true, so a fresh install counts as a first launch until saveFirst(false) is
        // stored.
        return prefs().getBoolean(KEY_FIRST, true);
    }

    public void saveFirst(boolean first) {
        // apply() changes the in-memory value at once and writes to disk in the background, so an
        // immediate read already sees it.
        prefs().edit().putBoolean(KEY_FIRST, first).apply();
    }

    /**
     * Whether the user agreed to the service agreement and privacy policy.
     */
    public boolean getAgreeState() {
        return prefs().getBoolean(KEY_AGREE, false);
    }

    public void saveAgreeState(boolean agree) {
        prefs().edit().putBoolean(KEY_AGREE, agree).apply();
    }

    /**
     * The push registration token of this device; empty until push registered.
     */
    public String getDeviceToken() {
        return prefs().getString(KEY_DEVICE_TOKEN, "");
    }

    public void saveDeviceToken(String deviceToken) {
        prefs().edit().putString(KEY_DEVICE_TOKEN, deviceToken).apply();
    }

    public boolean isDebug() {
        return prefs().getBoolean(KEY_DEBUG, false);
    }

    public void saveDebug(boolean debug) {
        prefs().edit().putBoolean(KEY_DEBUG, debug).apply();
    }
}
