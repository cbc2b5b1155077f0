package com.torvifen.base.network.api;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit client for the licensing server. Replies are plain strings (scalars converter) and the
 * calls return RxJava2 types.
 */
public class ApiClient {

    /**
     * System property that replaces the licensing server base URL, scheme included, e.g.
     * "http://127.0.0.1:8080/". It is read on every getClient and getBaseUrl call.
     */
    public static final String LICENSING_URL_PROPERTY = "pumpscanner.licensing.url";

    private static final String LICENSING_URL = "https://licensing.example/";

    private static Retrofit retrofit;

    private ApiClient() {}

    /**
     * The context is not used. Activities call this from field initialisers, before they have a
     * base context. The client is reused as long as the base URL stays the same.
     */
    public static synchronized Retrofit getClient(Context context) {
        String baseUrl = getBaseUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * The licensing server base URL, always ending in "/" as Retrofit requires.
     */
    public static String getBaseUrl() {
        String baseUrl = System.getProperty(LICENSING_URL_PROPERTY, LICENSING_URL);
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }
}
