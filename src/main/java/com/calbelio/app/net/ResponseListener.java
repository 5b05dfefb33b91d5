package com.calbelio.app.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.calbelio.app.model.BaseModel;

import me.k.lib.AppToast;
import me.k.lib.net.request.GenericHttpResponseListener;

/**
 * Parses the answer into T. A code below 0 or a body that does not parse goes to
 * onErrorResponse; any other answer reaches onResponseEntity, with msg shown when code is not 0.
 */
public abstract class ResponseListener<T extends BaseModel> extends GenericHttpResponseListener<T> {

    @Override
    public void onResponse(String response) throws Exception {
        T entity;
        JSONObject json;
        try {
            json = JSON.parseObject(response);
            entity = (T) JSON.parseObject(response, cl);
        } catch (Exception e) {
            onErrorResponse(new ParseError(e));
            return;
        }
        // a model may hide BaseModel.code and msg with its own, so a refusal is read from the answer itself
        if (json != null && json.get("code") instanceof Number && json.getIntValue("code") < 0) {
            onErrorResponse(new VolleyError(json.getString("msg")));
            return;
        }
        onResponseEntity(entity);
    }

    @Override
    public void onResponseEntity(T entity) {
        if (entity == null) {
            onErrorResponse(new ParseError());
        } else if (entity.code < 0) {
            onErrorResponse(new VolleyError(entity.msg));
        } else {
            if (entity.code != 0 && !TextUtils.isEmpty(entity.msg)) {
                AppToast.showToast(entity.msg);
            }
            onResponseEntity(entity.code, entity);
        }
    }

    public abstract void onResponseEntity(int code, T entity);

    @Override
    public void onComplate() {
    }
}
