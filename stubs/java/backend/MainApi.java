// Stand-in for the app's backend server: start and main tabs (push binding, home, mall, services, my service).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MainApi {
    public static void register(Router r) {
        r.on("/api/bind/push", MainApi::bindPush);
        r.on("/api/main/index", MainApi::index);
        r.on("/api/main/mall", MainApi::mall);
        r.on("/api/main/service", MainApi::service);
        r.on("/api/member/memberservice/service", MainApi::myService);
        r.on("/api/member/memberservice/hitlist", MainApi::hitList);
        r.on("/api/memberservice/listProduct", MainApi::listProduct);
    }

    /** deviceToken with a member binds it to him; without (logout) unbinds it. Table pushBindings. */
    static Object bindPush(Req q) {
        String token = q.str("deviceToken", null);
        if (token == null) throw new Api.Fail("缺少deviceToken");
        for (JSONObject b : q.store.where("pushBindings", "deviceToken", token)) q.store.table("pushBindings").remove(b);
        JSONObject m = q.member();
        if (m != null) {
            JSONObject b = new JSONObject();
            b.put("deviceToken", token);
            b.put("memberId", m.getLongValue("id"));
            q.store.add("pushBindings", b);
        }
        return Api.ok();
    }

    /** Rows of table by the ids in order; missing ones skipped. */
    static List<JSONObject> byIds(Store s, String table, JSONArray ids) {
        List<JSONObject> out = new ArrayList<>();
        if (ids != null) for (int i = 0; i < ids.size(); i++) {
            JSONObject r = s.get(table, ids.getLongValue(i));
            if (r != null) out.add(r);
        }
        return out;
    }

    static List<JSONObject> products(Store s, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : rows) out.add(Api.product(s, p));
        return out;
    }

    /** MainIndexResponse. */
    static Object index(Req q) {
        Store s = q.store;
        JSONObject idx = s.data.getJSONObject("index"), b = s.data.getJSONObject("banners");
        JSONObject o = Api.ok();
        o.put("topAd", b.get("indexTop"));
        o.put("midAd", b.get("indexMid"));
        o.put("bottomAd", b.get("indexBottom"));
        o.put("apps", s.table("apps"));
        List<JSONObject> types = Api.topServiceTypes(s);
        o.put("mstype", types);
        o.put("serviceTypes", types);
        List<JSONObject> services = Api.services(s, byIds(s, "services", idx.getJSONArray("memberservice")));
        // merchants' rows (viewType 71) show their store's products; pmemberserviceList and productList run in parallel
        JSONArray merchantIds = idx.getJSONArray("pmemberservice");
        List<JSONObject> merchants = new ArrayList<>();
        List<List<JSONObject>> productList = new ArrayList<>();
        for (JSONObject m : services) {
            if (!merchantIds.contains(m.getIntValue("id"))) continue;
            m.put("viewType", 71);
            merchants.add(m);
            JSONObject st = s.first("stores", "serviceid", m.get("id"));
            productList.add(products(s, st == null ? new ArrayList<>() : s.where("products", "storeId", st.get("id"))));
        }
        o.put("memberserviceList", services);
        o.put("pmemberserviceList", merchants);
        o.put("productList", productList);
        for (int i = 1; i <= 4; i++) {
            o.put("label" + i, idx.get("label" + i));
            o.put("products" + i, products(s, byIds(s, "products", idx.getJSONArray("products" + i))));
        }
        return o;
    }

    /** MainMallResponse: stores are services with applyStore 1, stations those with station true. */
    static Object mall(Req q) {
        Store s = q.store;
        JSONObject o = Api.ok();
        o.put("topAd", s.data.getJSONObject("banners").get("mallTop"));
        List<JSONObject> cats = new ArrayList<>();
        for (JSONObject c : s.where("categories", "parentId", 0)) cats.add(Api.productType(c));
        o.put("categoies", cats);
        o.put("mstype", Api.topServiceTypes(s));
        List<JSONObject> stores = new ArrayList<>(), stations = new ArrayList<>();
        for (JSONObject r : s.rows("services")) {
            if (r.getBooleanValue("station")) stations.add(Api.service(s, r));
            else if (r.getIntValue("applyStore") == 1) stores.add(Api.service(s, r));
        }
        o.put("memberserviceList", stores);
        o.put("stationList", stations);
        return o;
    }

    /** The member's footprints: services he viewed (table serviceViews), latest first. */
    static List<JSONObject> footprints(Req q) {
        List<JSONObject> out = new ArrayList<>();
        List<Long> seen = new ArrayList<>();
        List<JSONObject> views = q.store.where("serviceViews", "memberId", q.uid());
        for (int i = views.size() - 1; i >= 0; i--) {
            long id = views.get(i).getLongValue("serviceId");
            JSONObject r = q.store.get("services", id);
            if (r != null && !seen.contains(id)) {
                seen.add(id);
                out.add(Api.service(q.store, r));
            }
        }
        return out;
    }

    /** MemberServiceTypeResponse. */
    static Object service(Req q) {
        JSONObject o = Api.ok();
        List<JSONObject> types = Api.topServiceTypes(q.store);
        o.put("mstype", types);
        o.put("memberservicetype", types);
        o.put("memberservice", footprints(q));
        return o;
    }

    /** MemberServiceTrackTypeResponse. */
    static Object hitList(Req q) {
        q.login();
        JSONObject o = Api.ok();
        o.put("memberservice", footprints(q));
        return o;
    }

    /** MemberServiceResponse: the service serviceId, else the member's own; null when none. */
    static Object myService(Req q) {
        JSONObject r = q.store.get("services", q.num("serviceId", 0));
        JSONObject m = q.member();
        if (r == null && m != null) r = q.store.get("services", m.getLongValue("serviceid"));
        JSONObject o = Api.ok();
        o.put("memberservice", Api.service(q.store, r));
        return o;
    }

    /**
     * CustomCallDialogTypeResponse: the products of the store of the service's member; without
     * serviceId the recommended products (index.products1).
     */
    static Object listProduct(Req q) {
        Store s = q.store;
        JSONObject o = Api.ok();
        List<JSONObject> rows;
        long serviceId = q.num("serviceId", 0);
        if (serviceId == 0) {
            rows = byIds(s, "products", s.data.getJSONObject("index").getJSONArray("products1"));
        } else {
            JSONObject r = s.get("services", serviceId);
            if (r == null) throw new Api.Fail("服务不存在");
            rows = storeProducts(s, s.get("members", r.getLongValue("memberId")), o);
        }
        return produtList(o, rows);
    }

    /** The listed products of the member's store (none without one); its storeId and serviceType go into o. */
    static List<JSONObject> storeProducts(Store s, JSONObject m, JSONObject o) {
        JSONObject st = m == null ? null : s.get("stores", m.getLongValue("myStoreid"));
        List<JSONObject> rows = new ArrayList<>();
        if (st != null) {
            for (JSONObject p : MallApi.listed(s)) if (p.getLongValue("storeId") == st.getLongValue("id")) rows.add(p);
            o.put("storeId", st.get("id"));
            o.put("serviceType", st.get("serviceType"));
        }
        return rows;
    }

    /** o with produtList: id and image of each product. */
    static JSONObject produtList(JSONObject o, List<JSONObject> rows) {
        JSONArray list = new JSONArray();
        for (JSONObject p : rows) {
            JSONObject c = new JSONObject();
            c.put("id", p.get("id"));
            c.put("image", p.get("image"));
            list.add(c);
        }
        o.put("produtList", list);
        return o;
    }
}
