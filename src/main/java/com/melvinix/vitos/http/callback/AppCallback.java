/*
 * Base listener that finds its own type argument by reflection, so response parsers can call
 * getType() to deserialize into T. It turns every error into a local broadcast. Start, cancel and
 * finish do nothing unless a subclass overrides them.
 */
package com.melvinix.vitos.http.callback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvinix.vitos.http.AppHttp;
import com.melvinix.vitos.json.JsonBase;
import com.melvinix.vitos.tools.L;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AppCallback<T extends JsonBase> implements AppBaseCallback<T> {
    private Type type;

    /**
     * The immediate subclass must bind T in its extends clause, as in an anonymous new
     * AppCallback<JsonX>() {}. With a raw subclass or a deeper subclass, getGenericSuperclass
     * returns a plain Class and this cast throws ClassCastException.
     */
    public AppCallback() {
        Type superType = getClass().getGenericSuperclass();
        ParameterizedType parameterizedType = (ParameterizedType) superType;
        Type[] types = parameterizedType.getActualTypeArguments();
        type = types[0];
    }

    public Type getType() {
        return type;
    }

    /**
     * A subclass that overrides this without calling super stops the broadcast, so receivers
     * registered for HTTP_RECEIVER_ACTION no longer see the code and message.
     */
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
}
