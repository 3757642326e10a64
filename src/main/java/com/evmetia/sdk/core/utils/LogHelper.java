/*
 * Sends a log text to a given URL as a form POST on a new background thread, tagging it with the
 * app's package name, version name, version code and a random report id, then writes the server's
 * reply, or a warning, to logcat.
 */
package com.evmetia.sdk.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.HandlerThread;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LogHelper {


    public static void remoteLog(final String postUrl, final Context context, final String logContent) {
        // HandlerThread is used only as a plain thread here: run is overridden, so no Looper is
        // prepared and the thread ends once the post is done.
        new HandlerThread("remoteLogThread") {
            @Override
            public void run() {
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                    // Each call gets a fresh random UUID as REPORT_ID, so two reports with equal
                    // content still differ.
                    FormBody requestBody = new FormBody.Builder().add("APP_PACKAGE_NAME", pInfo.packageName).add("APP_VERSION_NAME", pInfo.versionName).add("APP_VERSION_CODE", String.valueOf(pInfo.versionCode)).add("REPORT_ID", UUID.randomUUID().toString()).add("LOG_CONTENT", logContent).build();

                    Request request = new Request.Builder().url(postUrl).post(requestBody).build();
                    // A new client is built per call, with both connect and read limited to ten
                    // seconds.
                    OkHttpClient.Builder b = new OkHttpClient.Builder();
                    b.connectTimeout(10, TimeUnit.SECONDS);
                    b.readTimeout(10, TimeUnit.SECONDS);

                    OkHttpClient client;
                    client = b.build();

                    // execute blocks only this background thread, not the caller of remoteLog.
                    Response response = client.newCall(request).execute();
                    if (response != null && response.body() != null) {
                        Log.d("remoteLog", response.body().string());
                    } else {
                        Log.w("remoteLog", "NULL response");
                    }
                } catch (Exception e) {
                    // Any failure, such as an unknown package or a network error, is only printed;
                    // the caller is never told.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
