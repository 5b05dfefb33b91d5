/*
 * Turns a relative image path into a full URL by prefixing the image host. Null, empty or
 * http-prefixed values come back unchanged.
 */
package com.calbelio.app.util;

import android.text.TextUtils;

public class Image {

    public static String toUri(String uri) {
        if (!TextUtils.isEmpty(uri) && !uri.startsWith("http")) {
            uri = "http://www.imagehost.example" + uri;
        }
        return uri;
    }
}
