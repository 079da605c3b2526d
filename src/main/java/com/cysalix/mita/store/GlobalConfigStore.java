/*
 * A lazily created singleton that loads a string-to-string map from a raw JSON resource in init
 * and serves it through getGlobalConfig and getServiceQRUrl. Both return null until init has
 * succeeded, and an I/O failure only prints the stack trace.
 */
package com.cysalix.mita.store;

import com.cysalix.mita.MainApplication;
import com.cysalix.mita.R;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class GlobalConfigStore {

    public static final int PAGE_SIZE = 10;

    private GlobalConfigStore(){}

    private Map<String,String> globalConfig;
    /**
     * The holder class delays creating the instance until getInstance is first called, and class
     * initialization makes that creation happen once even with concurrent callers.
     */
    private static class GlobalConfigStoreHolder {
        private static final GlobalConfigStore INSTANCE = new GlobalConfigStore();

    }
    public static GlobalConfigStore getInstance() {
        return GlobalConfigStoreHolder.INSTANCE;
    }

    /**
     * 获取全局配置
     */
    public Map<String, String> getGlobalConfig() {
        return globalConfig;
    }

    /**
     * Reads the config shipped with the app (res/raw/global_config.json, a flat JSON object).
     */
    public  void init() {
        try (Reader reader = new InputStreamReader(MainApplication.getContext().getResources()
                .openRawResource(R.raw.global_config), StandardCharsets.UTF_8)) {
            globalConfig = GsonStore.get().getDefault().fromJson(reader, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 客服二维码连接
     */
    public String getServiceQRUrl() {
        // Covers the case where init has not run or has failed.
        if (globalConfig == null) {
            return null;
        }
        return globalConfig.get("csQrUrl");
    }


}
