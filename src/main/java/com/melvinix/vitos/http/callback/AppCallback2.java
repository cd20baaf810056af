/*
 * Counterpart of AppCallback for AppBaseCallback2 listeners. It reflects T for getType() and
 * broadcasts errors locally. By default it treats a disconnect as an ordinary error.
 */
package com.melvinix.vitos.http.callback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvinix.vitos.http.AppHttp;
import com.melvinix.vitos.json.JsonBase;
import com.melvinix.vitos.tools.L;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AppCallback2<T extends JsonBase> implements AppBaseCallback2<T> {
    private Type type;

    /**
     * As in AppCallback, the immediate subclass must bind T directly, otherwise the
     * ParameterizedType cast throws.
     */
    public AppCallback2() {
        Type superType = getClass().getGenericSuperclass();
        ParameterizedType parameterizedType = (ParameterizedType) superType;
        Type[] types = parameterizedType.getActualTypeArguments();
        type = types[0];
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public void onError(int errorNo, String strMsg) {
        L.e("==发送错误广播代码==" + errorNo + "==内容==" + strMsg);
        Intent intent = new Intent(AppHttp.HTTP_RECEIVER_ACTION);
        intent.putExtra(AppHttp.HTTP_ERROR_CODE, errorNo);
        intent.putExtra(AppHttp.HTTP_ERROR_MESSAGE, strMsg);
        LocalBroadcastManager.getInstance(AppHttp.getInstance().getContext()).sendBroadcast(intent);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCancel() {

    }

    /**
     * The host is dropped here and only an override can use it. Without an override, a disconnect
     * still reaches the error broadcast through onError.
     */
    @Override
    public void onDisconnect(int errorNo, String strMsg, String host) {
        onError(errorNo, strMsg);
    }
}
