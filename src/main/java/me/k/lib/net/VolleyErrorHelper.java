/*
 * Maps a VolleyError to a user-facing text by its subclass. A null error matches no instanceof
 * test and gives null, and unmatched kinds fall back to their own message.
 */
package me.k.lib.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyErrorHelper {

    /**
     * A text for the user; other errors give their own message, which may be null.
     */
    public static String getMessage(Context context, VolleyError error) {
        if (error instanceof TimeoutError) {
            return "网络请求超时，请稍后重试";
        } else if (error instanceof NetworkError) {
            return "网络连接失败，请检查网络";
        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
            // The HTTP status is added when a response came back, so a 403 auth failure shows
            // (403); without one the plain server text is shown.
            return error.networkResponse != null
                    ? "服务器错误(" + error.networkResponse.statusCode + ")" : "服务器错误";
        } else if (error instanceof ParseError) {
            return "数据解析错误";
        }
        return error == null ? null : error.getMessage();
    }
}
