package com.cysalix.mita.store;

import java.util.Map;

public class GlobalConfigStore {

    public static final int PAGE_SIZE = 10;

    private GlobalConfigStore(){}

    private Map<String,String> globalConfig;
    /**
     * The holder class makes a lazy, thread-safe singleton, created on the first getInstance()
     * call.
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

    public  void init() {
    }

    /**
     * 客服二维码连接
     */
    public String getServiceQRUrl() {
        // Returns null while the config map is unset, and also when the csQrUrl key is absent.
        if (globalConfig == null) {
            return null;
        }
        return globalConfig.get("csQrUrl");
    }


}
