/*
 * Exposes methods to page JavaScript through @JavascriptInterface; its one function finishes the
 * host activity, ignoring its argument, and does nothing when constructed with null.
 */
package com.cysalix.mita.business.h5;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class WebFunctionProvider {
    private final Activity mActivity;

    WebFunctionProvider(Activity activity) {
        mActivity = activity;
    }

    // 供js调用的函数

    /**
     * 关闭当前页面
     * 参数随便传
     *
     * @param arg 无意义
     */
    @JavascriptInterface
    public void closeWebView(Object arg) {
        if (mActivity != null) {
            mActivity.finish();
        }
    }
}
