// Stand-in for the app's backend server: answer helpers (success/error, pages) and the JSON shapes of the app's models.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Api {
    public static final int PAGE_SIZE = 10;

    /** Thrown by a handler to answer code -1 with this msg. */
    public static class Fail extends RuntimeException {
        public Fail(String msg) {
            super(msg);
        }
    }

    public static JSONObject ok() {
        JSONObject o = new JSONObject();
        o.put("code", 0);
        o.put("msg", "");
        return o;
    }

    public static JSONObject error(String msg) {
        return error(-1, msg);
    }

    public static JSONObject error(int code, String msg) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    /**
     * One page of all as a PageModel with content. The app sends no page first, then page = the
     * last number + 1 (BaseRefreshFragment stores number and increments it before loading), so
     * page is 1-based and number is the page answered: absent or 1 gives number 1.
     */
    public static JSONObject page(List<?> all, Req q) {
        int number = (int) Math.max(1, q.num("page", 1));
        int from = Math.min(all.size(), (number - 1) * PAGE_SIZE), to = Math.min(all.size(), from + PAGE_SIZE);
        JSONObject o = new JSONObject();
        o.put("content", new JSONArray(new ArrayList<Object>(all.subList(from, to))));
        o.put("size", PAGE_SIZE);
        o.put("number", number);
        o.put("totalElements", all.size());
        o.put("totalPages", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        o.put("numberOfElements", to - from);
        o.put("firstPage", number == 1);
        o.put("lastPage", to >= all.size());
        return o;
    }

    /** A shallow copy of row without the given keys. */
    public static JSONObject copy(JSONObject row, String... drop) {
        JSONObject o = new JSONObject(new java.util.HashMap<String, Object>(row));
        for (String k : drop) o.remove(k);
        return o;
    }

    public static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) for (Object o : a) out.add((JSONObject) o);
        return out;
    }

    /** ",3,17," id lists (hitsIds, approvalIds, treadIds); "" when empty. */
    public static boolean idsHas(String ids, long id) {
        return ids != null && ids.contains("," + id + ",");
    }

    public static String idsAdd(String ids, long id) {
        if (ids == null || ids.isEmpty()) ids = ",";
        return idsHas(ids, id) ? ids : ids + id + ",";
    }

    public static String idsRemove(String ids, long id) {
        String s = ids == null ? "" : ids.replace("," + id + ",", ",");
        return s.equals(",") ? "" : s;
    }

    /** Metres between two points. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }

    // ---- shapes of the app's models ----

    /** model Member. */
    public static JSONObject member(Store s, JSONObject m) {
        if (m == null) return null;
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "name", "mobile", "head", "point", "memberRank", "serviceid",
                "storeServiceType", "myStoreid", "unionid"})
            o.put(k, m.get(k));
        o.put("store", m.getLongValue("myStoreid") > 0);
        return o;
    }

    /** model MallSpecificationValue, with its specification. */
    public static JSONObject specValue(Store s, long id) {
        JSONObject v = s.get("specificationValues", id);
        if (v == null) return null;
        JSONObject o = copy(v, "specificationId");
        o.put("specification", s.get("specifications", v.getLongValue("specificationId")));
        return o;
    }

    /** model MallProduct. */
    public static JSONObject product(Store s, JSONObject p) {
        JSONObject o = copy(p, "images", "attributes", "params", "specValueIds", "goods", "categoryId", "storeId",
                "hidePrice", "copiedFrom", "variant");
        JSONObject st = s.get("stores", p.getLongValue("storeId"));
        o.put("storeid", p.getLongValue("storeId"));
        o.put("serviceType", st == null ? 0 : st.getIntValue("serviceType"));
        if (!o.containsKey("fullName")) o.put("fullName", p.getString("name"));
        if (!o.containsKey("thumbnail")) o.put("thumbnail", p.getString("image"));
        JSONArray vals = new JSONArray();
        JSONArray ids = p.getJSONArray("specValueIds");
        if (ids != null) for (int i = 0; i < ids.size(); i++) vals.add(specValue(s, ids.getLongValue(i)));
        o.put("specificationValues", vals);
        return o;
    }

    /** model MallStore. */
    public static JSONObject store(Store s, JSONObject st) {
        return st == null ? null : copy(st, "shippingMethods", "ad");
    }

    /** model MemberServiceType with its children. */
    public static JSONObject serviceType(Store s, JSONObject t) {
        JSONObject o = copy(t, "img");
        JSONArray children = new JSONArray();
        for (JSONObject c : s.where("serviceTypes", "parentid", t.get("id"))) children.add(serviceType(s, c));
        o.put("children", children);
        return o;
    }

    public static List<JSONObject> topServiceTypes(Store s) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : s.rows("serviceTypes")) if (t.getLongValue("parentid") == 0) out.add(serviceType(s, t));
        return out;
    }

    /** model MemberServiceTrackType: with member and serviceTypes; lat/lng and the id lists never null. */
    public static JSONObject service(Store s, JSONObject r) {
        if (r == null) return null;
        JSONObject o = copy(r, "memberId", "typeIds", "img");
        o.put("member", member(s, s.get("members", r.getLongValue("memberId"))));
        JSONArray types = new JSONArray();
        JSONArray ids = r.getJSONArray("typeIds");
        if (ids != null) for (int i = 0; i < ids.size(); i++) {
            JSONObject t = s.get("serviceTypes", ids.getLongValue(i));
            if (t != null) types.add(copy(t, "img"));
        }
        o.put("serviceTypes", types);
        o.put("lat", r.getDoubleValue("lat"));
        o.put("lng", r.getDoubleValue("lng"));
        for (String k : new String[]{"hitsIds", "approvalIds", "treadIds"}) if (r.getString(k) == null) o.put(k, "");
        return o;
    }

    public static List<JSONObject> services(Store s, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) out.add(service(s, r));
        return out;
    }

    /** model MallProductCategory with its children. */
    public static JSONObject category(Store s, JSONObject c) {
        JSONObject o = new JSONObject();
        o.put("id", c.get("id"));
        o.put("name", c.get("name"));
        o.put("icon", c.get("icon"));
        JSONArray children = new JSONArray();
        for (JSONObject k : s.where("categories", "parentId", c.get("id"))) children.add(category(s, k));
        o.put("children", children);
        return o;
    }

    /** model ProductType (a category cell). */
    public static JSONObject productType(JSONObject c) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "name", "icon", "sub"}) o.put(k, c.get(k));
        return o;
    }

    /** model MallCoupon; get = the member holds a code of it. */
    public static JSONObject coupon(Store s, JSONObject c, long uid) {
        JSONObject o = copy(c, "storeId", "quantity");
        o.put("store", store(s, s.get("stores", c.getLongValue("storeId"))));
        boolean get = false;
        for (JSONObject k : s.where("couponCodes", "couponId", c.get("id"))) get |= k.getLongValue("memberId") == uid;
        o.put("get", get);
        return o;
    }
}
