/*
 * Supplies shared request values through a singleton that `init` creates and `get` returns. The
 * app version comes from `PackageUtils` using `MainApplication`'s context, and the token and user
 * id come from `AccountManager`. The OS value is always the fixed string "android", and `get`
 * returns null until `init` has run.
 */
package com.cysalix.mita.api.provider;

import android.app.Application;

import com.cysalix.mita.MainApplication;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.util.PackageUtils;

public class CommonParamsProvider {
    private static CommonParamsProvider INSTANCE;
    private static Application mAppContext;
    private CommonParamsProvider(Application application) {
        mAppContext = application;
    }

    /**
     * Must run before any `get()` call, because `get()` returns null until then; each further call
     * replaces the instance and the stored application.
     */
    public static void init(Application application) {
        INSTANCE = new CommonParamsProvider(application);
    }

    public static CommonParamsProvider get() {
        return INSTANCE;
    }

    public String getAppVersion() {
        return PackageUtils.getVersionName(MainApplication.getContext());
    }

    public String getToken() {
        return AccountManager.getInstance().getToken();
    }

    public String getUserId() {
        return AccountManager.getInstance().getUserId();
    }

    public String getOs() {
        return "android";
    }
}
