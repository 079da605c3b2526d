package com.cysalix.mita.store;

public class UrlStore {

    //FIXME 如果是测试环境，改为true
    public static final Boolean IsDebug = false;
    public static final String BASE_URL_PROD = "https://prod.app.example/api/";
    public static final String BASE_URL_TEST = "https://test.app.example/api/";
    public static final String BASE_URL_DEBUGNAME = "https://test.app.example/";
    /**
     * The system property mita.base.url points the app at another server (tests and the start
     * command use the stand-in server on this machine); otherwise IsDebug picks test or prod.
     */
    public static final String BASE_URL = System.getProperty("mita.base.url", IsDebug?BASE_URL_TEST:BASE_URL_PROD);
    public static final String SHARE_URL = (IsDebug ? BASE_URL_DEBUGNAME : "https://prod.app.example/") + "#/startapp";
    /**
     * Format string: %s takes the inviteUserId value.
     */
    public static final String QRCODE_URL = (IsDebug ? "https://test.app.example" : "https://prod.app.example") + "/#/login?inviteUserId=%s";

}
