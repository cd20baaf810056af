/*
 * Declares the Retrofit endpoints, relative to the base URL. Most are GETs on cgi/app.cgi with the
 * whole query taken from a map; the others take a caller-supplied encoded path for GET or POST.
 */
package com.melvinix.vitos.http;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface AppInterface {
    @GET("cgi/app.cgi")
    Call<String> getInfo(@QueryMap Map<String, String> map);
    @GET("{param}")
    Call<String> getStreamInfo(@Path(encoded = true, value = "param") String param); //stream
    @POST("{param}")
    Call<String> postInfo(@Path(encoded = true, value = "param") String param, @Body RequestBody requestBody); //post 通过Body
    @POST("{param}")
    Call<String> postInfo(@Path(encoded = true, value = "param") String param, @QueryMap Map<String, String> parms); //post 通过Url参数

    //返回原始响应体
    @GET("cgi/app.cgi")
    Call<ResponseBody> getDevice(@QueryMap Map<String, String> map);

    @GET("cgi/app.cgi")
    Call<String> getString(@QueryMap Map<String, String> map);
}
