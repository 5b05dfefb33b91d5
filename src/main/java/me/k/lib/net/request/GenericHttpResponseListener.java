/*
 * Parses the raw response body into an object with fastjson and passes it to onResponseEntity; the
 * target class comes from the subclass's type argument.
 */
package me.k.lib.net.request;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class GenericHttpResponseListener<T> extends HttpResponseListener {

    public Class<?> cl;

    public GenericHttpResponseListener() {
        // Needs a direct subclass with a concrete class argument, so new
        // GenericHttpResponseListener<User>(){...} gives cl = User.class; a raw or generic
        // argument fails the casts.
        Type t = getClass().getGenericSuperclass();
        Type[] p = ((ParameterizedType) t).getActualTypeArguments();
        cl = (Class<?>) p[0];
    }

    @Override
    public void onResponse(String response) throws Exception{
        T entity = (T) JSON.parseObject(response, cl);
        onResponseEntity(entity);
    }

    public abstract void onResponseEntity(T entity);
}
