package me.k.lib.net;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import org.apache.http.HttpResponse;

/**
 * One request queue for the process; its disk cache lives in cacheDir/volley.
 */
public class VolleyClient {

    private static HttpStack stack;
    private static RequestQueue queue;

    public static void init(Context context) {
        stack = new HurlStack();
        queue = Volley.newRequestQueue(context.getApplicationContext(), stack);
    }

    public static void newRequest(Request<?> request) {
        queue.add(request);
    }

    /**
     * Cancels every queued request whose tag equals the given one.
     */
    public static void cancel(final String tag) {
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return tag.equals(request.getTag());
            }
        });
    }

    /**
     * Runs the request on the calling thread, bypassing queue and cache. Null on failure.
     */
    public static HttpResponse syncRequest(Request<?> request) {
        try {
            return stack.performRequest(request, new HashMap<String, String>());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Cache getCache() {
        return queue == null ? null : queue.getCache();
    }
}
