/*
 * A lazily created singleton holding one Gson with default settings, shared by callers such as
 * GlobalConfigStore so they need not build their own.
 */
package com.cysalix.mita.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonStore {

    private final Gson defaultGson = new GsonBuilder().create();

    private static class GsonStoreHolder {
        private static final GsonStore INSTANCE = new GsonStore();
    }

    private GsonStore() {
    }

    public static GsonStore get() {
        return GsonStore.GsonStoreHolder.INSTANCE;
    }

    public Gson getDefault() {
        return defaultGson;
    }
}
