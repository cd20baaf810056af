/*
 * Gson-based parser for BaseColver2. It maps the body into the callback's reflected type, then
 * posts onSuccess when the body's code is 0 and onError with that code otherwise.
 */
package com.melvinix.vitos.http.colver;

import com.google.gson.Gson;
import com.melvinix.vitos.http.callback.AppCallback2;
import com.melvinix.vitos.json.JsonBase;

public class AppColver2<T extends JsonBase> extends BaseColver2<T> {
    public AppColver2(AppCallback2<T> callback) {
        super(callback);
    }

    public AppColver2(AppCallback2<T> callback, boolean retry) {
        super(callback, retry);
    }

    @Override
    public void analysisData(final String strBody) {
        Gson gson = new Gson();
        final T data = gson.fromJson(strBody, type);
        int codeData = data.getCode();
        if (codeData == 0) {
            onSuccess(data);
        } else {
            onError(codeData, "0!=code");
        }
    }
}
