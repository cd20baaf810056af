package com.melvinix.vitos.http;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melvinix.vitos.VitApplication;
import com.melvinix.vitos.http.converter.StringConverterFactory;
import com.melvinix.vitos.info.InfoDevices;
import com.melvinix.vitos.tools.L;
import com.melvinix.vitos.tools.ToolSave;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;

public class AppHttp {

    /**
     * Short-timeout client used by getRetrofit() and getRetrofit(String); setClient replaces it.
     */
    private OkHttpClient client;
    /**
     * One-minute client used by both getRetrofitLong overloads; setClient replaces it too.
     */
    private OkHttpClient clientLong;
    private static class HttpHolder {
        private static AppHttp holder = new AppHttp();
    }
    private AppHttp() {
        setClient(null);
    }

    public void setClient(Network network) {
        String manufacturer = "Android Phone";
        String version = "1.0";
        // The defaults stay in place if any step throws; the manufacturer and model are read
        // before the package lookup, so a failed lookup keeps the real hardware string but leaves
        // version as "1.0".
        try {
            manufacturer = Build.MANUFACTURER+ " " +Build.MODEL;
            String packageName = VitApplication.getAppContext().getPackageName();
            PackageManager packageManager = VitApplication.getAppContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
        } catch (Exception ignore) {}
        // Copied into final locals so the interceptor lambdas below can capture them.
        final String appVersion = version;
        final String hardware = manufacturer;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A null network, as in the constructor, leaves OkHttp's default socket factory; a failure
        // here is logged and the client is still built unbound.
        if (network != null) {
            try {
                builder.socketFactory(network.getSocketFactory());
            } catch (Exception e) {
                L.e("===HTTP===设置socketFactory失败", e);
            }
        }
        builder.readTimeout(10L, TimeUnit.SECONDS)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // header() replaces any existing value with the same name, and method() passes
                    // the original method and body through unchanged, so only these three headers
                    // differ.
                    Request request = chain.request();
                    Request newRequest = request.newBuilder()
                            .header("appversion", appVersion)
                            .header("os", "android")
                            .header("hardware", hardware)
                            .method(request.method(), request.body())
                            .build();
                    return chain.proceed(newRequest);
                });
        client = builder.build();

        // A fresh builder, so the long client takes none of the short client's settings; its
        // socket binding and headers are set up the same way again.
        builder = new OkHttpClient.Builder();
        if (network != null) {
            try {
                builder.socketFactory(network.getSocketFactory());
            } catch (Exception e) {
                L.e("===HTTP===设置socketFactory失败", e);
            }
        }
        builder.readTimeout(1L, TimeUnit.MINUTES)
                .connectTimeout(1L, TimeUnit.MINUTES)
                .writeTimeout(1L, TimeUnit.MINUTES)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    Request newRequest = request.newBuilder()
                            .header("appversion", appVersion)
                            .header("os", "android")
                            .header("hardware", hardware)
                            .method(request.method(), request.body())
                            .build();
                    return chain.proceed(newRequest);
                });
        clientLong = builder.build();
    }

    private Application context;
    /**
     * Stores the Application used by getRetrofit() for the saved-device lookup; until this is
     * called that lookup receives null.
     */
    public AppHttp init(Application context) {
        this.context = context;
        return this;
    }
    public static AppHttp getInstance() {
        return HttpHolder.holder;
    }
    public Context getContext() {
        return context;
    }

    /**
     * Bound to the main looper, so work posted through getDelivery() runs on the UI thread.
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());
    public Handler getDelivery() {
        return mDelivery;
    }

    public Retrofit getRetrofit() {
        String baseUrl = VitApplication.getBaseUrl();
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
    public Retrofit getRetrofitLong() {
        // Uses the no-argument ToolSave.getInfoDevice() for the fallback, unlike getRetrofit(),
        // which passes the stored context.
        return getRetrofitLong(VitApplication.getBaseUrl());
    }
    /**
     * An explicit baseUrl wins; a null or empty one falls back to the saved device IP, and null is
     * returned if none is saved.
     */
    public Retrofit getRetrofitLong(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            InfoDevices deviceInfo = ToolSave.getInfoDevice();
            if (deviceInfo == null) {
                return null;
            }
            baseUrl = "http://" + deviceInfo.getIp() + "/";
        }
        return new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(StringConverterFactory.create())
                .client(clientLong).build();
    }
    /**
     * Skips every lookup and never returns null; Retrofit's baseUrl throws
     * IllegalArgumentException if the resulting URL cannot be parsed.
     */
    public Retrofit getRetrofit(String ip) {
        String baseUrl = "http://" + ip + "/";
        return new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(StringConverterFactory.create())
                .client(client).build();
    }
    public static final String HTTP_RECEIVER_ACTION = "thunder_vitos_android_http_receiver_action";
    public static final String HTTP_ERROR_CODE = "thunder_vitos_android_http_error_code";
    public static final String HTTP_ERROR_MESSAGE = "thunder_vitos_android_http_error_message";
}
