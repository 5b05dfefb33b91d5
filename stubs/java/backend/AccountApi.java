// Stand-in for the app's backend server (which can't be had): member account: login, addresses, cards, cash-out, records, follows.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Tables: regCodes (mobile, code), receivers (memberId, consignee, phone, address, areaId), cards
 * (memberId, type bank/alipay, bank, account, name, mobile), cashings (memberId, cashingType
 * point/income, point, amount, status wait, card fields), points (memberId, event, point), incomes
 * (memberId, title, amount, memo, orderId), feedbacks. Members' point and income are the balances.
 */
public class AccountApi {
    public static void register(Router r) {
        r.on("/api/reg/code", AccountApi::regCode);
        r.on("/api/memberadd", AccountApi::memberAdd);
        r.on("/api/member/invite/submit", AccountApi::invite);
        r.on("/api/member/info/edit", AccountApi::infoEdit);
        r.on("/api/area/list", AccountApi::areaList);
        r.on("/api/member/receiverlist", AccountApi::receiverList);
        r.on("/api/member/save_receiver", AccountApi::saveReceiver);
        r.on("/api/member/card/list", q -> mine(q, "cards"));
        r.on("/api/member/card/info", AccountApi::cardInfo);
        r.on("/api/member/card/add", AccountApi::cardAdd);
        r.on("/api/member/card/delete", AccountApi::cardDelete);
        r.on("/api/member/cashing/add", AccountApi::cashingAdd);
        r.on("/api/member/cashing/list", q -> mine(q, "cashings"));
        r.on("/api/member/income/list", q -> mine(q, "incomes"));
        r.on("/api/member/point/list", q -> mine(q, "points"));
        r.on("/api/member/relation/list", AccountApi::relationList);
        r.on("/api/member/memberservice/followlist", AccountApi::serviceFollowList);
        r.on("/api/member/product/followlist", AccountApi::productFollowList);
        r.on("/api/member/store/followlist", AccountApi::storeFollowList);
        r.on("/api/feedback/submit", AccountApi::feedback);
    }

    static final int INVITE_POINTS = 50;

    static boolean mobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /** Changes the member's points by point and records it. */
    public static void addPoints(Store s, JSONObject m, long point, String event) {
        m.put("point", m.getLongValue("point") + point);
        JSONObject r = new JSONObject();
        r.put("memberId", m.getLongValue("id"));
        r.put("event", event);
        r.put("point", point);
        s.add("points", r);
    }

    static BigDecimal income(JSONObject m) {
        return m.getBigDecimal("income") == null ? BigDecimal.ZERO : m.getBigDecimal("income");
    }

    /** Changes the member's income by amount and records it. */
    public static void addIncome(Store s, JSONObject m, BigDecimal amount, String title, String memo, long orderId) {
        m.put("income", income(m).add(amount));
        JSONObject r = new JSONObject();
        r.put("memberId", m.getLongValue("id"));
        r.put("title", title);
        r.put("amount", amount);
        r.put("memo", memo);
        r.put("orderId", orderId);
        s.add("incomes", r);
    }

    /** RegCodeResponse: a new 6-digit code for the number; its own code field carries it. */
    static Object regCode(Req q) {
        String mobile = q.str("mobile");
        if (!mobile(mobile)) throw new Api.Fail("手机号码不正确");
        String code = String.format("%06d", new Random().nextInt(1000000));
        for (JSONObject c : q.store.where("regCodes", "mobile", mobile)) q.store.table("regCodes").remove(c);
        JSONObject c = new JSONObject();
        c.put("mobile", mobile);
        c.put("code", code);
        q.store.add("regCodes", c);
        JSONObject o = Api.ok();
        o.put("code", code);
        return o;
    }

    /**
     * MemberResponse: by mobile with the code issued to it, else by openid (sign-in platforms);
     * an unknown member is created and answered as newUser.
     */
    static Object memberAdd(Req q) {
        Store s = q.store;
        String mobile = q.str("mobile", null), openid = q.str("openid", null);
        JSONObject m;
        if (mobile != null) {
            JSONObject c = s.first("regCodes", "mobile", mobile);
            if (c == null || !c.getString("code").equals(q.str("vCode", ""))) throw new Api.Fail("验证码不正确");
            s.table("regCodes").remove(c);
            m = s.first("members", "mobile", mobile);
        } else if (openid != null) {
            m = s.first("members", "openid", openid);
        } else {
            throw new Api.Fail("请输入手机号码");
        }
        boolean created = m == null;
        if (created) {
            m = new JSONObject();
            m.put("name", mobile != null ? "用户" + mobile.substring(7) : q.str("name", "用户"));
            m.put("mobile", mobile == null ? "" : mobile);
            m.put("head", q.str("head", ""));
            m.put("openid", openid);
            m.put("unionid", q.str("unionid", ""));
            m.put("point", 0);
            m.put("income", 0);
            JSONObject rank = new JSONObject();
            rank.put("id", 1);
            rank.put("name", "普通会员");
            m.put("memberRank", rank);
            m.put("serviceid", 0);
            m.put("storeServiceType", 0);
            m.put("myStoreid", 0);
            m.put("parentId", 0);
            s.add("members", m);
        }
        JSONObject o = MemberApi.response(s, m);
        o.put("newUser", created);
        return o;
    }

