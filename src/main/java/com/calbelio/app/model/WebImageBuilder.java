/*
 * Fetches an image over HTTP with HttpURLConnection and decodes it to a Bitmap in one blocking
 * call.
 */
package com.calbelio.app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebImageBuilder {

    /**
     * Downloads and decodes the image; null on any failure. Blocks, so call it off the main thread.
     */
    public Bitmap returnBitMap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Fifteen seconds each for connecting and for reading, so a stalled server ends in the
            // catch and a null result.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream is = conn.getInputStream();
            // decodeStream itself returns null for data it cannot decode, and that null is passed
            // on.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
