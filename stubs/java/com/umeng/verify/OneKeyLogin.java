/*
 * Stand-in for the carrier's one-key sign-in SDK (not served by any registry): it reads this
 * device's own line number and gives back a sign-in token for it, "operator-<number>", which the
 * stand-in server's login/operator exchanges for that number. No carrier is asked.
 */
package com.umeng.verify;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class OneKeyLogin {

    public interface TokenCallback {
        void onToken(String token);

        void onFailed(String msg);
    }

    public static void getLoginToken(Context context, TokenCallback callback) {
        String number = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            number = manager.getLine1Number();
        } catch (SecurityException e) {
            // no permission to read the phone state: no number
        }
        if (TextUtils.isEmpty(number)) {
            callback.onFailed("无法获取本机号码");
        } else {
            callback.onToken("operator-" + number);
        }
    }
}
