package com.cysalix.mita.util.push;

import android.content.Context;

import com.cysalix.mita.util.MMkvUtils;
import com.umeng.push.PushClient;

/**
 * Registers the device for push and keeps its token, which login sends as deviceToken.
 */
public class PushHelper {

    /**
     * Before consent only the stored token is kept; nothing registers yet.
     */
    public static void preInit(Context context) {
    }

    public static void init(Context context) {
        PushClient.register(context, deviceToken -> MMkvUtils.getInstants().saveDeviceToken(deviceToken));
    }
}
