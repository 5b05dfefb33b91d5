// Stand-in for the app's backend server (which can't be had): cart, orders, payment, complaints and refunds.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tables: cartItems (memberId, productId, quantity; quick true for a quick-buy row, not in the cart),
 * orders (memberId, storeId, items, receiver fields, amounts, statuses), payments (Alipay/WeChat
 * payments waiting for an answer that the billing stand-ins never give), complaints and refunds
 * (orderId, content, contact, memo, status wait/success/confirmed). Order status: 4 unpaid,
 * 3 paid (goods to ship, service prepaid), 40 cash service to finish, 5 shipped, 6 completed,
 * 0 cancelled. 100 points pay 1 yuan.
 */
public class OrderApi {
    public static void register(Router r) {
        r.on("/api/member/cart/list", q -> cart(q, q.login()));
        r.on("/api/member/cart/edit", OrderApi::cartEdit);
        r.on("/api/member/cart/delete", OrderApi::cartDelete);
        r.on("/api/member/cart/clear", OrderApi::cartClear);
        r.on("/api/member/order/info", q -> confirm(q, q.login(), picked(q)));
        r.on("/api/member/order/quick", OrderApi::quick);
        r.on("/api/member/order/calculate", q -> totals(q.store, drafts(q, q.login(), picked(q), false)));
        r.on("/api/member/order/create", OrderApi::create);
        r.on("/api/member/order/payment", OrderApi::payment);
        r.on("/api/member/payment/submit", OrderApi::paySubmit);
        r.on("/api/member/recharge/submit", OrderApi::recharge);
        r.on("/api/member/order/view", q -> view(q, false));
        r.on("/api/member/order/view/store", q -> view(q, true));
        r.on("/api/member/order/complete", OrderApi::complete);
        r.on("/api/member/order/cancel", OrderApi::cancel);
        r.on("/api/member/order/delete", OrderApi::delete);
        r.on("/api/member/order/list", q -> list(q, false));
        r.on("/api/member/order/list/store", q -> list(q, true));
        for (String t : new String[]{"complaint", "refunds"}) {
            final String table = t.equals("refunds") ? "refunds" : "complaints";
            r.on("/api/member/order/" + t, q -> claim(q, table));
            r.on("/api/member/order/" + t + "/submit", q -> claimSubmit(q, table));
            r.on("/api/member/order/" + t + "/confirmed", q -> claimConfirm(q, table));
        }
    }

    static BigDecimal dec(JSONObject row, String key) {
        BigDecimal b = row.getBigDecimal(key);
        return b == null ? BigDecimal.ZERO : b;
    }

    /** A money amount as sent (at most 2 decimals, not negative); refused with msg otherwise. */
    static BigDecimal money(String s, String msg) {
        try {
            BigDecimal b = new BigDecimal(s.trim());
            if (b.signum() >= 0 && b.scale() <= 2) return b.setScale(2);
        } catch (Exception e) {
        }
        throw new Api.Fail(msg);
    }

    // ---- cart ----

