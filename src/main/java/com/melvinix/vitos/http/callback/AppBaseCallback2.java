/*
 * Same request lifecycle, but for any result type; the listener also supplies its target Type and
 * receives disconnects with the failing host.
 */
package com.melvinix.vitos.http.callback;

import java.lang.reflect.Type;

public interface AppBaseCallback2<T> {
    void onStart();

    void onCancel();

    void onFinish();

    Type getType();

    void onSuccess(T data);

    void onError(int errorNo, String strMsg);

    void onDisconnect(int errorNo, String strMsg, String host);
}