    /**
     * SuccessModel. A member's id as code makes him the inviter (both get points, answer code 1);
     * a coupon's id gives the member that coupon (answer code 0); else refused.
     */
    static Object invite(Req q) {
        Store s = q.store;
        JSONObject m = q.login();
        long code = q.num("code", 0);
        JSONObject inviter = s.get("members", code);
        JSONObject o = Api.ok();
        if (inviter != null) {
            if (inviter == m) throw new Api.Fail("不能填写自己的邀请码");
            if (m.getLongValue("parentId") > 0) throw new Api.Fail("您已填写过邀请码");
            m.put("parentId", code);
            addPoints(s, m, INVITE_POINTS, "填写邀请码");
            addPoints(s, inviter, INVITE_POINTS, "邀请好友" + m.getString("name"));
            o.put("code", 1);
        } else if (s.get("coupons", code) != null) {
            q.params.put("couponId", String.valueOf(code));
            MallApi.getCoupon(q);
        } else {
            throw new Api.Fail("邀请码/优惠码不存在");
        }
        o.put("success", true);
        return o;
    }

    /** MemberResponse after changing name, mobile and head (first "head" file) as sent. */
    static Object infoEdit(Req q) {
        Store s = q.store;
        JSONObject m = q.login();
        String name = q.str("name"), mobile = q.str("mobile");
        if (name != null && name.trim().isEmpty()) throw new Api.Fail("姓名不可为空");
        if (mobile != null) {
            if (!mobile(mobile)) throw new Api.Fail("手机号码不正确");
            JSONObject other = s.first("members", "mobile", mobile);
            if (other != null && other != m) throw new Api.Fail("该手机号已被使用");
            m.put("mobile", mobile);
        }
        if (name != null) m.put("name", name.trim());
        List<Req.Part> head = q.files.get("head");
        if (head != null && !head.isEmpty()) m.put("head", s.upload(head.get(0)));
        return MemberApi.response(s, m);
    }

    static JSONObject area(Store s, long id) {
        JSONObject a = s.get("areas", id);
        return a == null ? null : Api.copy(a);
    }

    /** AreaResponse: the children of id, else the provinces. */
    static Object areaList(Req q) {
        JSONObject o = Api.ok();
        o.put("areas", q.store.where("areas", "pId", q.num("id", 0)));
        return o;
    }

    /** model MallReceiver. */
    public static JSONObject receiver(Store s, JSONObject r) {
        JSONObject o = Api.copy(r, "memberId", "areaId");
        JSONObject a = area(s, r.getLongValue("areaId"));
        o.put("area", a);
        o.put("areaName", a == null ? "" : a.getString("fullName"));
        return o;
    }

    /** MallReceiverResponse. */
    static Object receiverList(Req q) {
        JSONArray list = new JSONArray();
        for (JSONObject r : q.store.where("receivers", "memberId", q.login().get("id"))) list.add(receiver(q.store, r));
        JSONObject o = Api.ok();
        o.put("receivers", list);
        return o;
    }

    static JSONObject own(Req q, String table, String msg) {
        JSONObject r = q.store.get(table, q.num("id", 0));
        if (r == null || r.getLongValue("memberId") != q.login().getLongValue("id")) throw new Api.Fail(msg);
        return r;
    }

    static String need(Req q, String key, String msg) {
        String v = q.str(key, "").trim();
        if (v.isEmpty()) throw new Api.Fail(msg);
        return v;
    }

    /** Adds a receiver, or saves over the member's receiver id. */
    static Object saveReceiver(Req q) {
        JSONObject m = q.login();
        JSONObject r = q.num("id", 0) == 0 ? new JSONObject() : own(q, "receivers", "地址不存在");
        String consignee = need(q, "consignee", "收货人不可为空"), address = need(q, "address", "地址不可为空");
        String phone = need(q, "phone", "电话不可为空");
        if (q.store.get("areas", q.num("areaId", 0)) == null) throw new Api.Fail("请选择地区");
        r.put("consignee", consignee);
        r.put("phone", phone);
        r.put("address", address);
        r.put("areaId", q.num("areaId", 0));
        if (!r.containsKey("id")) {
            r.put("memberId", m.getLongValue("id"));
            r.put("isDefault", q.store.where("receivers", "memberId", m.get("id")).isEmpty());
            q.store.add("receivers", r);
        }
        JSONObject o = Api.ok();
        o.put("id", r.get("id"));
        return o;
    }

