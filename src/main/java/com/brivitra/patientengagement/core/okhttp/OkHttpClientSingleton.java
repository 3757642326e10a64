package com.brivitra.patientengagement.core.okhttp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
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
                    .cookieJar(new SessionCookieJar())
                    .build();
        }
        return sClient;
    }

    /** Keeps the cookies that servers set for as long as the app runs, and sends each back where it matches. */
    private static final class SessionCookieJar implements CookieJar {
        private final List<Cookie> mCookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            for (Cookie cookie : cookies) {
                mCookies.removeIf(c -> c.name().equals(cookie.name()) && c.domain().equals(cookie.domain())
                        && c.path().equals(cookie.path()));
                mCookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> matching = new ArrayList<>();
            long now = System.currentTimeMillis();
            mCookies.removeIf(c -> c.expiresAt() < now);
            for (Cookie cookie : mCookies) {
                if (cookie.matches(url)) {
                    matching.add(cookie);
                }
            }
            return matching;
        }
    }
}
