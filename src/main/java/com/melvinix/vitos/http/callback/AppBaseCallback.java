/*
 * Lifecycle hooks a request listener receives: start, cancel, finish, a parsed JsonBase result, or
 * a numbered error.
 */
package com.melvinix.vitos.http.callback;

import com.melvinix.vitos.json.JsonBase;

public interface AppBaseCallback<T extends JsonBase> {
    void onStart();

    void onCancel();

    void onFinish();

    void onSuccess(T data);

    void onError(int errorNo, String strMsg);
}
