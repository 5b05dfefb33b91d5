// Stand-in for the app's backend server: one request as the stand-in sees it (query, form or multipart fields, files).
package backend;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Req {
    /** A file part of a multipart upload. */
    public static class Part {
        public String name, filename, contentType;
        public byte[] data;
    }

    public final String method, path;
    public final Store store;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, List<Part>> files = new HashMap<>();

    Req(String method, String path, String query, String contentType, byte[] body, Store store) throws Exception {
        this.method = method;
        this.path = path;
        this.store = store;
        form(query);
        if (contentType != null && contentType.startsWith("multipart/")) {
            multipart(body, contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void form(String s) throws Exception {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            params.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            Part p = new Part();
            p.name = header(head, "name=\"([^\"]*)\"");
            p.filename = header(head, "filename=\"([^\"]*)\"");
            p.contentType = header(head, "(?i)content-type:\\s*([^\\r\\n]*)");
            p.data = data;
            if (p.filename == null) {
                params.put(p.name, new String(data, StandardCharsets.UTF_8));
            } else {
                if (!files.containsKey(p.name)) files.put(p.name, new ArrayList<Part>());
                files.get(p.name).add(p);
            }
            pos = next;
        }
    }

    private static String header(String head, String regex) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    public String str(String k) {
        return params.get(k);
    }

    public String str(String k, String def) {
        String v = params.get(k);
        return v == null || v.isEmpty() ? def : v;
    }

    public long num(String k, long def) {
        try {
            return Long.parseLong(params.get(k).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public double dbl(String k, double def) {
        try {
            return Double.parseDouble(params.get(k).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** The logged-in member's id (param "uid"), 0 when none. */
    public long uid() {
        return num("uid", 0);
    }

    /** The logged-in member record, or null. */
    public JSONObject member() {
        return store.get("members", uid());
    }

    /** The logged-in member record; throws Api.Fail ("请先登录") when there is none. */
    public JSONObject login() {
        JSONObject m = member();
        if (m == null) throw new Api.Fail("请先登录");
        return m;
    }
}
