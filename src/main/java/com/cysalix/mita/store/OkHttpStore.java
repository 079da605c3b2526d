/*
 * Lazily builds and caches three OkHttp clients, each with 15-second read, write and whole-call
 * timeouts. The default client serves Retrofit's API calls and carries interceptors. The image
 * client, used by Fresco, and the common client have no interceptors.
 */
package com.cysalix.mita.store;

import android.util.Log;

import com.cysalix.mita.api.intercept.HttpRequestIntercept;
import com.cysalix.mita.api.intercept.TokenExpireIntercept;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpStore {

    private static OkHttpClient DEFAULT;
    private static OkHttpClient IMAGE_CLIENT;
    private static OkHttpClient COMMON_CLIENT;

    /**
     * Of the three getters, only this one is synchronized, so concurrent first calls build a
     * single default client.
     */
    public static synchronized OkHttpClient getDefault() {
        if (DEFAULT == null) {
            // Interceptors run in the order they are added, so HttpRequestIntercept sees each
            // request before TokenExpireIntercept.
            DEFAULT = new OkHttpClient.Builder()
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(new HttpRequestIntercept())
                    .addInterceptor(new TokenExpireIntercept())
                    .callTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15,TimeUnit.SECONDS)
                    .build();
        }
        return DEFAULT;
    }

    private static void logHttp(String info) {
        Log.v("http_log", info);
    }

    public static OkHttpClient getImageClint() {
        if (IMAGE_CLIENT == null) {
            IMAGE_CLIENT = new OkHttpClient.Builder()
                    .readTimeout(15, TimeUnit.SECONDS)
                    .callTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15,TimeUnit.SECONDS)
                    .build();
        }
        return IMAGE_CLIENT;
    }
    public static OkHttpClient getCommonClient() {
        if (COMMON_CLIENT == null) {
            COMMON_CLIENT = new OkHttpClient.Builder()
                    .readTimeout(15, TimeUnit.SECONDS)
                    .callTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15,TimeUnit.SECONDS)
                    .build();
        }
        return COMMON_CLIENT;
    }
}
