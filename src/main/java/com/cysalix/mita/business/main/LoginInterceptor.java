/*
 * Routes each ARouter navigation by login state at priority 1: with a logged-in account every
 * route continues, otherwise five fixed paths are blocked and /login/phone is opened instead. The
 * context passed to init is kept for that redirect.
 */
package com.cysalix.mita.business.main;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysalix.mita.business.login.AccountManager;

@Interceptor(priority = 1)
public class LoginInterceptor implements IInterceptor {
    Context mContext;

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        if (AccountManager.getInstance().hasLogin()) {
            callback.onContinue(postcard);
        } else {
            String path = postcard.getPath();
            // Only these paths need a login; every other path continues even when logged out.
            switch (path) {
                case "/mine/personal":
                case "/mine/account":
                case "/order/list":
                case "/transfer/list":
                case "/invitation/invitefriend":
                    // The original navigation is stopped first, with no throwable, and the login
                    // route is opened in its place.
                    callback.onInterrupt(null);
                    ARouter.getInstance().build("/login/phone")
                            .navigation(mContext);
                    break;
                default:
                    callback.onContinue(postcard);
                    break;
            }
        }
    }

    @Override
    public void init(Context context) {
        mContext = context;
    }
}
