/*
 * Sets up the application once per process: a static block installs the default pull-to-refresh
 * header before any refresh layout exists, and onCreate keeps the application context and then
 * initialises the database, image, routing, request-parameter, global-config and analytics helpers
 * in a fixed order.
 */
package com.cysalix.mita;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysalix.mita.api.provider.CommonParamsProvider;
import com.cysalix.mita.store.DbStore;
import com.cysalix.mita.store.FrescoStore;
import com.cysalix.mita.store.GlobalConfigStore;
import com.cysalix.mita.util.UmengUtils;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class MainApplication extends Application {

    /**
     * Set only in onCreate, so getContext returns null before the application has been created.
     */
    private static Context context;

    static {
        // The pull-to-refresh lists declare no header of their own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((ctx, layout) -> new ClassicsHeader(ctx));
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls below, so getContext already returns this application
        // while they run.
        context = this;
        DbStore.init(this);
        FrescoStore.init(this, getCacheDir());
        // Routing is started here, before any screen builds a path such as "/other/h5" or
        // "/main/home".
        ARouter.init(this);
        CommonParamsProvider.init(this);
        GlobalConfigStore.getInstance().init();
        // Only preInit is called here; whatever completes the analytics setup is done elsewhere.
        UmengUtils.getInstance().preInit(this);
    }
}
