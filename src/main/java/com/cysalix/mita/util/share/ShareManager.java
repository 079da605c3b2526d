package com.cysalix.mita.util.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.share.ShareClient;

/**
 * Shares a link or an image to WeChat, QQ or Weibo through the social SDK.
 */
public class ShareManager {

    /**
     * The platforms' app keys would be registered here; the share SDK stand-in needs none.
     */
    public void init() {
    }

    public void shareWebWx(Activity activity, String url) {
        share(activity, ShareClient.WECHAT, url);
    }

    public void shareWebQQ(Activity activity, String url) {
        share(activity, ShareClient.QQ, url);
    }

    public void shareWebSina(Activity activity, String url) {
        share(activity, ShareClient.SINA, url);
    }

    public void shareWx(Activity activity, Bitmap bitmap) {
        share(activity, ShareClient.WECHAT, bitmap);
    }

    public void shareQQ(Activity activity, Bitmap bitmap) {
        share(activity, ShareClient.QQ, bitmap);
    }

    public void shareSina(Activity activity, Bitmap bitmap) {
        share(activity, ShareClient.SINA, bitmap);
    }

    private void share(Activity activity, String platform, Object content) {
        ShareClient.share(activity, platform, content);
    }
}
