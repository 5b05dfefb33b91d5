/*
 * Builds Volley string requests from a URL, a method, parameters and headers, and runs them either
 * queued through VolleyClient with a callback or blocking to return the body. execute first folds
 * GET parameters into the URL, then build wraps the caller's HttpResponseListener in a
 * ResponseListener that calls onStop once the request ends. For GET, mParsed remembers the body
 * served from cache, so an identical network refresh comes back as the marker "cache", which
 * ResponseListener logs instead of delivering twice. parseIgnoreCacheHeaders gives GET responses a
 * fixed cache lifetime whatever the server's headers say.
 */
package me.k.lib.net.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import me.k.lib.net.VolleyClient;
import me.k.lib.util.LogUtils;
import me.k.lib.util.MD5;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class HttpRequest {

    /**
     * POST unless the two-argument constructor sets another Volley method.
     */
    private int method = Request.Method.POST;
    private HashMap<String, String> mParams = new HashMap<>();
    private HashMap<String, String> mHeaderParams = new HashMap<>();
    private String url;
    /**
     * The URL as first passed to a GET execute, before any query string; later executes rebuild
     * from it so parameters are not appended twice.
     */
    private String mBaseUrl;
    private boolean mCacheable = false;
    private String mTag;

    /**
     * Body of the last GET response delivered from the Volley cache, "cache" after a matching
     * refresh, or null after a differing one; shared by every request this object builds.
     */
    private String mParsed;

    public HttpRequest(int method, String url) {
        this.method = method;
        this.url = url;
    }

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setParams(Map<String, String> params) {
        if (params != null)
            mParams.putAll(params);
    }

    /**
     * Empty keys and null values are ignored; other values go through String.valueOf, so 5 is
     * stored as "5".
     */
    public void addParam(String key, Object value) {
        if (TextUtils.isEmpty(key) || value == null)
            return;
        mParams.put(key, String.valueOf(value));
    }

    public void setHeaderParams(Map<String, String> params) {
        if (params != null)
            mHeaderParams.putAll(params);

    }

    /**
     * Only add Header Params.
     */
    public void addHeaderParam(String key, Object value) {
        if (TextUtils.isEmpty(key) || value == null)
            return;
        mHeaderParams.put(key, String.valueOf(value));
    }

    /**
     * Hit the post of key-value pairs
     */
    public HashMap<String, String> getParams() {
        return mParams;
    }

    public void setCacheable(boolean cacheable) {
        mCacheable = cacheable;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public void execute(HttpResponseListener responseListener) {
        // Only GET puts parameters in the URL; other methods send them through getParams in build.
        if (method == Request.Method.GET && !TextUtils.isEmpty(url) && mParams != null) {
            try {
                if (mBaseUrl == null)
                    mBaseUrl = url;
                StringBuilder urlBuilder = new StringBuilder(mBaseUrl);
                // "api/list" gets "?", "api/list?a=1" gets "&", and a base already ending in "?"
                // or "&" gets nothing; with page=2, "api/list" becomes "api/list?page=2".
                boolean containParam = mBaseUrl.indexOf("?") != -1;
                if (!containParam)
                    urlBuilder.append("?");
                else if (!mParams.isEmpty() && !mBaseUrl.endsWith("?") && !mBaseUrl.endsWith("&"))
                    urlBuilder.append("&");

                int i = 0;
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    if (i != 0) {
                        urlBuilder.append("&");
                    }
                    if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                        // Values are URL-encoded as UTF-8; keys are appended as given.
                        urlBuilder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    ++i;
                }
                url = urlBuilder.toString();
            } catch (Exception e) {
                // If building the query fails, url keeps its previous value and the request is
                // still sent.
                e.printStackTrace();
            }
        }
        // Runs once the URL is final, so the value matches the default tag that build sets.
        VolleyClient.cancel(url);
        LogUtils.d("HTTP", "request url: %s", url);
        onStart();
        Request<?> request = build(responseListener);
        VolleyClient.newRequest(request);
    }

    /**
     * Blocking variant with no callback; it does not add GET parameters to the URL and returns the
     * body only for status 200, otherwise an empty string, including for a null response, a
     * missing entity or a read failure.
     */
    public String sync() {
        LogUtils.d("HTTP", "async request url: %s", url);
        Request<?> request = build(null);
        String result = "";
        HttpResponse response = VolleyClient.syncRequest(request);
        if (response != null) {
            int statusCode = response.getStatusLine().getStatusCode();
            LogUtils.d("HTTP", "async request url: %s, statue: %d", url, statusCode);
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        result = EntityUtils.toString(response.getEntity());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (entity != null) {
                            try {
                                // Consumes the entity even when reading it failed.
                                entity.consumeContent();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Construct a request and optional callback.
     */
    protected Request<?> build(HttpResponseListener responseListener) {
        // The anonymous subclass ties the end of the request back to this object's onStop.
        final ResponseListener listener = new ResponseListener(url, responseListener) {
            @Override
            public void onRequestStop() {
                HttpRequest.this.onStop();
            }
        };
        StringRequest request = new StringRequest(method, url, listener, listener) {

            @Override
            public String getCacheKey() {
                // An MD5 of the parameters as JSON is appended so one URL with different
                // parameters gets separate cache entries.
                return super.getCacheKey() + MD5.toMd5(JSONObject.toJSONString(mParams));
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return HttpRequest.this.getParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns the live header map, so headers added before the request is sent are
                // included.
                return mHeaderParams;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> result;
                // Only GET gets the duplicate check and forced cache lifetime; other methods use
                // StringRequest's parsing and the server's cache headers.
                if (method == Method.GET) {
                    String parsed;
                    try {
                        parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        // Falls back to the platform default charset if the declared one is
                        // unsupported.
                        parsed = new String(response.data);
                    }
                    // A networkTimeMs of 0 marks the copy Volley builds from its cache, so that
                    // body is kept for comparison with the refresh that follows.
                    if (response.networkTimeMs == 0) {
                        mParsed = parsed;
                    } else if (!TextUtils.isEmpty(mParsed)) {
                        // Same body from network as from cache: reply with the "cache" marker and
                        // no cache entry, so the listener skips it and nothing is rewritten.
                        if (mParsed.equals(parsed)) {
                            mParsed = "cache";
                            return Response.success(mParsed, null);
                        } else {
                            // A changed body clears the memory and is delivered and cached
                            // normally.
                            mParsed = null;
                        }
                    }
                    result = Response.success(parsed, parseIgnoreCacheHeaders(getCacheKey(), response));
                } else {
                    result = super.parseNetworkResponse(response);
                }
                return result;
            }
        };
        // 30-second timeout, no retries, backoff multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        request.setShouldCache(mCacheable);
        // The tag falls back to the final URL when setTag was not given a non-empty value.
        request.setTag(TextUtils.isEmpty(mTag) ? url : mTag);
        return request;
    }

    protected void onStart() {
    }

    protected void onStop() {
    }


    /**
     * Bridges Volley's success and error callbacks to an HttpResponseListener, which is null for
     * sync, and calls onRequestStop after every outcome.
     */
    public static abstract class ResponseListener implements Response.Listener<String>, Response.ErrorListener {
        private String url;
        private HttpResponseListener responseListener;

        public ResponseListener(String url, HttpResponseListener responseListener) {
            this.url = url;
            this.responseListener = responseListener;
        }

        @Override
        public void onResponse(String response) {
            if (response != null) {
                // The marker only gets logged; the listener and its onComplate are skipped because
                // that body was already delivered from cache.
                if (response.equals("cache")) {
                    LogUtils.d("HTTP", "request url: %s, response: %s", url, response);
                } else {
                    LogUtils.i("HTTP", "request url: %s, response: %s", url, response);
                    if (responseListener != null) {
                        try {
                            responseListener.onResponse(response);
                        } catch (Exception e) {
                            // Exceptions from the listener, parse errors included, are only
                            // printed; onComplate still runs in finally.
                            e.printStackTrace();
                        } finally {
                            responseListener.onComplate();
                        }
                    }
                }
            }
            // Reached for null, marker and normal responses alike.
            onRequestStop();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.e("HTTP", "request  error: %s", error.getMessage());
            if (responseListener != null) {
                try {
                    responseListener.onErrorResponse(error);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    responseListener.onComplate();
                }
            }
            onRequestStop();
        }

        public abstract void onRequestStop();
    }

    /**
     * Builds a cache entry that ignores the server's caching headers; returns null for an empty
     * body, in which case Volley stores nothing.
     */
    public static Cache.Entry parseIgnoreCacheHeaders(String cacheKey, NetworkResponse response) {
        Cache.Entry entry = null;
        if (response.data != null && response.data.length != 0) {
            long now = System.currentTimeMillis();
            Map<String, String> headers = response.headers;
            long serverDate = 0;
            String serverEtag = null;
            String headerValue;

            headerValue = headers.get("Date");
            if (headerValue != null) {
                serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
            }

            // The etag field holds the cache key, not the server's ETag header.
            serverEtag = cacheKey;

            // Soft expiry after 4 s: a hit inside that window is answered from cache alone; after
            // it Volley serves the cached body and also refreshes from the network, the pair that
            // mParsed compares.
            long softExpire = now + 4000;
            // Hard expiry is 7 days, 7*24*60*60*1000 = 604,800,000 ms, which fits in int
            // arithmetic.
            long finalExpire = now + (7 * 24 * 60 * 60 * 1000);

            entry = new Cache.Entry();
            entry.data = response.data;
            entry.etag = serverEtag;
            entry.softTtl = softExpire;
            entry.ttl = finalExpire;
            entry.serverDate = serverDate;
            entry.responseHeaders = headers;
        }

        return entry;
    }
}
