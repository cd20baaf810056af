/*
 * Provides static request helpers. Each one calls the callback's onStart, takes a Retrofit from
 * AppHttp with the short or long client, builds an AppMap query or a path, and enqueues the call
 * asynchronously with a handler class (AppBaseColver, ColverFirmware, ColverSdb or AppColver2)
 * that receives the result. The Call is returned, or null when no base URL could be resolved. In
 * that case an AppBaseColver is constructed with the callback and code 2015 and nothing is sent.
 * postInfo is the exception: it does not call onStart and reports the missing base URL through
 * AppColver2.retrofitError().
 */
package com.melvinix.vitos.http;

import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.http.callback.AppCallback2;
import com.melvinix.vitos.http.colver.AppBaseColver;
import com.melvinix.vitos.http.colver.AppColver2;
import com.melvinix.vitos.http.colver.ColverFirmware;
import com.melvinix.vitos.http.colver.ColverSdb;
import com.melvinix.vitos.json.JsonBase;
import com.melvinix.vitos.json.JsonFirmware;
import com.melvinix.vitos.json.JsonSdbAndDeviceName;
import com.melvinix.vitos.tools.L;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;

public class Http {
    /**
     * Wraps one key/value pair in an AppMap, so the preset app_v and app_os go with it, and sends
     * it with retry true.
     */
    public static <T extends JsonBase> Call<String> getInfo(String key, String value, AppCallback<T> callback) {
        AppMap map = new AppMap();
        map.put(key, value);
        return getInfo(map, callback);
    }

    public static <T extends JsonBase> Call<String> getInfo(AppMap map, AppCallback<T> callback) {
        return getInfo(map, true, callback);
    }
    /**
     * @param retry 传给AppBaseColver的结果处理标志
     * @param callback 网络回调
     * */
    public static <T extends JsonBase> Call<String> getInfo(AppMap map, boolean retry, AppCallback<T> callback) {
        // onStart runs before the base URL is resolved, so the 2015 path also sees onStart first.
        callback.onStart();
        Retrofit retrofit = AppHttp.getInstance().getRetrofit();
        if (retrofit == null) {
            // Only the constructor runs here; the object is never enqueued because no call exists.
            new AppBaseColver(callback, 2015);
            return null;
        }
        Call<String> call = retrofit.create(AppInterface.class).getInfo(map);
        // retry is passed to AppBaseColver to choose how the result is handled. The callback
        // runs when the enqueued call completes.
        call.enqueue(new AppBaseColver(callback, retry));
        return call;
    }


    public static Call<String> getFirmware(int versions, AppCallback<JsonFirmware> callback) {
        callback.onStart();
        // Uses the long client, giving the firmware query up to one minute per timeout.
        Retrofit retrofit = AppHttp.getInstance().getRetrofitLong();
        if (retrofit == null) {
            new AppBaseColver(callback, 2015);
            return null;
        }
        AppMap map = new AppMap();
        map.put("versions", String.valueOf(versions));
        Call<String> call = retrofit.create(AppInterface.class).getInfo(map);
        call.enqueue(new ColverFirmware(callback));
        return call;
    }


    /** 获取sdb数据
     * @param isDevice 为false时同时请求device_name
     * */
    public static Call<String> getSata(boolean isDevice, AppCallback<JsonSdbAndDeviceName> callback) {
        callback.onStart();
        Retrofit retrofit = AppHttp.getInstance().getRetrofit();
        if (retrofit == null) {
            new AppBaseColver(callback, 2015);
            return null;
        }

        AppMap map = new AppMap();
        // With isDevice false the query is app_v=2, app_os=android, device=device_name and
        // sata=sdb, so one request asks for both values; with true the device entry is left out.
        if (!isDevice) {
            map.put("device", "device_name");
        }
        map.put("sata", "sdb");
        Call<String> call = retrofit.create(AppInterface.class).getInfo(map);
        call.enqueue(new ColverSdb(callback));
        return call;
    }




    //LONG
    public static <T extends JsonBase> Call<String> getInfoLong(String key, String value, AppCallback<T> callback) {
        AppMap map = new AppMap();
        map.put(key, value);
        return getInfoLong(map, callback);
    }
    /**
     * Same flow as getInfo, but on the long client and with the AppBaseColver constructor that
     * takes no retry flag.
     */
    public static <T extends JsonBase> Call<String> getInfoLong(AppMap map, AppCallback<T> callback) {
        callback.onStart();
        Retrofit retrofit = AppHttp.getInstance().getRetrofitLong();
        if (retrofit == null) {
            new AppBaseColver(callback, 2015);
            return null;
        }
        Call<String> call = retrofit.create(AppInterface.class).getInfo(map);
        call.enqueue(new AppBaseColver(callback));
        return call;
    }
    /**
     * Sends url as an already-encoded path under the base URL with a GET, rather than querying
     * cgi/app.cgi.
     */
    public static <T extends JsonBase> Call<String> getInfoLong(String url, AppCallback<T> callback) {
        callback.onStart();
        Retrofit retrofit = AppHttp.getInstance().getRetrofitLong();
        if (retrofit == null) {
            new AppBaseColver(callback, 2015);
            return null;
        }
        Call<String> call = retrofit.create(AppInterface.class).getStreamInfo(url);
        call.enqueue(new AppBaseColver(callback));
        return call;
    }
    //post
    public static <T extends JsonBase> Call<String> postInfo(String baseUrl, String url, String params, AppCallback2<T> callback2) {
        // Built before the Retrofit lookup, so the same handler can report a missing base URL
        // through retrofitError().
        AppColver2 colver = new AppColver2<T>(callback2);
        // A null or empty baseUrl falls back to the saved device IP inside getRetrofitLong.
        Retrofit retrofit = AppHttp.getInstance().getRetrofitLong(baseUrl);
        if (retrofit == null) {
            colver.retrofitError();
            return null;
        }
        // 创建RequestBody，设置请求体格式
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"),
                params
        );
        Call<String> call = retrofit.create(AppInterface.class).postInfo(url, requestBody);
        call.enqueue(colver);
        // Logged after enqueue, and it prints the baseUrl argument, not the fallback address
        // actually used.
        L.d("=HTTP=请求post \n" + baseUrl + url + "\n" + params);
        return call;
    }

    //使用新的IP进行测试
    public static <T extends JsonBase> Call<String> toTestNewIp(String ip, AppCallback<T> callback) {
        callback.onStart();
        // Sends to the given IP directly instead of the configured base URL, asking
        // network_manage=is_succeed on the short client.
        Retrofit retrofit = AppHttp.getInstance().getRetrofit(ip);
        if (retrofit == null) {
            new AppBaseColver(callback, 2015);
            return null;
        }
        AppMap map = new AppMap();
        map.put("network_manage", "is_succeed");
        Call<String> call = retrofit.create(AppInterface.class).getInfo(map);
        call.enqueue(new AppBaseColver(callback));
        return call;
    }
}
