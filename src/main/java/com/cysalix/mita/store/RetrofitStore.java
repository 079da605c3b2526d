/*
 * Builds one Retrofit instance on the first call to getDefault. It points at UrlStore.BASE_URL,
 * returns RxJava 2 types from API interfaces, parses JSON with Gson and sends requests through
 * OkHttpStore's default client.
 */
package com.cysalix.mita.store;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitStore {

    private static Retrofit DEFAULT;

    public static synchronized Retrofit getDefault() {
        if (DEFAULT == null) {
            DEFAULT = new Retrofit.Builder().baseUrl(UrlStore.BASE_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpStore.getDefault())
                    .build();
        }
        return DEFAULT;
    }
}
