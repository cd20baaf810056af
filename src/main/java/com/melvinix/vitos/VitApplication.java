/*
 * Sets up process-wide state when the application starts: onCreate stores the context in a static
 * field, then initializes L, the AppHttp singleton, MMKV and Bugly crash reporting, and finally
 * registers a callback for Wi-Fi or Ethernet networks. The other static fields hold a base URL and
 * two language-change flags, which other code reads and writes through the static accessors.
 */
package com.melvinix.vitos;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.melvinix.vitos.http.AppHttp;
import com.melvinix.vitos.http.VitNetworkCallback;
import com.melvinix.vitos.tools.L;

public class VitApplication extends Application {
    /**
     * Null until setBaseUrl is called; the setter stores any value, null included, without checks.
     */
    private static String BASE_URL = null;
    private static Context appContext = null;
    /**
     * Both public fields are assigned in registerNetworkCallback, so they stay null until onCreate
     * has run.
     */
    public static ConnectivityManager connectivityManager;
    private static boolean isLanguageChange;
    private static boolean isLanguageChange2;
    public static VitNetworkCallback networkCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the other initializers run, so getAppContext returns non-null from here
        // on.
        VitApplication.setAppContext(this);
        L.init(true);
        AppHttp.getInstance().init(this);
        MMKV.initialize(this);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        this.registerNetworkCallback();
    }

    private void registerNetworkCallback() {
        networkCallback = new VitNetworkCallback();
        connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A request with several transport types matches a network that has any of them, so the
        // callback fires for Wi-Fi or Ethernet.
        NetworkRequest networkRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET).build();
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static void setBaseUrl(String baseUrl) {
        BASE_URL = baseUrl;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static boolean isIsLanguageChange() {
        return isLanguageChange;
    }

    public static void setIsLanguageChange(boolean isLanguageChange) {
        VitApplication.isLanguageChange = isLanguageChange;
    }

    public static boolean isIsLanguageChange2() {
        return isLanguageChange2;
    }

    public static void setIsLanguageChange2(boolean isLanguageChange2) {
        VitApplication.isLanguageChange2 = isLanguageChange2;
    }
}
