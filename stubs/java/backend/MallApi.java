// Stand-in for the app's backend server: the mall (categories, products, search, stores, follows, copy to my shop, coupons, cart add).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class MallApi {
    public static void register(Router r) {
        r.on("/api/mall/category/list", MallApi::categoryList);
        r.on("/api/mall/category", MallApi::category);
        r.on("/api/mall/list", MallApi::list);
        r.on("/api/mall/search", MallApi::search);
        r.on("/api/service/search", MallApi::serviceSearch);
        r.on("/api/business/search", MallApi::businessSearch);
        r.on("/api/mall/product", MallApi::product);
        r.on("/api/member/product/follow", MallApi::productFollow);
        r.on("/api/member/store/follow", MallApi::storeFollow);
        r.on("/api/member/product/copy", MallApi::copy);
        r.on("/api/member/product/modify", MallApi::modify);
        r.on("/api/mall/store", MallApi::store);
        r.on("/api/mall/store2", MallApi::store2);
        r.on("/api/member/memberservice/serviceview", MallApi::serviceView);
        r.on("/api/member/memberservice/hit", MallApi::hit);
        r.on("/api/member/coupon/getcoupon", MallApi::getCoupon);
        r.on("/api/member/spread/add", MallApi::spread);
        r.on("/api/memberservice/listServiceType1", MallApi::listServiceType1);
        r.on("/api/member/cart/add", MallApi::cartAdd);
    }

    static JSONObject need(Store s, String table, long id, String msg) {
        JSONObject r = s.get(table, id);
        if (r == null) throw new Api.Fail(msg);
        return r;
    }

    /** Products shown in lists: all but the further variants of a goods group. */
    static List<JSONObject> listed(Store s) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : s.rows("products")) if (!p.getBooleanValue("variant")) out.add(p);
        return out;
    }

    static JSONObject productPage(Store s, List<JSONObject> rows, Req q) {
        JSONObject o = Api.ok();
        o.put("page", Api.page(MainApi.products(s, rows), q));
        return o;
    }

    static Set<Long> withChildren(Store s, long cat, Set<Long> into) {
        into.add(cat);
        for (JSONObject c : s.where("categories", "parentId", cat)) withChildren(s, c.getLongValue("id"), into);
        return into;
    }

    /** MallProductCategoryListResponse: the children of id, else the top categories. */
    static Object categoryList(Req q) {
        JSONArray out = new JSONArray();
        for (JSONObject c : q.store.where("categories", "parentId", q.num("id", 0))) out.add(Api.category(q.store, c));
        JSONObject o = Api.ok();
        o.put("categories", out);
        return o;
    }

    /** MallProductCategoryResponse; id 0 gives a root whose children are the top categories. */
    static Object category(Req q) {
        long id = q.num("id", 0);
        JSONObject c = id == 0 ? new JSONObject() : need(q.store, "categories", id, "分类不存在");
        if (id == 0) {
            c.put("id", 0);
            c.put("name", "全部");
        }
        JSONObject o = Api.ok();
        o.put("category", Api.category(q.store, c));
        return o;
    }

    /** MallProductListResponse: category (with sub-categories), store, price bounds, orderType. */
    static Object list(Req q) {
        Store s = q.store;
        long cat = q.num("productCategoryId", 0), storeId = q.num("storeId", 0);
        double lo = q.dbl("startPrice", 0), hi = q.dbl("endPrice", Double.MAX_VALUE);
        Set<Long> cats = cat == 0 ? null : withChildren(s, cat, new HashSet<Long>());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : listed(s)) {
            double price = p.getDoubleValue("price");
            if (cats != null && !cats.contains(p.getLongValue("categoryId"))) continue;
            if (storeId != 0 && p.getLongValue("storeId") != storeId) continue;
            if (price < lo || price > hi) continue;
            rows.add(p);
        }
        String order = q.str("orderType", "");
        if (order.equals("priceAsc")) rows.sort(Comparator.comparing(p -> p.getBigDecimal("price")));
        if (order.equals("priceDesc")) rows.sort(Comparator.comparing((JSONObject p) -> p.getBigDecimal("price")).reversed());
        if (order.equals("salesDesc")) rows.sort(Comparator.comparing((JSONObject p) -> p.getLongValue("sales")).reversed());
        return productPage(s, rows, q);
    }

    static boolean has(JSONObject r, String keyword, String... keys) {
        for (String k : keys) {
            String v = r.getString(k);
            if (v != null && v.toLowerCase().contains(keyword.toLowerCase())) return true;
        }
        return false;
    }

    /** MallProductListResponse of the products whose name holds the keyword. */
    static Object search(Req q) {
        String kw = q.str("keyword", "");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : listed(q.store)) if (has(p, kw, "name", "fullName")) rows.add(p);
        return productPage(q.store, rows, q);
    }

    /** MemberServiceFollowResponse of the services matching keyword, nearest first when lat/lng come. */
    static Object serviceSearch(Req q) {
        final double lat = q.dbl("lat", 0), lng = q.dbl("lng", 0);
        String kw = q.str("keyword", "");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : q.store.rows("services"))
            if (has(r, kw, "name", "company", "keyword", "info", "address")) rows.add(r);
        if (lat > 0)
            rows.sort(Comparator.comparing(r -> Api.distance(lat, lng, r.getDoubleValue("lat"), r.getDoubleValue("lng"))));
        JSONObject o = Api.ok();
        o.put("page", Api.page(Api.services(q.store, rows), q));
        return o;
    }

    /**
     * DealsResponse (group-buy deals of table deals): category, city, keyword, within 10 km when
     * lat/lng come, sort 智能/价格低/价格高/人气/距离; page as sent (1-based), answered 0-based.
     */
    static Object businessSearch(Req q) {
        final double lat = q.dbl("lat", 0), lng = q.dbl("lng", 0);
        String kw = q.str("keyword", ""), cat = q.str("category", ""), city = q.str("city", "");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : q.store.rows("deals")) {
            if (!cat.isEmpty() && !cat.equals(d.getString("category"))) continue;
            if (!city.isEmpty() && !city.equals(d.getString("city"))) continue;
            if (!has(d, kw, "title", "description", "business_name")) continue;
            JSONObject c = Api.copy(d, "category", "lat", "lng");
            if (lat != 0) {
                double m = Api.distance(lat, lng, d.getDoubleValue("lat"), d.getDoubleValue("lng"));
                if (m > 10000) continue;
                c.put("distance", String.valueOf(Math.round(m)));
            }
            rows.add(c);
        }
        String sort = q.str("sort", "");
        if (sort.equals("价格低")) rows.sort(Comparator.comparing(d -> d.getDoubleValue("current_price")));
        if (sort.equals("价格高")) rows.sort(Comparator.comparing((JSONObject d) -> d.getDoubleValue("current_price")).reversed());
        if (sort.equals("人气")) rows.sort(Comparator.comparing((JSONObject d) -> d.getLongValue("purchase_count")).reversed());
        if (sort.equals("距离") && lat != 0) rows.sort(Comparator.comparing(d -> d.getLongValue("distance")));
        JSONObject page = Api.page(rows, q);
        JSONObject o = Api.ok();
        o.put("deals", page.get("content"));
        o.put("page", page.get("number"));
        o.put("limit", Api.PAGE_SIZE);
        o.put("total_count", rows.size());
        return o;
    }

    static boolean follows(Store s, String table, String key, long uid, long id) {
        for (JSONObject f : s.where(table, "memberId", uid)) if (f.getLongValue(key) == id) return true;
        return false;
    }

    /** Follows or unfollows; returns the new state. */
    static boolean toggle(Store s, String table, String key, long uid, long id) {
        for (JSONObject f : s.where(table, "memberId", uid))
            if (f.getLongValue(key) == id) {
                s.table(table).remove(f);
                return false;
            }
        JSONObject f = new JSONObject();
        f.put("memberId", uid);
        f.put(key, id);
        s.add(table, f);
        return true;
    }

    /**
     * MallProductDetailResponse. Variants are the products of the same goods group; a wholesale
     * store (serviceType 2) hides its prices from all but retail shop owners (serviceType 1).
     */
    static Object product(Req q) {
        Store s = q.store;
        JSONObject p = need(s, "products", q.num("id", 0), "商品不存在");
        JSONObject st = s.get("stores", p.getLongValue("storeId"));
        JSONObject o = Api.ok();
        o.put("product", Api.product(s, p));
        o.put("store", Api.store(s, st));
        o.put("storeFollow", st != null && follows(s, "storeFollows", "storeId", q.uid(), st.getLongValue("id")));
        o.put("productFollow", follows(s, "productFollows", "productId", q.uid(), p.getLongValue("id")));
        JSONArray images = new JSONArray();
        JSONArray paths = p.getJSONArray("images");
        if (paths == null) (paths = new JSONArray()).add(p.getString("image"));
        for (int i = 0; i < paths.size(); i++) {
            JSONObject im = new JSONObject();
            im.put("id", i + 1);
            for (String k : new String[]{"source", "large", "medium", "thumbnail"}) im.put(k, paths.getString(i));
            images.add(im);
        }
        o.put("productImages", images);
        o.put("attributeValues", p.getJSONArray("attributes"));
        o.put("paramsValues", p.getJSONArray("params"));
        List<JSONObject> variants = p.getLongValue("goods") == 0 ? new ArrayList<JSONObject>() : s.where("products", "goods", p.get("goods"));
        TreeMap<Long, JSONObject> specs = new TreeMap<>(), values = new TreeMap<>();
        for (JSONObject v : variants) {
            JSONArray ids = v.getJSONArray("specValueIds");
            if (ids != null) for (int i = 0; i < ids.size(); i++) {
                JSONObject sv = Api.specValue(s, ids.getLongValue(i));
                values.put(sv.getLongValue("id"), sv);
                specs.put(sv.getJSONObject("specification").getLongValue("id"), sv.getJSONObject("specification"));
            }
        }
        o.put("specifications", new ArrayList<>(specs.values()));
        o.put("specificationValues", new ArrayList<>(values.values()));
        o.put("products", MainApi.products(s, variants));
        JSONObject m = q.member();
        boolean own = m != null && st != null && m.getLongValue("myStoreid") == st.getLongValue("id");
        o.put("hidePrice", p.getBooleanValue("hidePrice")
                || (st != null && st.getIntValue("serviceType") == 2 && !own && MemberApi.serviceType(m) != 1));
        return o;
    }

    static Object productFollow(Req q) {
        long uid = q.login().getLongValue("id");
        JSONObject p = need(q.store, "products", q.num("id", 0), "商品不存在");
        JSONObject o = Api.ok();
        o.put("productFollow", toggle(q.store, "productFollows", "productId", uid, p.getLongValue("id")));
        return o;
    }

    static Object storeFollow(Req q) {
        long uid = q.login().getLongValue("id");
        JSONObject st = need(q.store, "stores", q.num("id", 0), "商铺不存在");
        JSONObject o = Api.ok();
        o.put("storeFollow", toggle(q.store, "storeFollows", "storeId", uid, st.getLongValue("id")));
        return o;
    }

    static BigDecimal price(Req q) {
        try {
            BigDecimal b = new BigDecimal(q.str("price").trim());
            if (b.signum() >= 0) return b;
        } catch (Exception e) {
        }
        throw new Api.Fail("价格不正确");
    }

    /** Copies the product into the member's own store with the name and price given. */
    static Object copy(Req q) {
        Store s = q.store;
        JSONObject m = q.login();
        JSONObject mine = need(s, "stores", m.getLongValue("myStoreid"), "您还没有商铺");
        JSONObject p = need(s, "products", q.num("id", 0), "商品不存在");
        BigDecimal price = price(q);
        if (price.signum() == 0) throw new Api.Fail("价格不正确");
        JSONObject c = Api.copy(p, "id", "createDate", "goods", "specValueIds", "variant", "sales", "hidePrice");
        String name = q.str("name", p.getString("name"));
        c.put("name", name);
        c.put("fullName", name);
        c.put("price", price);
        c.put("storeId", mine.getLongValue("id"));
        c.put("copiedFrom", p.getLongValue("id"));
        s.add("products", c);
        JSONObject o = Api.ok();
        o.put("product", Api.product(s, c));
        o.put("store", Api.store(s, mine));
        return o;
    }

    /** Changes name and price of a product of the member's store; price 0 removes it. */
    static Object modify(Req q) {
        Store s = q.store;
        JSONObject m = q.login();
        JSONObject p = need(s, "products", q.num("id", 0), "商品不存在");
        if (m.getLongValue("myStoreid") == 0 || p.getLongValue("storeId") != m.getLongValue("myStoreid"))
            throw new Api.Fail("不是您商铺的商品");
        BigDecimal price = price(q);
        p.put("name", q.str("name", p.getString("name")));
        p.put("fullName", p.getString("name"));
        p.put("price", price);
        if (price.signum() == 0) s.table("products").remove(p);
        JSONObject o = Api.ok();
        o.put("product", Api.product(s, p));
        return o;
    }

    /**
     * MallStroeResponse: store, its service, categories of its products, coupons still valid, products;
     * storeFollow = the member follows the store's service (its follow button toggles that by /hit).
     */
    static Object store(Req q) {
        Store s = q.store;
        JSONObject st = need(s, "stores", q.num("id", 0), "商铺不存在");
        long id = st.getLongValue("id");
        JSONObject o = Api.ok();
        o.put("store", Api.store(s, st));
        JSONObject service = s.get("services", st.getLongValue("serviceid"));
        o.put("storeFollow", service != null && q.uid() > 0 && Api.idsHas(service.getString("hitsIds"), q.uid()));
        o.put("ad", st.get("ad"));
        o.put("service", Api.service(s, service));
        List<JSONObject> products = new ArrayList<>();
        TreeMap<Long, JSONObject> cats = new TreeMap<>();
        for (JSONObject p : listed(s))
            if (p.getLongValue("storeId") == id) {
                products.add(p);
                JSONObject c = s.get("categories", p.getLongValue("categoryId"));
                if (c != null) cats.put(c.getLongValue("id"), Api.productType(c));
            }
        o.put("categoies", new ArrayList<>(cats.values()));
        o.put("products", MainApi.products(s, products));
        JSONArray coupons = new JSONArray();
        for (JSONObject c : s.where("coupons", "storeId", id))
            if (c.getBooleanValue("isEnabled") && c.getLongValue("endDate") > System.currentTimeMillis())
                coupons.add(Api.coupon(s, c, q.uid()));
        o.put("coupons", coupons);
        return o;
    }

    /** MallStroeAboutResponse. */
    static Object store2(Req q) {
        JSONObject st = need(q.store, "stores", q.num("id", 0), "商铺不存在");
        JSONObject o = Api.ok();
        o.put("store", Api.store(q.store, st));
        o.put("shippingMethods", st.getJSONArray("shippingMethods"));
        return o;
    }

    /** Records the member's visit (table serviceViews, his footprints) and counts it. */
    static Object serviceView(Req q) {
        JSONObject m = q.login();
        JSONObject r = need(q.store, "services", q.num("serviceId", 0), "服务不存在");
        JSONObject v = new JSONObject();
        v.put("memberId", m.getLongValue("id"));
        v.put("serviceId", r.getLongValue("id"));
        q.store.add("serviceViews", v);
        r.put("hitsCount", r.getIntValue("hitsCount") + 1);
        return Api.ok();
    }

    /** Follows or unfollows a service: the member in its hitsIds, followCount. ret 1 = now followed. */
    static Object hit(Req q) {
        long uid = q.login().getLongValue("id");
        JSONObject r = need(q.store, "services", q.num("serviceId", 0), "服务不存在");
        boolean now = !Api.idsHas(r.getString("hitsIds"), uid);
        r.put("hitsIds", now ? Api.idsAdd(r.getString("hitsIds"), uid) : Api.idsRemove(r.getString("hitsIds"), uid));
        r.put("followCount", Math.max(0, r.getIntValue("followCount") + (now ? 1 : -1)));
        JSONObject o = Api.ok();
        o.put("ret", now ? "1" : "0");
        o.put("data", r.getString("hitsIds"));
        return o;
    }

    /**
     * Gives the member a code of the coupon (table couponCodes): refused when expired, already
     * held, all given out (quantity), or, for a points coupon (isExchange), short of points.
     */
    static Object getCoupon(Req q) {
        Store s = q.store;
        JSONObject m = q.login();
        long uid = m.getLongValue("id");
        JSONObject c = need(s, "coupons", q.num("couponId", 0), "优惠券不存在");
        if (!c.getBooleanValue("isEnabled") || c.getLongValue("endDate") < System.currentTimeMillis())
            throw new Api.Fail("优惠券已过期");
        List<JSONObject> codes = s.where("couponCodes", "couponId", c.get("id"));
        for (JSONObject k : codes) if (k.getLongValue("memberId") == uid) throw new Api.Fail("您已领取过该优惠券");
        if (c.getIntValue("quantity") > 0 && codes.size() >= c.getIntValue("quantity")) throw new Api.Fail("优惠券已领完");
        long point = c.getBooleanValue("isExchange") ? c.getLongValue("point") : 0;
        if (point > 0) {
            if (m.getLongValue("point") < point) throw new Api.Fail("积分不足");
            m.put("point", m.getLongValue("point") - point);
            JSONObject log = new JSONObject();
            log.put("memberId", uid);
            log.put("event", "兑换优惠券");
            log.put("point", -point);
            s.add("points", log);
        }
        JSONObject k = new JSONObject();
        k.put("couponId", c.getLongValue("id"));
        k.put("memberId", uid);
        k.put("name", c.getString("name"));
        k.put("endDate", c.getLongValue("endDate"));
        k.put("isUsed", false);
        k.put("isExchange", c.getBooleanValue("isExchange"));
        k.put("storeId", c.getString("storeId"));
        s.add("couponCodes", k).put("couponCode", "YH" + k.getLongValue("id"));
        JSONObject o = Api.ok();
        o.put("result", "success");
        return o;
    }

    /** Records a share (table spreads: memberId, event, platform). */
    static Object spread(Req q) {
        JSONObject v = new JSONObject();
        v.put("memberId", q.uid());
        v.put("event", q.str("event"));
        v.put("platform", q.str("platform"));
        q.store.add("spreads", v);
        return Api.ok();
    }

    /**
     * MallStoreListResponse: station=1 the service stations; station=a station's id the stores
     * within 3 km of it, nearest first; else the stores (services with applyStore 1).
     */
    static Object listServiceType1(Req q) {
        long id = q.num("station", 0);
        boolean station = id == 1;
        final JSONObject at = id > 1 ? need(q.store, "services", id, "服务站不存在") : null;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : q.store.rows("services"))
            if (station ? r.getBooleanValue("station") : !r.getBooleanValue("station") && r.getIntValue("applyStore") == 1
                    && (at == null || km(at, r) <= 3))
                rows.add(r);
        if (at != null) rows.sort(Comparator.comparing(r -> km(at, r)));
        JSONObject o = Api.ok();
        o.put("page", Api.page(Api.services(q.store, rows), q));
        return o;
    }

    static double km(JSONObject a, JSONObject b) {
        return Api.distance(a.getDoubleValue("lat"), a.getDoubleValue("lng"), b.getDoubleValue("lat"), b.getDoubleValue("lng")) / 1000;
    }

    /** Adds quantity of the product to the member's cart (table cartItems: memberId, productId, quantity, selected). */
    static Object cartAdd(Req q) {
        Store s = q.store;
        long uid = q.login().getLongValue("id");
        JSONObject p = need(s, "products", q.num("id", 0), "商品不存在");
        long n = q.num("quantity", 1);
        if (n < 1) throw new Api.Fail("数量不正确");
        JSONObject item = null;
        for (JSONObject c : s.where("cartItems", "memberId", uid)) if (c.getLongValue("productId") == p.getLongValue("id")) item = c;
        long total = n + (item == null ? 0 : item.getLongValue("quantity"));
        if (p.getIntValue("stock") < total) throw new Api.Fail("库存不足");
        if (item == null) {
            item = new JSONObject();
            item.put("memberId", uid);
            item.put("productId", p.getLongValue("id"));
            item.put("selected", true);
            s.add("cartItems", item);
        }
        item.put("quantity", total);
        return Api.ok();
    }
}