    /** The member's rows of table, newest first, as a page. */
    static Object mine(Req q, String table) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : q.store.where(table, "memberId", q.login().get("id"))) rows.add(Api.copy(r, "memberId"));
        Collections.reverse(rows);
        JSONObject o = Api.ok();
        o.put("page", Api.page(rows, q));
        return o;
    }

    /** MemberCardResponse. */
    static Object cardInfo(Req q) {
        JSONObject o = Api.ok();
        o.put("memberCard", Api.copy(own(q, "cards", "账户不存在"), "memberId"));
        return o;
    }

    /** Checks the payout account fields and copies them into row. */
    static void account(Req q, JSONObject row) {
        String type = q.str("type", "");
        if (!type.equals("bank") && !type.equals("alipay")) throw new Api.Fail("账户类型不正确");
        row.put("type", type);
        row.put("bank", type.equals("bank") ? need(q, "bank", "银行名称不可为空") : "");
        row.put("account", need(q, "account", "账号不可为空"));
        row.put("name", need(q, "name", "收款人不可为空"));
        row.put("mobile", q.str("mobile", ""));
    }

    /** Adds a card, or saves over the member's card id. */
    static Object cardAdd(Req q) {
        JSONObject m = q.login();
        JSONObject c = q.num("id", 0) == 0 ? new JSONObject() : own(q, "cards", "账户不存在");
        account(q, c);
        if (!mobile(c.getString("mobile"))) throw new Api.Fail("手机号码不正确");
        if (!c.containsKey("id")) {
            c.put("memberId", m.getLongValue("id"));
            q.store.add("cards", c);
        }
        JSONObject o = Api.ok();
        o.put("id", c.get("id"));
        return o;
    }

    static Object cardDelete(Req q) {
        JSONObject c = own(q, "cards", "账户不存在");
        q.store.table("cards").remove(c);
        return Api.ok();
    }

    /** A cash-out request of points or income: taken from the balance at once, status wait. */
    static Object cashingAdd(Req q) {
        Store s = q.store;
        JSONObject m = q.login();
        String type = q.str("cashingType", "");
        JSONObject c = new JSONObject();
        account(q, c);
        c.put("memberId", m.getLongValue("id"));
        c.put("cashingType", type);
        c.put("status", "wait");
        c.put("memo", "");
        BigDecimal amount;
        long point;
        try {
            amount = new BigDecimal(q.str("amount", "0").trim());
            point = Long.parseLong(q.str("point", "0").trim());
        } catch (NumberFormatException e) {
            throw new Api.Fail("数目不正确");
        }
        if (type.equals("point")) {
            if (point <= 0) throw new Api.Fail("提取积分不正确");
            if (point > m.getLongValue("point")) throw new Api.Fail("积分不足");
            addPoints(s, m, -point, "积分提现");
            c.put("point", point);
            c.put("amount", 0);
        } else if (type.equals("income")) {
            if (amount.signum() <= 0) throw new Api.Fail("提取金额不正确");
            if (amount.compareTo(income(m)) > 0) throw new Api.Fail("收入不足");
            addIncome(s, m, amount.negate(), "提现", "", 0);
            c.put("amount", amount);
        } else {
            throw new Api.Fail("请选择提现方式");
        }
        s.add("cashings", c);
        return Api.ok();
    }

    /** MemberRelationResponse: the members whose parent is id (default the caller). */
    static Object relationList(Req q) {
        Store s = q.store;
        long id = q.num("id", 0) == 0 ? q.login().getLongValue("id") : q.num("id", 0);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : s.where("members", "parentId", id)) {
            JSONObject r = new JSONObject();
            r.put("id", c.get("id"));
            r.put("member", Api.member(s, c));
            r.put("childCount", s.where("members", "parentId", c.get("id")).size());
            rows.add(r);
        }
        JSONObject o = Api.ok();
        o.put("page", Api.page(rows, q));
        return o;
    }

    /** MemberServiceFollowResponse: services whose hitsIds hold the member, filtered by keyword. */
    static Object serviceFollowList(Req q) {
        long uid = q.login().getLongValue("id");
        String kw = q.str("keyword", "");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : q.store.rows("services"))
            if (Api.idsHas(r.getString("hitsIds"), uid) && MallApi.has(r, kw, "name", "company", "keyword", "info", "address"))
                rows.add(r);
        JSONObject o = Api.ok();
        o.put("page", Api.page(Api.services(q.store, rows), q));
        return o;
    }

    /** MallProductListResponse of the followed products. */
    static Object productFollowList(Req q) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : q.store.where("productFollows", "memberId", q.login().get("id"))) {
            JSONObject p = q.store.get("products", f.getLongValue("productId"));
            if (p != null) rows.add(p);
        }
        return MallApi.productPage(q.store, rows, q);
    }

    /** MemberStoreFollowResponse. */
    static Object storeFollowList(Req q) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : q.store.where("storeFollows", "memberId", q.login().get("id"))) {
            JSONObject st = q.store.get("stores", f.getLongValue("storeId"));
            if (st != null) rows.add(Api.store(q.store, st));
        }
        JSONObject o = Api.ok();
        o.put("page", Api.page(rows, q));
        return o;
    }

    /** OrderComplaintResponse with success. */
    static Object feedback(Req q) {
        JSONObject f = new JSONObject();
        f.put("memberId", q.uid());
        f.put("orderId", q.num("id", 0));
        f.put("content", need(q, "content", "内容不可为空"));
        f.put("contact", q.str("contact", ""));
        q.store.add("feedbacks", f);
        JSONObject o = Api.ok();
        o.put("success", true);
        return o;
    }
}
