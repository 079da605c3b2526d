/*
 * Stand-in for the push SDK (not served by any registry): registration hands back a device token
 * made on this device and kept for the process; no message is ever pushed.
 */
package com.umeng.push;

import android.content.Context;

import java.util.UUID;

public class PushClient {

    public interface RegisterCallback {
        void onSuccess(String deviceToken);
    }

    private static String deviceToken;

    public static synchronized void register(Context context, RegisterCallback callback) {
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(deviceToken);
    }
}
