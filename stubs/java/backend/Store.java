// Stand-in for the app's backend server: its in-memory data, loaded fresh from backend/seed.json at each start.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables are JSON arrays of JSON objects (rows with a long "id") under their name in data;
 * other seed entries (banners, index) are plain JSON values. Tables that do not exist yet
 * are made empty on first use, so a domain may keep its own state in a new table.
 */
public class Store {
    public final JSONObject data;
    /** Uploaded files by their served path (/img/u/...). */
    public final Map<String, byte[]> uploads = new HashMap<>();
    private long lastId = 100000;

    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mN4kaWHFTEMLQkAsXNgAamC3RYAAAAASUVORK5CYII=");

    Store(JSONObject data) {
        this.data = data;
    }

    /** seed.json, then each domain's seed-<domain>.json: its tables are appended, its other keys set. */
    public static Store seed() throws Exception {
        JSONObject data = load("seed");
        for (String domain : new String[]{"order", "account", "coupon", "service"}) {
            JSONObject more = load("seed-" + domain);
            if (more == null) continue;
            for (String key : more.keySet()) {
                Object value = more.get(key);
                if (value instanceof JSONArray && data.get(key) instanceof JSONArray) data.getJSONArray(key).addAll((JSONArray) value);
                else data.put(key, value);
            }
        }
        return new Store(data);
    }

    private static JSONObject load(String name) throws Exception {
        InputStream in = Store.class.getResourceAsStream("/backend/" + name + ".json");
        return in == null ? null : JSON.parseObject(new String(Backend.read(in), StandardCharsets.UTF_8));
    }

    public JSONArray table(String name) {
        JSONArray t = data.getJSONArray(name);
        if (t == null) data.put(name, t = new JSONArray());
        return t;
    }

    public List<JSONObject> rows(String name) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : table(name)) out.add((JSONObject) o);
        return out;
    }

    public JSONObject get(String table, long id) {
        if (id == 0) return null;
        for (JSONObject r : rows(table)) if (r.getLongValue("id") == id) return r;
        return null;
    }

    /** Rows whose key equals value (compared as text, so 3 matches "3"). */
    public List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows(table)) if (String.valueOf(value).equals(String.valueOf(r.get(key)))) out.add(r);
        return out;
    }

    public JSONObject first(String table, String key, Object value) {
        List<JSONObject> l = where(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Adds row with a new id (and createDate now when it has none); returns it. */
    public JSONObject add(String table, JSONObject row) {
        row.put("id", nextId());
        if (!row.containsKey("createDate")) row.put("createDate", System.currentTimeMillis());
        table(table).add(row);
        return row;
    }

    public boolean remove(String table, long id) {
        return table(table).remove(get(table, id));
    }

    public synchronized long nextId() {
        return ++lastId;
    }

    /** Keeps an uploaded file and returns the path it is served under. */
    public String upload(Req.Part p) {
        String name = p.filename == null ? "f" : p.filename;
        String path = "/img/u/" + nextId() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        uploads.put(path, p.data);
        return path;
    }

    /** An uploaded file, else a small PNG for any other /img/ path. */
    byte[] image(String path) {
        byte[] b = uploads.get(path);
        return b != null ? b : PNG;
    }
}
