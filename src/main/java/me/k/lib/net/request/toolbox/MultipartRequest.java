/*
 * Builds a Volley POST request whose body is a multipart form. The constructor puts each text
 * value in as a UTF-8 part and each file in as a file part, all in one entity. Volley later asks
 * that entity for the content type and the serialized bytes. The response reaches the given
 * listeners as a string.
 */
package me.k.lib.net.request.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.k.lib.util.LogUtils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartRequest extends StringRequest {

    static private final Charset charset = Charset.forName("UTF-8");
    /**
     * Filled once in the constructor and read by both getBodyContentType and getBody, so the
     * boundary in the header matches the boundary in the body.
     */
    private MultipartEntity mEntity = new MultipartEntity();

    public MultipartRequest(String url, Map<String, String> textBodyParamMap, Map<String, List<File>> fileBodyParamMap,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {

        super(Method.POST, url, listener, errorListener);

        if (textBodyParamMap != null) {
            for (Map.Entry<String, String> entry : textBodyParamMap.entrySet()) {
                try {
                    // A value whose encoding fails is logged and left out, and the remaining parts
                    // are still added.
                    mEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), charset));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        if (fileBodyParamMap != null) {
            for (Map.Entry<String, List<File>> entry : fileBodyParamMap.entrySet()) {
                for (File file : entry.getValue()) {
                    // A key with several files yields several parts sharing that name, one per
                    // file in list order.
                    mEntity.addPart(entry.getKey(), new FileBody(file));
                    LogUtils.d(String.format("request upload: %s, %s",entry.getKey(),file));
                }
            }
        }

        // A 60-second timeout with no retries, so a slow upload is never sent a second time.
        setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Replaces any headers from the parent class with this single entry.
        Map<String, String> headers = new HashMap<>();
        headers.put("Charset", "UTF-8");
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return mEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // An IOException fails the request, so a partial body is never sent.
            mEntity.writeTo(baos);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return baos.toByteArray();
    }

}
