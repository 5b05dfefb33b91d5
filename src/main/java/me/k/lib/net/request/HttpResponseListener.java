/*
 * Callback contract for HttpRequest: subclasses handle the body in onResponse, errors show a toast
 * by default, and onComplate follows either outcome.
 */
package me.k.lib.net.request;

import android.text.TextUtils;

import com.android.volley.VolleyError;

import me.k.lib.AppToast;
import me.k.lib.Application;
import me.k.lib.net.VolleyErrorHelper;

public abstract class HttpResponseListener {

    public abstract void onResponse(String response) throws Exception;

    public void onErrorResponse(VolleyError e) {
        // Relies on Application.app being set; an empty message shows nothing.
        String msg = VolleyErrorHelper.getMessage(Application.app, e);
        if (!TextUtils.isEmpty(msg))
            AppToast.showToast(msg);
    }

    public abstract void onComplate();
}
