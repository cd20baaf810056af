/*
 * Retrofit callback that turns a String response into events for an AppCallback. It checks the
 * HTTP status, parses the body with Gson into the callback's reflected type, then calls onSuccess
 * or onError followed by onFinish. Transient failures re-enqueue a clone of the call with this
 * same object, so retryCount is shared across attempts and finish fires only when the last attempt
 * ends. Subclasses in this package override onResponse and onFailure but reuse retryCount,
 * toError, toSuccess and toFinish.
 */
package com.melvinix.vitos.http.colver;

import com.google.gson.Gson;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.json.JsonBase;
import com.melvinix.vitos.tools.L;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownServiceException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppBaseColver<T extends JsonBase> implements Callback<String> {
    private final AppCallback<T> callback;
    private final Type type;
    /**
     * Counts the retries taken so far. The checks against 4 allow four retries, which is five
     * attempts in all. It is package-private so subclasses here can read and bump it.
     */
    int retryCount = 0;

    public AppBaseColver(AppCallback<T> callback) {
        this.callback = callback;
        type = callback.getType();
    }

    public AppBaseColver(AppCallback<T> callback, boolean retry) {
        this.callback = callback;
        type = callback.getType();
        // Setting 99 makes every retryCount < 4 or < 1 check fail, so the first failure is final.
        if (!retry) {
            retryCount = 99;
        }
    }

    /**
     * Reports a ready-made result without a request: any nonzero errorNo is delivered as an error,
     * and finish always fires.
     */
    public AppBaseColver(AppCallback<T> callback, int errorNo) {
        this.callback = callback;
        type = callback.getType();
        if (0 != errorNo) {
            toError(errorNo, null);
        }
        toFinish();
    }

    @Override
    public void onResponse(Call<String> call, final Response<String> response) {
        try {
            String strBody = response.body();
            int code = response.code();
            // 207 is treated like 200. The body's own code must also be 0 for success; for
            // example, HTTP 200 with code 5 calls onError(5, "") and then finish.
            if (200 == code || 207 == code) {
                Gson gson = new Gson();
                final T data = gson.fromJson(strBody, type);
                int codeData = data.getCode();
                if (codeData == 0) {
                    toSuccess(data);
                    L.d(call.request().url() + " === " + strBody);
                } else {
                    toError(codeData, "");
                    L.e("0!=code\n" + strBody);
                }
                toFinish();
            } else {
                // Worked trace: a 503 with retryCount 0 bumps it to 1 and re-enqueues. After four
                // such retries retryCount is 4, so the fifth 503 reports onError(503, message) and
                // then finish.
                if ((404 == code || 503 == code) && retryCount < 4) {
                    retryCount++;
                    Call<String> clone = call.clone();
                    clone.enqueue(this);
                } else {
                    toError(code, response.message());
                    toFinish();
                }
                L.e("__httpCode__" + code + "__retryCount__" + retryCount + "__message__" + response.message());
            }
        } catch (Throwable throwable) {
            if (retryCount < 4) {
                retryCount++;
                Call<String> clone = call.clone();
                clone.enqueue(this);
            } else {
                toError(2018, throwable.getMessage());
                toFinish();
            }

            // The log reads the request URL and response.body(). A failure inside the log is
            // swallowed, so it cannot undo the retry or error already chosen.
            try {
                L.e(call.request().url().toString() + "\n==网络数据解析错误==" + retryCount + "==\n" + response.body() + "\n", throwable);
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable error) {
        // Cancellation is checked first, so a canceled call is never retried. The callback gets
        // onCancel and then finish, with no error.
        if (call.isCanceled()) {
            callback.onCancel();
            toFinish();
        } else if (error instanceof ConnectException || error instanceof SocketTimeoutException) {
            if (retryCount < 4) {
                retryCount++;
                Call<String> clone = call.clone();
                clone.enqueue(this);
            } else {
                toError(2016, "Device connection failed");
                toFinish();
            }
        } else if (error instanceof SocketException) {
            toError(2010, error.getMessage() + "\n" + error.getClass().getName());
            toFinish();
        } else if (error instanceof UnknownServiceException) {

            toError(2009, error.getMessage() + "\n" + error.getClass().getName());
            toFinish();
        } else {
            if (retryCount < 1) {
                retryCount++;
                Call<String> clone = call.clone();
                clone.enqueue(this);
            } else {
                toError(2017, error.getMessage() + "\n" + error.getClass().getName());
                toFinish();
            }
        }
        try {
            L.e(retryCount + "__" + call.isCanceled() + "__onFailure__ " + call.request().url(), error);
        } catch (Exception e) {
            L.e(retryCount + "__onFailure__ ", error);
        }
    }

    void toError(int errorNo, String strMsg) {
        L.e(errorNo + "____" + strMsg);
        callback.onError(errorNo, strMsg);
    }

    void toSuccess(T data) {
        callback.onSuccess(data);
    }


    void toFinish() {
        callback.onFinish();
    }
}
