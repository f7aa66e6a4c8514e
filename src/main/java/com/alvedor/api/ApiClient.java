/*
 * Keeps one Retrofit instance and creates service proxies from it. The instance is rebuilt only
 * when the "api.base_url" property differs from its URL. Callbacks are posted to the main looper
 * so they can touch views.
 */
package com.alvedor.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the shop API services. The base URL is the system property "api.base_url", by default
 * a server on this machine.
 */
public class ApiClient {
    private static Retrofit retrofit;

    public static <T> T create(Class<T> service) {
        String baseUrl = System.getProperty("api.base_url", "http://127.0.0.1:8080/");
        // Retrofit rejects a base URL whose path does not end in "/".
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit.create(service);
    }
}
