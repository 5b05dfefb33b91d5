/*
 * Sends a POST to the app server as multipart form data, with params as text parts and the
 * collected files as file parts. build returns a MultipartRequest in place of a plain request.
 */
package com.calbelio.app.net;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.k.lib.net.request.HttpResponseListener;
import me.k.lib.net.request.toolbox.MultipartRequest;

/**
 * Multipart POST: the params as text parts plus the files; a key may carry several files.
 */
public class UploadRequest extends Request {

    private HashMap<String, List<File>> files = new HashMap<>();

    public UploadRequest(String path) {
        super(com.android.volley.Request.Method.POST, path);
    }

    /**
     * Files accumulate under a key in call order; adding the same file twice sends it twice.
     */
    public void addFileParam(String key, File file) {
        List<File> list = files.get(key);
        if (list == null) {
            list = new ArrayList<>();
            files.put(key, list);
        }
        list.add(file);
    }

    @Override
    protected com.android.volley.Request<?> build(HttpResponseListener responseListener) {
        // Its onRequestStop calls this request's onStop, which dismisses any progress dialog set
        // up through Request.
        ResponseListener listener = new ResponseListener(getUrl(), responseListener) {
            @Override
            public void onRequestStop() {
                UploadRequest.this.onStop();
            }
        };
        MultipartRequest request = new MultipartRequest(getUrl(), getParams(), files, listener, listener);
        // Volley does not cache the response; the tag falls back to the URL when no tag is set.
        request.setShouldCache(false);
        request.setTag(TextUtils.isEmpty(getTag()) ? getUrl() : getTag());
        return request;
    }
}
