/*
 * Keeps a single 30-second OkHttp client and builds Retrofit instances over it, resolving the base
 * URL the same way AppHttp does: the application base URL first, then the saved device IP,
 * otherwise null. Its client adds no request headers and is never rebound to a Network, so its
 * requests use the process default route. It is a holder-based singleton; init stores the
 * Application that the device-info fallback receives.
 */
package com.melvinix.vitos.http;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melvinix.vitos.VitApplication;
import com.melvinix.vitos.http.converter.StringConverterFactory;
import com.melvinix.vitos.info.InfoDevices;
import com.melvinix.vitos.tools.ToolSave;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class AppHttpLong {
    /**
     * Final and built once in the constructor, so network changes do not rebuild it.
     */
    private final OkHttpClient client;

    private static class HttpHolder {
        private static AppHttpLong holder = new AppHttpLong();
    }
    private AppHttpLong() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 30-second timeouts sit between AppHttp's 10 seconds and one minute; with no interceptor,
        // requests carry no appversion, os or hardware headers.
        builder.readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS);
        client = builder.build();
    }

    private Application context;
    public AppHttpLong init(Application context) {
        this.context = context;
        return this;
    }
    public static AppHttpLong getInstance() {
        return AppHttpLong.HttpHolder.holder;
    }
    public Context getContext() {
        return context;
    }

    private Handler mDelivery = new Handler(Looper.getMainLooper());
    public Handler getDelivery() {
        return mDelivery;
    }

    public Retrofit getRetrofit() {
        String baseUrl = VitApplication.getBaseUrl();
        // Null and "" both fall back; with no saved device info the caller gets null instead of a
        // Retrofit.
        if (TextUtils.isEmpty(baseUrl)) {
            InfoDevices deviceInfo = ToolSave.getInfoDevice(context);
            if (deviceInfo == null) {
                return null;
            }
            baseUrl = "http://" + deviceInfo.getIp() + "/";
        }
        return new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(StringConverterFactory.create())
                .client(client).build();
    }
}
