/*
 * Stand-in for the social share SDK's result hand-off (not served by any registry): the share
 * stand-in (com.umeng.share.ShareClient) answers at once, so no activity result is waited for.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
