/*
 * Keeps one process-wide instance that starts the Umeng SDK, push, one-tap login and sharing once
 * the stored agreement state allows it, then sends login and share requests to the managers it
 * created. preInit turns on SDK logging and push pre-initialisation, then tries init. init does
 * nothing until agreement is stored, and nothing after its first successful pass. Before that
 * pass, startLogin and both share overloads return without doing anything because isInit is still
 * false.
 */
package com.cysalix.mita.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.cysalix.mita.business.login.vm.LoginViewModel;
import com.cysalix.mita.util.push.PushHelper;
import com.cysalix.mita.util.share.ShareManager;
import com.cysalix.mita.util.verify.VerifyManager;

/**
 * 友盟工具类
 */
public class UmengUtils {

    /**
     * Set once init gets past the agreement check and never reset; login and share calls check it
     * before touching the managers.
     */
    private boolean isInit = false;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation makes sure exactly one is created even with concurrent callers.
     */
    private static class UmengUtilsHolder {
        static final UmengUtils instance = new UmengUtils();
    }

    public static UmengUtils getInstance() {
        return UmengUtilsHolder.instance;
    }

    VerifyManager verifyManager;
    ShareManager shareManager;

    /**
     * 预初始化
     */
    public void preInit(Context context) {
        UMConfigure.setLogEnabled(true);
        PushHelper.preInit(context);
        init(context);
    }

    /**
     * 初始化友盟、推送、一键登录和分享
     */
    public void init(Context context) {
        if (!MMkvUtils.getInstants().getAgreeState() || isInit) {
            return;
        }
        // Set before the SDK calls, so any later init, including one from preInit, returns at the
        // guard above.
        isInit = true;
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "",
                UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_MESSAGE_SECRET");
        initUmengPushSDK(context);
        if (verifyManager == null) {
            verifyManager = new VerifyManager();
        }
        if (shareManager == null) {
            shareManager = new ShareManager();
        }
        verifyManager.init(context);
        shareManager.init();
    }

    /**
     * 初始化友盟推送sdk
     */
    private void initUmengPushSDK(Context context) {
        // In the main process, push registration runs on a new thread so init returns without
        // waiting for it; in other processes it runs on the caller's thread.
        if (UMUtils.isMainProgress(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PushHelper.init(context);
                }
            }).start();
        } else {
            PushHelper.init(context);
        }
    }

    /**
     * 尝试进行一键登录
     */
    public void startLogin(Activity context, LoginViewModel loginViewModel) {
        if (verifyManager != null && isInit) {
            // The verify manager is initialised again with the Activity itself, in addition to the
            // Context it got during init, before the login flow is entered.
            verifyManager.init(context);
            verifyManager.enterLogin(context, loginViewModel);
        }
    }

    //分享，0微信，1QQ，其他微博
    public void share(Activity activity, String url, int type) {
        // Nothing is shared before init has run; the type codes are the same as in the Bitmap
        // overload below.
        if (shareManager != null && isInit) {
            if (type == 0) {
                shareManager.shareWebWx(activity, url);
            } else if (type == 1) {
                shareManager.shareWebQQ(activity, url);
            } else {
                shareManager.shareWebSina(activity, url);
            }
        }
    }


    //分享，0微信，1QQ，其他微博
    public void share(Activity activity, Bitmap bitmap, int type) {
        if (shareManager != null && isInit) {
            if (type == 0) {
                shareManager.shareWx(activity, bitmap);
            } else if (type == 1) {
                shareManager.shareQQ(activity, bitmap);
            } else {
                shareManager.shareSina(activity, bitmap);
            }
        }
    }
}