    /** CartResponse: the member's cart rows (not quick-buy rows) grouped by store; price = their total. */
    static Object cart(Req q, JSONObject m) {
        Store s = q.store;
        Map<Long, JSONObject> groups = new LinkedHashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject c : s.where("cartItems", "memberId", m.get("id"))) {
            JSONObject p = s.get("products", c.getLongValue("productId"));
            if (p == null || c.getBooleanValue("quick")) continue;
            JSONObject g = groups.get(p.getLongValue("storeId"));
            if (g == null) {
                groups.put(p.getLongValue("storeId"), g = new JSONObject());
                g.put("store", Api.store(s, s.get("stores", p.getLongValue("storeId"))));
                g.put("cartItems", new JSONArray());
            }
            JSONObject i = new JSONObject();
            i.put("id", c.get("id"));
            i.put("quantity", c.get("quantity"));
            i.put("product", Api.product(s, p));
            g.getJSONArray("cartItems").add(i);
            total = total.add(dec(p, "price").multiply(BigDecimal.valueOf(c.getLongValue("quantity"))));
        }
        JSONObject cart = new JSONObject();
        cart.put("cartItemGroups", new ArrayList<>(groups.values()));
        cart.put("price", total);
        cart.put("effectivePrice", total);
        JSONObject o = Api.ok();
        o.put("cart", cart);
        return o;
    }

    static JSONObject cartRow(Req q, JSONObject m) {
        JSONObject c = q.store.get("cartItems", q.num("itemId", 0));
        if (c == null || c.getLongValue("memberId") != m.getLongValue("id")) throw new Api.Fail("购物车中没有该商品");
        return c;
    }

    /** Sets the quantity of a cart row: at least 1, at most the stock. */
    static Object cartEdit(Req q) {
        JSONObject m = q.login(), c = cartRow(q, m);
        long n = q.num("quantity", 0);
        if (n < 1) throw new Api.Fail("数量不能小于1");
        JSONObject p = q.store.get("products", c.getLongValue("productId"));
        if (p == null || p.getLongValue("stock") < n) throw new Api.Fail("库存不足");
        c.put("quantity", n);
        return cart(q, m);
    }

    static Object cartDelete(Req q) {
        JSONObject m = q.login();
        q.store.table("cartItems").remove(cartRow(q, m));
        return cart(q, m);
    }

    static Object cartClear(Req q) {
        JSONObject m = q.login();
        for (JSONObject c : q.store.where("cartItems", "memberId", m.get("id")))
            if (!c.getBooleanValue("quick")) q.store.table("cartItems").remove(c);
        return cart(q, m);
    }

    // ---- confirming and creating orders ----

    /** The caller's cart rows named in itemIds ("5,9") whose product still exists; refused when none. */
    static List<JSONObject> picked(Req q) {
        JSONObject m = q.login();
        List<JSONObject> out = new ArrayList<>();
        for (String id : q.str("itemIds", "").split(",")) {
            JSONObject c = id.trim().matches("\\d+") ? q.store.get("cartItems", Long.parseLong(id.trim())) : null;
            if (c != null && c.getLongValue("memberId") == m.getLongValue("id") && q.store.get("products", c.getLongValue("productId")) != null)
                out.add(c);
        }
        if (out.isEmpty()) throw new Api.Fail("购物车为空");
        return out;
    }

    /** Changes whenever the rows or their quantities change. */
    static String token(List<JSONObject> rows) {
        StringBuilder b = new StringBuilder();
        for (JSONObject c : rows) b.append(c.get("id")).append(':').append(c.get("quantity")).append(';');
        return Integer.toHexString(b.toString().hashCode());
    }

    /** Quick-buy (a service booking) of product id: one quick row replaces the member's earlier one. */
    static Object quick(Req q) {
        Store s = q.store;
        JSONObject m = q.login();
        JSONObject p = MallApi.need(s, "products", q.num("id", 0), "商品不存在");
        for (JSONObject c : s.where("cartItems", "memberId", m.get("id"))) if (c.getBooleanValue("quick")) s.table("cartItems").remove(c);
        JSONObject c = new JSONObject();
        c.put("memberId", m.getLongValue("id"));
        c.put("productId", p.getLongValue("id"));
        c.put("quantity", 1);
        c.put("quick", true);
        s.add("cartItems", c);
        JSONObject o = confirm(q, m, Collections.singletonList(c));
        o.put("quick", true);
        o.put("isCash", true);
        o.put("isOnlinePayment", true);
        return o;
    }

    /** MallOrderResponse to confirm: default receiver, service stations, draft orders (first coupon that applies), token. */
    static JSONObject confirm(Req q, JSONObject m, List<JSONObject> rows) {
        Store s = q.store;
        JSONObject o = totals(s, drafts(q, m, rows, true));
        JSONObject rc = null;
        for (JSONObject r : s.where("receivers", "memberId", m.get("id"))) if (rc == null || r.getBooleanValue("isDefault")) rc = r;
        o.put("receiver", rc == null ? null : AccountApi.receiver(s, rc));
        List<JSONObject> stations = new ArrayList<>();
        for (JSONObject r : s.rows("services")) if (r.getBooleanValue("station")) stations.add(Api.service(s, r));
        o.put("serviceReceives", stations);
        StringBuilder ids = new StringBuilder();
        for (JSONObject c : rows) ids.append(ids.length() == 0 ? "" : ",").append(c.get("id"));
        o.put("itemIds", ids.toString());
        o.put("cartToken", token(rows));
        return o;
    }

    static JSONObject totals(Store s, List<JSONObject> drafts) {
        JSONArray orders = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject d : drafts) {
            orders.add(shape(s, d));
            total = total.add(dec(d, "amount"));
        }
        JSONObject o = Api.ok();
        o.put("orders", orders);
        o.put("totalAmount", total);
        return o;
    }

    /**
     * One draft order per store of the rows: price = items × quantities (a quick row makes a service
     * order whose price is book_amount_<storeId>), the store's shipping (shipping_method_<storeId>
     * when it applies, else the cheapest), the coupon coupon_code_<storeId> (refused when it does not
     * apply; with first and none sent, the first that applies).
     */
    static List<JSONObject> drafts(Req q, JSONObject m, List<JSONObject> rows, boolean first) {
        Store s = q.store;
        Map<Long, JSONObject> byStore = new LinkedHashMap<>();
        for (JSONObject c : rows) {
            JSONObject p = s.get("products", c.getLongValue("productId"));
            long sid = p.getLongValue("storeId");
            JSONObject d = byStore.get(sid);
            if (d == null) {
                byStore.put(sid, d = new JSONObject());
                d.put("storeId", sid);
                d.put("isService", c.getBooleanValue("quick"));
                d.put("items", new JSONArray());
                d.put("price", BigDecimal.ZERO);
                d.put("quantity", 0);
            }
            JSONObject it = new JSONObject();
            for (String k : new String[]{"name", "image", "price"}) it.put(k, p.get(k));
            it.put("productId", p.get("id"));
            it.put("quantity", c.getLongValue("quantity"));
            d.getJSONArray("items").add(it);
            d.put("price", dec(d, "price").add(dec(p, "price").multiply(BigDecimal.valueOf(c.getLongValue("quantity")))));
            d.put("quantity", d.getLongValue("quantity") + c.getLongValue("quantity"));
        }
        for (JSONObject d : byStore.values()) {
            long sid = d.getLongValue("storeId");
            JSONObject st = MallApi.need(s, "stores", sid, "商铺不存在");
            BigDecimal freight = BigDecimal.ZERO;
            if (d.getBooleanValue("isService")) {
                String book = q.str("book_amount_" + sid, "");
                d.put("book_amount", book);
                d.put("price", book.isEmpty() ? BigDecimal.ZERO : money(book, "预订金额不正确"));
            } else {
                JSONObject sm = shipping(st, q.num("shipping_method_" + sid, 0), dec(d, "price"));
                d.put("shippingMethod", sm);
                if (sm != null) freight = dec(sm, "firstPrice");
            }
            List<JSONObject> codes = codes(s, m.getLongValue("id"), sid, dec(d, "price"), d.getLongValue("quantity"));
            String sent = q.str("coupon_code_" + sid, null);
            JSONObject code = first && sent == null && !codes.isEmpty() ? codes.get(0) : null;
            for (JSONObject k : codes) if (sent != null && sent.equals(k.getString("couponCode"))) code = k;
            if (sent != null && code == null) throw new Api.Fail("优惠券不可用");
            BigDecimal off = code == null ? BigDecimal.ZERO
                    : discount(s.get("coupons", code.getLongValue("couponId")), dec(d, "price"), d.getLongValue("quantity"));
            JSONArray shown = new JSONArray();
            for (JSONObject k : codes) shown.add(couponCode(k));
            d.put("couponCodes", shown);
            d.put("couponCode", code == null ? null : couponCode(code));
            d.put("couponDiscount", off);
            d.put("freight", freight);
            d.put("amount", dec(d, "price").add(freight).subtract(off));
            d.put("amountPaid", BigDecimal.ZERO);
        }
        return new ArrayList<>(byStore.values());
    }

    /**
     * The store's shipping method for an order of price: firstPrice is what it costs this order
     * (free from orderPrice on; a method with firstPrice 0 applies only from orderPrice on). The one
     * asked for when it applies, else the cheapest.
     */
    static JSONObject shipping(JSONObject st, long asked, BigDecimal price) {
        JSONObject best = null;
        for (JSONObject sm : Api.list(st.getJSONArray("shippingMethods"))) {
            boolean over = price.compareTo(dec(sm, "orderPrice")) >= 0;
            if (dec(sm, "firstPrice").signum() == 0 && !over) continue;
            JSONObject c = Api.copy(sm);
            c.put("firstPrice", over ? BigDecimal.ZERO : dec(sm, "firstPrice"));
            if (sm.getLongValue("id") == asked) return c;
            if (best == null || dec(c, "firstPrice").compareTo(dec(best, "firstPrice")) < 0) best = c;
        }
        return best;
    }

    /** The member's unused codes of the store's coupons that apply now to an order of price and n items. */
    static List<JSONObject> codes(Store s, long uid, long sid, BigDecimal price, long n) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject k : s.where("couponCodes", "memberId", uid)) {
            JSONObject c = s.get("coupons", k.getLongValue("couponId"));
            if (c != null && !k.getBooleanValue("isUsed") && c.getLongValue("storeId") == sid && discount(c, price, n) != null) out.add(k);
        }
        return out;
    }

    static final Pattern EXPRESSION = Pattern.compile("price\\s*([-*])\\s*([0-9.]+)");

    /** What coupon c takes off an order of price and n items now (priceExpression "price-10" or "price*0.9"); null when it does not apply. */
    static BigDecimal discount(JSONObject c, BigDecimal price, long n) {
        long now = System.currentTimeMillis();
        Matcher e = EXPRESSION.matcher(c.getString("priceExpression") == null ? "" : c.getString("priceExpression").trim());
        if (!c.getBooleanValue("isEnabled") || now < c.getLongValue("beginDate") || now > c.getLongValue("endDate") || !e.matches()
                || price.compareTo(dec(c, "minimumPrice")) < 0 || n < c.getLongValue("minimumQuantity")
                || (dec(c, "maximumPrice").signum() > 0 && price.compareTo(dec(c, "maximumPrice")) > 0)
                || (c.getLongValue("maximumQuantity") > 0 && n > c.getLongValue("maximumQuantity")))
            return null;
        BigDecimal v = new BigDecimal(e.group(2));
        BigDecimal after = e.group(1).equals("-") ? price.subtract(v) : price.multiply(v).setScale(2, RoundingMode.HALF_UP);
        return price.subtract(after.max(BigDecimal.ZERO));
    }

    /** model MallCouponCode. */
    static JSONObject couponCode(JSONObject k) {
        JSONObject o = new JSONObject();
        for (String key : new String[]{"id", "name", "couponCode", "endDate", "isUsed", "isExchange"}) o.put(key, k.get(key));
        return o;
    }

    /**
     * Creates the orders of the confirmed rows: refused when the cart changed since it was
     * confirmed, without receiver, below a store's minimum order, without booking amount, short of
     * stock or with a coupon that no longer applies. Takes stock, uses the coupons, empties the rows.
     */
    static Object create(Req q) {
        Store s = q.store;
        JSONObject m = q.login();
        List<JSONObject> rows = picked(q);
        String token = q.str("cartToken", null);
        if (token != null && !token.equals(token(rows))) throw new Api.Fail("购物车已变更，请重新下单");
        JSONObject rc = s.get("receivers", q.num("receiverId", 0));
        if (rc == null || rc.getLongValue("memberId") != m.getLongValue("id")) throw new Api.Fail("请添加配送地址");
        JSONObject station = s.get("services", q.num("mserviceId", 0));
        if (q.num("mserviceId", 0) != 0 && (station == null || !station.getBooleanValue("station"))) throw new Api.Fail("服务站不存在");
        boolean cash = q.num("paymentMethodId", 1) == 3;
        List<JSONObject> drafts = drafts(q, m, rows, false);
        for (JSONObject d : drafts) {
            JSONObject st = s.get("stores", d.getLongValue("storeId"));
            if (d.getBooleanValue("isService")) {
                if (dec(d, "price").signum() <= 0) throw new Api.Fail("预订金额必须填写");
            } else {
                if (dec(d, "price").compareTo(dec(st, "minOrder")) < 0)
                    throw new Api.Fail(st.getString("name") + "未达到起订金额" + st.get("minOrder") + "元");
                for (JSONObject it : Api.list(d.getJSONArray("items")))
                    if (s.get("products", it.getLongValue("productId")).getLongValue("stock") < it.getLongValue("quantity"))
                        throw new Api.Fail(it.getString("name") + "库存不足");
            }
        }
        JSONObject o = totals(s, new ArrayList<JSONObject>());
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (JSONObject d : drafts) {
            if (!d.getBooleanValue("isService")) stock(s, d, -1);
            if (d.get("couponCode") != null) s.get("couponCodes", d.getJSONObject("couponCode").getLongValue("id")).put("isUsed", true);
            d.remove("couponCodes");
            d.put("memberId", m.getLongValue("id"));
            for (String k : new String[]{"consignee", "phone", "address", "zipCode"}) d.put(k, rc.get(k));
            d.put("areaName", AccountApi.receiver(s, rc).get("areaName"));
            d.put("stationId", station == null ? 0 : station.getLongValue("id"));
            d.put("memo", q.str("memo_" + d.get("storeId"), ""));
            d.put("paymentMethodId", cash ? 3 : 1);
            d.put("paymentMethodName", cash ? "现金支付" : "在线支付");
            d.put("paymentStatus", "unpaid");
            d.put("shippingStatus", "unshipped");
            d.put("pointPaid", 0);
            d.put("status", cash ? (d.getBooleanValue("isService") ? 40 : 3) : 4);
            s.add("orders", d).put("sn", day + d.get("id"));
            o.getJSONArray("orders").add(shape(s, d));
            o.put("totalAmount", dec(o, "totalAmount").add(dec(d, "amount")));
        }
        for (JSONObject c : rows) s.table("cartItems").remove(c);
        o.put("paymentMethodId", cash ? 3 : 1);
        o.put("orderId", drafts.get(0).get("id"));
        return o;
    }

    /** Takes (sign -1) or puts back (+1) the stock of the order's items, counting sales. */
    static void stock(Store s, JSONObject o, int sign) {
        for (JSONObject it : Api.list(o.getJSONArray("items"))) {
            JSONObject p = s.get("products", it.getLongValue("productId"));
            if (p == null) continue;
            p.put("stock", p.getLongValue("stock") + sign * it.getLongValue("quantity"));
            p.put("sales", p.getLongValue("sales") - sign * it.getLongValue("quantity"));
        }
    }

    static String statusTxt(JSONObject o) {
        switch (o.getIntValue("status")) {
            case 4: return "待付款";
            case 3: return o.getBooleanValue("isService") ? "已预付" : "待发货";
            case 40: return "待完成";
            case 5: return "待收货";
            case 6: return "已完成";
            default: return "已取消";
        }
    }

    /** model MallOrder of an order row or draft. */
    static JSONObject shape(Store s, JSONObject o) {
        JSONObject r = Api.copy(o, "items", "storeId", "memberId", "stationId", "shippings", "pointPaid", "quantity",
                "deletedByMember", "deletedByStore", "paymentMethodId");
        r.put("store", Api.store(s, s.get("stores", o.getLongValue("storeId"))));
        JSONArray items = new JSONArray();
        for (JSONObject it : Api.list(o.getJSONArray("items"))) {
            JSONObject p = s.get("products", it.getLongValue("productId"));
            JSONObject i = Api.copy(it, "productId", "image");
            i.put("fullName", it.get("name"));
            i.put("thumbnail", it.get("image"));
            i.put("product", p != null ? Api.product(s, p) : Api.copy(it, "quantity"));
            items.add(i);
        }
        r.put("orderItems", items);
        r.put("amountPayable", dec(o, "amount").subtract(dec(o, "amountPaid")));
        if (o.containsKey("status")) {
            int st = o.getIntValue("status");
            r.put("statusTxt", statusTxt(o));
            r.put("orderStatusTxt", statusTxt(o));
            r.put("orderStatus", st == 4 ? "unconfirmed" : st == 6 ? "completed" : st == 0 ? "cancelled" : "confirmed");
        }
        return r;
    }

    // ---- payment and top-up ----

    /** The caller's orders named by sn ("sn1,sn2"), all still unpaid; refused otherwise. */
    static List<JSONObject> toPay(Req q, JSONObject m) {
        List<JSONObject> out = new ArrayList<>();
        for (String sn : q.str("sn", "").split(",")) {
            JSONObject o = q.store.first("orders", "sn", sn.trim());
            if (o == null || o.getLongValue("memberId") != m.getLongValue("id") || o.getBooleanValue("deletedByMember"))
                throw new Api.Fail("订单不存在");
            if (o.getIntValue("status") != 4) throw new Api.Fail("订单" + sn.trim() + "不是待付款订单");
            out.add(o);
        }
        return out;
    }

    static BigDecimal due(List<JSONObject> orders) {
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject o : orders) total = total.add(dec(o, "amount"));
        return total;
    }

    /** MallOrderResponse: the orders to pay, their total, the member's points and how many he may use (all, up to the total). */
    static Object payment(Req q) {
        JSONObject m = q.login();
        List<JSONObject> orders = toPay(q, m);
        JSONObject o = totals(q.store, orders);
        o.put("memberPoint", m.getLongValue("point"));
        o.put("usePoint", Math.min(m.getLongValue("point"), due(orders).movePointRight(2).longValue()));
        return o;
    }

    /** A payment waiting for Alipay (payInfo) or WeChat (platformData); state "wait". */
    static JSONObject pending(Store s, JSONObject pay, String plugin, String subject) {
        pay.put("plugin", plugin == null ? "alipay" : plugin.equals("2") ? "wechat" : plugin);
        pay.put("status", "wait");
        s.add("payments", pay);
        JSONObject o = Api.ok();
        o.put("state", "wait");
        if ("2".equals(plugin)) {
            JSONObject w = new JSONObject();
            w.put("appId", "wx0000standin");
            w.put("partnerId", "1900000109");
            w.put("prepayId", "wx" + pay.get("id"));
            w.put("nonceStr", Long.toHexString(pay.getLongValue("id") * 7919));
            w.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            w.put("packageValue", "Sign=WXPay");
            w.put("signType", "MD5");
            w.put("paySign", Integer.toHexString(w.toJSONString().hashCode()).toUpperCase());
            o.put("platformData", w);
        } else {
            o.put("payInfo", "out_trade_no=\"P" + pay.get("id") + "\"&subject=\"" + subject + "\"&total_fee=\"" + pay.get("amount") + "\"");
        }
        return o;
    }

    /**
     * Pays the orders: point (when usePoint) first, refused above the member's points or the total.
     * Points covering all mark the orders paid at once ("complate"); otherwise plugin "0" (points
     * only) is refused and Alipay (no plugin) or WeChat ("2") get a payment to wait for.
     */
    static Object paySubmit(Req q) {
        Store s = q.store;
        JSONObject m = q.login();
        List<JSONObject> orders = toPay(q, m);
        BigDecimal total = due(orders);
        long point = "true".equals(q.str("usePoint")) ? q.num("point", 0) : 0;
        if (point < 0 || point > m.getLongValue("point")) throw new Api.Fail("积分不足");
        BigDecimal rest = total.subtract(BigDecimal.valueOf(point).movePointLeft(2));
        if (rest.signum() < 0) throw new Api.Fail("使用积分超过订单金额");
        String plugin = q.str("paymentPluginId", null);
        if (rest.signum() > 0) {
            if ("0".equals(plugin)) throw new Api.Fail("积分不足以支付订单");
            JSONObject pay = new JSONObject();
            pay.put("memberId", m.getLongValue("id"));
            pay.put("sn", q.str("sn"));
            pay.put("point", point);
            pay.put("amount", rest);
            return pending(s, pay, plugin, "订单支付");
        }
        if (point > 0) AccountApi.addPoints(s, m, -point, "订单支付");
        for (JSONObject o : orders) {
            o.put("status", 3);
            o.put("paymentStatus", "paid");
            o.put("amountPaid", o.get("amount"));
            o.put("pointPaid", dec(o, "amount").movePointRight(2).longValue());
        }
        JSONObject o = Api.ok();
        o.put("state", "complate");
        return o;
    }

    /** Tops up the balance (income) by amount: with points ("0", 100 per yuan, refused when short) at once, else a payment to wait for. */
    static Object recharge(Req q) {
        Store s = q.store;
        JSONObject m = q.login();
        BigDecimal amount = money(q.str("amount", ""), "金额不正确");
        if (amount.signum() == 0) throw new Api.Fail("金额不正确");
        String plugin = q.str("paymentPluginId", null);
        if (!"0".equals(plugin)) {
            JSONObject pay = new JSONObject();
            pay.put("memberId", m.getLongValue("id"));
            pay.put("recharge", true);
            pay.put("amount", amount);
            return pending(s, pay, plugin, "余额充值");
        }
        long point = amount.movePointRight(2).longValue();
        if (point > m.getLongValue("point")) throw new Api.Fail("积分不足");
        AccountApi.addPoints(s, m, -point, "积分充值余额");
        AccountApi.addIncome(s, m, amount, "余额充值", "积分支付", 0);
        JSONObject o = Api.ok();
        o.put("state", "complate");
        return o;
    }

    // ---- one order ----

    /** The order as its buyer (store false) or its store's owner sees it; refused otherwise. */
    static JSONObject side(Req q, JSONObject m, boolean store, long id) {
        JSONObject o = q.store.get("orders", id);
        boolean ok = o != null && (store
                ? m.getLongValue("myStoreid") != 0 && o.getLongValue("storeId") == m.getLongValue("myStoreid") && !o.getBooleanValue("deletedByStore")
                : o.getLongValue("memberId") == m.getLongValue("id") && !o.getBooleanValue("deletedByMember"));
        if (!ok) throw new Api.Fail("订单不存在");
        return o;
    }

    /** The order of id as the caller sees it: his own, else his store's (store true). */
    static JSONObject either(Req q, JSONObject m, long id) {
        JSONObject o = q.store.get("orders", id);
        return side(q, m, o == null || o.getLongValue("memberId") != m.getLongValue("id"), id);
    }

    /** model MallOrderComplaint/OrderComplaint of the order's complaint or refund; null when none. */
    static JSONObject claimOf(Store s, String table, long orderId) {
        JSONObject c = s.first(table, "orderId", orderId);
        return c == null ? null : Api.copy(c, "orderId", "memberId", "storeId");
    }

    /** MallOrderViewResponse; mid is whom the receiver row's message button writes to (the buyer, for the store). */
    static Object view(Req q, boolean store) {
        Store s = q.store;
        JSONObject m = q.login();
        JSONObject o = side(q, m, store, q.num("id", 0));
        JSONObject st = s.get("stores", o.getLongValue("storeId"));
        JSONObject r = Api.ok();
        r.put("order", shape(s, o));
        r.put("shippings", o.getJSONArray("shippings"));
        r.put("complaint", claimOf(s, "complaints", o.getLongValue("id")));
        r.put("refunds", claimOf(s, "refunds", o.getLongValue("id")));
        r.put("mid", store ? o.getLongValue("memberId") : st == null ? 0 : st.getLongValue("mid"));
        if (o.getBooleanValue("isService") && st != null) r.put("memberService", Api.service(s, s.get("services", st.getLongValue("serviceid"))));
        r.put("station", Api.service(s, s.get("services", o.getLongValue("stationId"))));
        r.put("store", store);
        r.put("totalAmount", o.get("amount"));
        return r;
    }

    static JSONObject done(Store s, JSONObject o) {
        JSONObject r = Api.ok();
        r.put("order", shape(s, o));
        r.put("success", true);
        return r;
    }

    /** Puts back stock and coupon of an order that was never paid, and cancels it. */
    static void release(Store s, JSONObject o) {
        if (!o.getBooleanValue("isService")) stock(s, o, 1);
        JSONObject code = o.getJSONObject("couponCode");
        if (code != null && s.get("couponCodes", code.getLongValue("id")) != null) s.get("couponCodes", code.getLongValue("id")).put("isUsed", false);
        o.put("status", 0);
    }

    /**
     * The buyer confirms receipt of shipped goods (5) or a prepaid service as done (3); the store
     * confirms a cash service as done and paid (40). The store owner is paid what was paid online.
     */
    static Object complete(Req q) {
        Store s = q.store;
        JSONObject m = q.login();
        JSONObject o = either(q, m, q.num("id", 0));
        boolean buyer = o.getLongValue("memberId") == m.getLongValue("id"), service = o.getBooleanValue("isService");
        int st = o.getIntValue("status");
        if (buyer && (service ? st == 3 : st == 5)) {
            JSONObject owner = s.get("members", s.get("stores", o.getLongValue("storeId")).getLongValue("mid"));
            if ("paid".equals(o.getString("paymentStatus")) && owner != null)
                AccountApi.addIncome(s, owner, dec(o, "amountPaid"), "店铺销售收入", "订单" + o.getString("sn"), o.getLongValue("id"));
        } else if (!buyer && service && st == 40) {
            o.put("paymentStatus", "paid");
            o.put("amountPaid", o.get("amount"));
        } else {
            throw new Api.Fail("订单当前状态不能完成");
        }
        o.put("status", 6);
        return done(s, o);
    }

    /** The buyer cancels an order not yet paid. */
    static Object cancel(Req q) {
        JSONObject o = side(q, q.login(), false, q.num("id", 0));
        if (o.getIntValue("status") != 4 && o.getIntValue("status") != 40) throw new Api.Fail("订单当前状态不能取消");
        release(q.store, o);
        return done(q.store, o);
    }

    /** Removes the order from the buyer's (or with store=true the store's) list; an unpaid one is cancelled; refused while paid and under way. */
    static Object delete(Req q) {
        boolean store = "true".equals(q.str("store"));
        JSONObject o = side(q, q.login(), store, q.num("id", 0));
        int st = o.getIntValue("status");
        if (st == 3 || st == 5) throw new Api.Fail("订单进行中，不能删除");
        if (st == 4 || st == 40) release(q.store, o);
        o.put(store ? "deletedByStore" : "deletedByMember", true);
        return done(q.store, o);
    }

    /** MemberOrderResponse: the caller's orders, or (store) his store's sales orders, newest first. */
    static Object list(Req q, boolean store) {
        JSONObject m = q.login();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : q.store.rows("orders")) {
            boolean in = store ? m.getLongValue("myStoreid") != 0 && o.getLongValue("storeId") == m.getLongValue("myStoreid") && !o.getBooleanValue("deletedByStore")
                    : o.getLongValue("memberId") == m.getLongValue("id") && !o.getBooleanValue("deletedByMember");
            if (in) rows.add(0, shape(q.store, o));
        }
        JSONObject r = Api.ok();
        r.put("page", Api.page(rows, q));
        return r;
    }

    // ---- complaints and refunds (same shape; table complaints or refunds) ----

    /** OrderComplaintResponse: success and the complaint when the order (id) has one. */
    static Object claim(Req q, String table) {
        JSONObject o = either(q, q.login(), q.num("id", 0));
        JSONObject c = claimOf(q.store, table, o.getLongValue("id"));
        JSONObject r = Api.ok();
        r.put("success", c != null);
        r.put("complaint", c);
        return r;
    }

    /** The buyer files one per order (id); a refund only of a paid order not yet completed. */
    static Object claimSubmit(Req q, String table) {
        JSONObject m = q.login();
        JSONObject o = side(q, m, false, q.num("id", 0));
        if (q.store.first(table, "orderId", o.get("id")) != null) throw new Api.Fail("该订单已提交过");
        if (table.equals("refunds") && (!"paid".equals(o.getString("paymentStatus")) || (o.getIntValue("status") != 3 && o.getIntValue("status") != 5)))
            throw new Api.Fail("订单当前状态不能退款");
        JSONObject c = new JSONObject();
        c.put("orderId", o.getLongValue("id"));
        c.put("memberId", m.getLongValue("id"));
        c.put("storeId", o.getLongValue("storeId"));
        c.put("content", AccountApi.need(q, "content", "内容不可为空"));
        c.put("contact", AccountApi.need(q, "contact", "联系方式不可为空"));
        c.put("memo", "");
        c.put("status", "wait");
        q.store.add(table, c);
        JSONObject r = Api.ok();
        r.put("success", true);
        r.put("complaint", Api.copy(c, "orderId", "memberId", "storeId"));
        return r;
    }

    /**
     * Status 1: the store handles it (wait → success, with its memo); for a refund the buyer gets
     * back the points and the money (to his balance) he paid. Status 2: the buyer accepts
     * (success → confirmed).
     */
    static Object claimConfirm(Req q, String table) {
        Store s = q.store;
        JSONObject m = q.login();
        JSONObject c = MallApi.need(s, table, q.num("id", 0), "记录不存在");
        JSONObject o = s.get("orders", c.getLongValue("orderId"));
        long status = q.num("status", 0);
        String now = c.getString("status");
        if (status == 1 && m.getLongValue("myStoreid") == c.getLongValue("storeId") && !now.equals("confirmed")) {
            if (table.equals("refunds") && now.equals("wait")) {
                JSONObject buyer = s.get("members", o.getLongValue("memberId"));
                long point = o.getLongValue("pointPaid");
                if (point > 0) AccountApi.addPoints(s, buyer, point, "订单退款");
                BigDecimal cash = dec(o, "amountPaid").subtract(BigDecimal.valueOf(point).movePointLeft(2));
                if (cash.signum() > 0) AccountApi.addIncome(s, buyer, cash, "订单退款", "订单" + o.getString("sn"), o.getLongValue("id"));
                o.put("paymentStatus", "refunded");
            }
            c.put("status", "success");
            c.put("memo", q.str("memo", ""));
        } else if (status == 2 && m.getLongValue("id") == c.getLongValue("memberId") && now.equals("success")) {
            c.put("status", "confirmed");
        } else {
            throw new Api.Fail("不能修改状态");
        }
        JSONObject r = Api.ok();
        r.put("success", true);
        r.put("complaint", Api.copy(c, "orderId", "memberId", "storeId"));
        return r;
    }
}
