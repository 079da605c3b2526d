/*
 * Stand-in for the social share SDK (WeChat, QQ and Weibo; not served by any registry): it takes
 * the share, keeps the last one for whoever looks, and lets the app go on. Nothing is sent.
 */
package com.umeng.share;

import android.app.Activity;

public class ShareClient {

    public static final String WECHAT = "wechat";
    public static final String QQ = "qq";
    public static final String SINA = "sina";

    /**
     * The last share: platform and what was shared (a url String or a Bitmap).
     */
    public static String lastPlatform;
    public static Object lastContent;

    public static void share(Activity activity, String platform, Object content) {
        lastPlatform = platform;
        lastContent = content;
    }
}
