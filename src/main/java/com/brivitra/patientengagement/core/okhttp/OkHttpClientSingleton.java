package com.brivitra.patientengagement.core.okhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one HTTP client of the library, so that connections and cookies are shared.
 */
public final class OkHttpClientSingleton {

    private static OkHttpClient sClient;

    private OkHttpClientSingleton() {
    }

    public static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }
}
