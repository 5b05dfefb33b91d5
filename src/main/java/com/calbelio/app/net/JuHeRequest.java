package com.calbelio.app.net;

import com.android.volley.Request;

import me.k.lib.net.request.HttpRequest;

/**
 * GET to the JuHe phone top-up API; the "calbelio.juhe" system property may point it elsewhere.
 */
public class JuHeRequest extends HttpRequest {

    public JuHeRequest(String path) {
        super(Request.Method.GET, System.getProperty("calbelio.juhe", "http://op.juhe.cn") + path);
    }
}
