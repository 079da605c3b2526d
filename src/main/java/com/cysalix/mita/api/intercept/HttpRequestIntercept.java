/*
 * OkHttp interceptor that copies each outgoing request's headers and adds the auth token, client
 * type, bundle id, app version, device id and User-Agent before passing the request on.
 */
package com.cysalix.mita.api.intercept;

import android.provider.Settings;
import android.text.TextUtils;

import com.cysalix.mita.MainApplication;
import com.cysalix.mita.business.login.AccountManager;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求拦截器 用于添加请求头等信息
 */
public class HttpRequestIntercept implements Interceptor {

    /**
     * Cached device id, reused by later requests once set.
     */
    String androidId;
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalReq = chain.request();
        Headers.Builder headersBuilder = originalReq.headers().newBuilder();

        String token = AccountManager.getInstance().getToken();
        if (token != null) {
            headersBuilder.add("x-auth-token", token);
        } else {
            // With no login token the header is still sent, carrying "0".
            headersBuilder.add("x-auth-token", "0");
        }

        headersBuilder.add("x-client-type", "3");

        headersBuilder.add("x-bundle-id", "com.cysalix.mita");

        headersBuilder.add("x-app-version", "100");

        // The system settings are only read while the cache is empty.
        if(TextUtils.isEmpty(androidId)){
            androidId = Settings.System.getString(MainApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if(TextUtils.isEmpty(androidId)){
            // Fallback when the settings return nothing: a random id kept in the field, so later
            // requests send the same one.
            androidId = "android"+ UUID.randomUUID();
            headersBuilder.add("x-client-device-id", androidId);
        }else {
            headersBuilder.add("x-client-device-id", androidId);
        }

        // The runtime's default agent string; add appends, so any existing User-Agent header stays
        // alongside it.
        headersBuilder.add("User-Agent",System.getProperty("http.agent"));

        // Rebuilds the request with the new headers, keeping its method and body.
        return chain.proceed(originalReq.newBuilder().headers(headersBuilder.build())
                .method(originalReq.method(), originalReq.body()).build());
    }

}
