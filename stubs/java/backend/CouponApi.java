// Stand-in for the app's backend server (which can't be had): coupons, sharing, red packets, messages.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CouponApi {
    public static void register(Router r) {
        r.on("/api/coupon/list", CouponApi::list);
        r.on("/api/member/coupon/store", CouponApi::storeList);
        r.on("/api/member/coupon/member", CouponApi::memberList);
        r.on("/api/member/coupon/create", CouponApi::create);
        r.on("/api/share/list", CouponApi::shares);
        r.on("/api/member/hongbao/add", CouponApi::hongbaoAdd);
        r.on("/api/member/hongbao/build", CouponApi::hongbaoBuild);
        r.on("/api/member/m", CouponApi::member);
        r.on("/api/member/message/add", CouponApi::messageAdd);
    }

    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        rows.sort(Comparator.comparing((JSONObject c) -> c.getLongValue("createDate")).thenComparing(c -> c.getLongValue("id")));
        Collections.reverse(rows);
        return rows;
    }

    static JSONObject couponPage(Req q, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : newestFirst(rows)) out.add(Api.coupon(q.store, c, q.uid()));
        JSONObject o = Api.ok();
        o.put("page", Api.page(out, q));
        return o;
    }

    /** MallCouponResponse: the coupons that can be claimed now (enabled, begun, not expired). */
    static Object list(Req q) {
        long now = System.currentTimeMillis();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : q.store.rows("coupons"))
            if (c.getBooleanValue("isEnabled") && c.getLongValue("beginDate") <= now && c.getLongValue("endDate") > now) rows.add(c);
        return couponPage(q, rows);
    }

    static JSONObject myStore(Req q) {
        JSONObject st = q.store.get("stores", q.login().getLongValue("myStoreid"));
        if (st == null) throw new Api.Fail("您还没有商铺");
        return st;
    }

    /** MallCouponResponse: all coupons of the member's own store. */
    static Object storeList(Req q) {
        return couponPage(q, q.store.where("coupons", "storeId", myStore(q).get("id")));
    }

    /** MallCouponCodeResponse: the member's coupon codes (table couponCodes), each with its coupon. */
    static Object memberList(Req q) {
        long uid = q.login().getLongValue("id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject k : newestFirst(q.store.where("couponCodes", "memberId", uid))) {
            JSONObject o = Api.copy(k, "couponId", "memberId");
            JSONObject c = q.store.get("coupons", k.getLongValue("couponId"));
            o.put("coupon", c == null ? null : Api.coupon(q.store, c, uid));
            out.add(o);
        }
        JSONObject o = Api.ok();
        o.put("page", Api.page(out, q));
        return o;
    }

    /** End of the day of a date sent as y-M-d; refused when unreadable or already past. */
    static long endOfDay(Req q) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
            f.setLenient(false);
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(q.str("endDate").trim()));
            c.add(Calendar.DAY_OF_MONTH, 1);
            long end = c.getTimeInMillis() - 1;
            if (end < System.currentTimeMillis()) throw new Api.Fail("有效期已过");
            return end;
        } catch (Api.Fail e) {
            throw e;
        } catch (Exception e) {
            throw new Api.Fail("有效期不正确");
        }
    }

    static BigDecimal amount(Req q, String key) {
        try {
            BigDecimal b = new BigDecimal(q.str(key).trim());
            if (b.signum() > 0 && b.scale() <= 2) return b;
        } catch (Exception e) {
        }
        throw new Api.Fail("金额不正确");
    }

    static long count(Req q, String key) {
        long n = q.num(key, 0);
        if (n < 1) throw new Api.Fail("数量不正确");
        return n;
    }

    /** A store's coupon: price off any order, quantity codes, valid from now to the end of endDate. */
    static Object create(Req q) {
        JSONObject st = myStore(q);
        String name = q.str("name", "").trim(), intro = q.str("introduction", "").trim();
        if (name.isEmpty()) throw new Api.Fail("名称不可为空");
        BigDecimal price = amount(q, "price");
        long quantity = count(q, "maxQuantity");
        JSONObject c = new JSONObject();
        c.put("storeId", st.getLongValue("id"));
        c.put("name", name);
        c.put("introduction", intro);
        c.put("minimumPrice", 0);
        c.put("maximumPrice", 0);
        c.put("minimumQuantity", 0);
        c.put("maximumQuantity", 0);
        c.put("priceExpression", "price-" + price.toPlainString());
        c.put("beginDate", System.currentTimeMillis());
        c.put("endDate", endOfDay(q));
        c.put("point", 0);
        c.put("isEnabled", true);
        c.put("isExchange", false);
        c.put("quantity", quantity);
        q.store.add("coupons", c);
        JSONObject o = Api.ok();
        o.put("id", c.get("id"));
        return o;
    }

    /** ShareListResponse: the share entries (seed key shares). */
    static Object shares(Req q) {
        JSONObject o = Api.ok();
        o.put("shares", q.store.table("shares"));
        return o;
    }

    /**
     * HongBaoResponse: a red packet (table hongbaos) of amount yuan in quantity parts, paid with
     * amount × 100 of the member's points (at least 1 point a part); built when it has been shared.
     */
    static Object hongbaoAdd(Req q) {
        Store s = q.store;
        JSONObject m = q.login();
        BigDecimal amount = amount(q, "amount");
        long quantity = count(q, "quantity");
        long point = amount.movePointRight(2).longValue();
        if (point < quantity) throw new Api.Fail("每个红包至少0.01元");
        String type = q.str("type", "");
        if (!type.equals("random") && !type.equals("normal")) throw new Api.Fail("红包类型不正确");
        long end = endOfDay(q);
        if (m.getLongValue("point") < point) throw new Api.Fail("积分不足");
        m.put("point", m.getLongValue("point") - point);
        JSONObject log = new JSONObject();
        log.put("memberId", m.getLongValue("id"));
        log.put("event", "发红包");
        log.put("point", -point);
        s.add("points", log);
        JSONObject h = new JSONObject();
        h.put("memberId", m.getLongValue("id"));
        h.put("type", type);
        h.put("amount", amount);
        h.put("point", point);
        h.put("quantity", quantity);
        h.put("endDate", end);
        h.put("built", false);
        s.add("hongbaos", h);
        JSONObject o = Api.ok();
        o.put("id", h.get("id"));
        o.put("title", m.getString("name") + "的红包");
        o.put("desc", m.getString("name") + "发了" + quantity + "个红包，共" + amount.toPlainString() + "元，快来抢！");
        o.put("img", "http://www.app.example/resources/bao3.png");
        o.put("url", "http://www.app.example/invite/hongbao?id=" + h.get("id") + "&uid=" + m.get("id"));
        o.put("member", Api.member(s, m));
        return o;
    }

    /** Marks the member's red packet as sent out (built), once. */
    static Object hongbaoBuild(Req q) {
        JSONObject m = q.login();
        JSONObject h = q.store.get("hongbaos", q.num("id", 0));
        if (h == null || h.getLongValue("memberId") != m.getLongValue("id")) throw new Api.Fail("红包不存在");
        if (h.getBooleanValue("built")) throw new Api.Fail("红包已发出");
        h.put("built", true);
        h.put("buildDate", System.currentTimeMillis());
        return Api.ok();
    }

    /** MemberResponse of the member id (a chat partner). */
    static Object member(Req q) {
        q.login();
        JSONObject m = MallApi.need(q.store, "members", q.num("id", 0), "用户不存在");
        JSONObject o = Api.ok();
        o.put("member", Api.member(q.store, m));
        return o;
    }

    static JSONObject user(JSONObject m) {
        JSONObject u = new JSONObject();
        for (String k : new String[]{"id", "name", "head"}) u.put(k, m.get(k));
        return u;
    }

    /** MessageResponse: a chat message (table messages) from the member to receiverId, type 3 as received. */
    static Object messageAdd(Req q) {
        JSONObject m = q.login();
        JSONObject to = MallApi.need(q.store, "members", q.num("receiverId", 0), "接收人不存在");
        String content = q.str("content", "").trim();
        if (content.isEmpty()) throw new Api.Fail("消息内容不可为空");
        JSONObject msg = new JSONObject();
        msg.put("title", "");
        msg.put("content", content);
        msg.put("uri", q.str("uri", ""));
        msg.put("type", 3);
        msg.put("json", "");
        msg.put("sender", user(m));
        msg.put("receiver", user(to));
        q.store.add("messages", msg);
        JSONObject o = Api.ok();
        o.put("message", msg);
        return o;
    }
}
