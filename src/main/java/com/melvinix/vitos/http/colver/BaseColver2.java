/*
 * Retrofit callback that drives an AppBaseCallback2 through start, result and finish. The
 * constructor fires onStart. An HTTP 200 or 207 body goes to a worker thread, where the subclass's
 * analysisData parses it and the outcome is posted to the main looper. Other statuses and
 * transport failures are mapped to error or disconnect codes on the calling thread. Retries
 * re-enqueue a clone with this same object, so retryCount carries over and finish is delivered
 * once, after the last attempt.
 */
package com.melvinix.vitos.http.colver;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melvinix.vitos.http.callback.AppBaseCallback2;
import com.melvinix.vitos.json.JsonBase;
import com.melvinix.vitos.tools.L;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import okhttp3.HttpUrl;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseColver2<T extends JsonBase> implements Callback<String> {
    protected final AppBaseCallback2<T> callback;
    /**
     * Read by subclasses in analysisData to deserialize the body. It is taken from
     * callback.getType() once, at construction.
     */
    public Type type;
    private int retryCount = 0;

    public BaseColver2(AppBaseCallback2<T> callback) {
        this(callback, true);
    }

    public BaseColver2(AppBaseCallback2<T> callback, boolean retry) {
        this.callback = callback;
        type = callback.getType();
        if (!retry) {
            retryCount = 99;
        }
        // onStart fires as soon as the object is built, before any request is enqueued with it.
        callback.onStart();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void retrofitError() {
        callback.onError(2015, "Device information cannot be found");
        callback.onFinish();
    }

    @Override
    public void onResponse(Call<String> call, final Response<String> response) {
        int code = response.code();
        if (200 == code || 207 == code) {
            // Parse the body off the calling thread; results are posted back to the main thread
            new Thread(() -> {
                String strBody = response.body();
                L.d("=HTTP=接收 " + strBody);
                try {
                    // An empty or null body is reported as 2019 without calling analysisData;
                    // finish still follows from the finally block.
                    if (TextUtils.isEmpty(strBody)) {
                        onError(2019, "The data is empty");
                    } else {
                        analysisData(strBody);
                    }
                } catch (Throwable throwable) {
                    onError(2018, "Data parsing failure");
                    try {
                        L.e(call.request().url() + "\n" + " =H=网络数据解析错误=H= " + "\n" + strBody + "\n", throwable);
                    } catch (Exception e) {
                    }
                } finally {
                    onFinish();
                }
            }).start();
        } else {
            // host stays null if reading the request URL throws, and is then passed as null to
            // onDisconnect.
            String host = null;
            try {
                HttpUrl url = call.request().url();
                host = url.host();
                L.e(url + "\n" + "__httpCode__" + code + "__retryCount__" + retryCount + "\n" + "__message__" + "\n" + response.message() + "\n__body__\n" + response.body());
            } catch (Exception e) {
                L.e("__retryCount__" + retryCount, e);
            }
            // Only 404 and 503 are retried, up to four times; the fifth such failure becomes a
            // disconnect carrying the host. Any other status, such as 500, is reported once
            // through onError with the response message. These paths call the listener directly on
            // Retrofit's callback thread rather than posting to the main looper.
            if ((404 == code || 503 == code)) {
                if (retryCount < 4) {
                    retryCount++;
                    Call<String> clone = call.clone();
                    clone.enqueue(this);
                } else {
                    toDisconnect(code, "The HTTP return value is " + code, host);
                    toFinish();
                }
            } else {
                toError(code, response.message());
                toFinish();
            }
        }
    }

    /**
     * Runs on the worker thread. AppColver2 delivers its results through onSuccess and onError,
     * which post to the main thread. Any Throwable thrown here becomes error 2018.
     */
    abstract public void analysisData(String body) throws JSONException;

    @Override
    public void onFailure(Call<String> call, Throwable error) {
        String host = null;
        try {
            HttpUrl url = call.request().url();
            host = url.host();
            L.e(url + "\n" + "=HTTP=" + "__isCanceled__" + call.isCanceled() + "__retryCount__" + retryCount + "__onFailure__ ", error);
        } catch (Exception e) {
            L.e("__retryCount__" + retryCount + "__onFailure__ ", error);
        }
        // A canceled call gets only onCancel and then finish, whatever the exception type.
        if (call.isCanceled()) {
            callback.onCancel();
        } else if (error instanceof ConnectException || error instanceof SocketTimeoutException) {
            if (retryCount < 4) {
                retryCount++;
                Call<String> clone = call.clone();
                clone.enqueue(this);
                // Returning skips the shared toFinish below, so a retried failure does not finish
                // the listener early.
                return;
            } else {
                // Both causes share code 2016 and differ only in the message.
                if (error instanceof ConnectException) {
                    toDisconnect(2016, "ConnectException", host);
                } else {
                    toDisconnect(2016, "SocketTimeoutException", host);
                }
            }
        } else if (error instanceof NoRouteToHostException) {
            toError(2012, "NoRouteToHostException");
        } else if (error instanceof UnknownHostException) {
            toError(2011, "UnknownHostException");
        } else if (error instanceof SocketException) {
            toError(2010, "SocketException");
        } else if (error instanceof UnknownServiceException) {
            toError(2009, "UnknownServiceException");
        } else {
            toError(2017, error.getMessage());
        }
        toFinish();
    }

    public void toError(int errorNo, String strMsg) {
        L.d(errorNo + "=HTTP= 接收 Error " + strMsg);
        callback.onError(errorNo, strMsg);
    }

    void toFinish() {
        callback.onFinish();
    }

    public void toDisconnect(int errorNo, String strMsg, String host) {
        callback.onDisconnect(errorNo, strMsg, host);
    }

    void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void onSuccess(T data) {
        runOnUiThread(() -> callback.onSuccess(data));
    }

    void onFinish() {
        runOnUiThread(this::toFinish);
    }

    public void onError(int errorNo, String strMsg) {
        runOnUiThread(() -> toError(errorNo, strMsg));
    }

    public void onDisconnect(int errorNo, String strMsg) {
        // The message is also passed as the host argument.
        runOnUiThread(() -> toDisconnect(errorNo, strMsg, strMsg));
    }

    public void onDisconnect(int errorNo, String strMsg, String host) {
        runOnUiThread(() -> toDisconnect(errorNo, strMsg, host));
    }
}
