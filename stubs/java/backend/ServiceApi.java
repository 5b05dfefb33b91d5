// Stand-in for the app's backend server (which can't be had): community services, moments, comments, check-in, apps.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServiceApi {
    /** Providers within this many metres of the member are "near". */
    static final double NEAR = 5000;

    public static void register(Router r) {
        r.on("/api/memberservice/topAd", ServiceApi::topAd);
        r.on("/api/memberservice/list", ServiceApi::list);
        r.on("/api/memberservice/list2", ServiceApi::list2);
        r.on("/api/memberservice/nearbylist", ServiceApi::nearby);
        r.on("/api/memberservice/service", ServiceApi::service);
        r.on("/api/memberservice/detail", ServiceApi::service);
        r.on("/api/memberservice/listServiceProduct", ServiceApi::serviceProducts);
        r.on("/api/member/memberservice/follow", MallApi::hit);
        r.on("/api/member/memberservice/approval", q -> vote(q, "approvalIds", "approval", "您已经赞过了"));
        r.on("/api/member/memberservice/tread", q -> vote(q, "treadIds", "tread", "您已经踩过了"));
        r.on("/api/member/memberservice/call", ServiceApi::call);
        r.on("/api/membermoment/list", ServiceApi::moments);
        r.on("/api/member/membermoment/delete", ServiceApi::momentDelete);
        r.on("/api/member/membermoment/photo", ServiceApi::momentAdd);
        r.on("/api/memberservice/commentlist", ServiceApi::comments);
        r.on("/api/member/memberservice/addcomment", ServiceApi::commentAdd);
        r.on("/api/member/memberservice/signin", ServiceApi::signin);
        r.on("/api/memberservicetype/list", ServiceApi::types);
        r.on("/api/member/memberservice/apply", ServiceApi::apply);
        r.on("/api/member/memberservice/update", ServiceApi::update);
        r.on("/api/member/memberservice/updateValid", ServiceApi::updateValid);
        r.on("/api/member/memberservice/photo", ServiceApi::icon);
        r.on("/api/apptype/list", ServiceApi::appTypes);
    }

    /** Services shown in the app: all but the paused ones (statusValid 0). */
    static List<JSONObject> running(Store s) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : s.rows("services")) if (r.getIntValue("statusValid") == 1) out.add(r);
        return out;
    }

    /** The type ids and their children. */
    static Set<Long> types(Store s, long... ids) {
        Set<Long> out = new HashSet<>();
        for (long id : ids) {
            if (id == 0) continue;
            out.add(id);
            for (JSONObject c : s.where("serviceTypes", "parentid", id)) out.add(c.getLongValue("id"));
        }
        return out;
    }

    static boolean ofTypes(JSONObject r, Set<Long> types) {
        JSONArray ids = r.getJSONArray("typeIds");
        if (ids != null) for (int i = 0; i < ids.size(); i++) if (types.contains(ids.getLongValue(i))) return true;
        return false;
    }

    /** MemberServiceTypeListResponse: the services banner and the city's providers of the types, latest check-in first. */
    static Object topAd(Req q) {
        Store s = q.store;
        Set<Long> types = types(s, q.num("typeid", 0), q.num("typeid2", 0));
        String city = q.str("city", "");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : running(s)) if (ofTypes(r, types) && MallApi.has(r, city, "city", "address")) rows.add(r);
        rows.sort(Comparator.comparing((JSONObject r) -> r.getLongValue("lastSigninTime")).reversed());
        JSONObject o = Api.ok();
        o.put("topAd", s.data.get("serviceTop"));
        o.put("memberservice", Api.services(s, rows));
        return o;
    }

    static double distance(JSONObject r, double lat, double lng) {
        return Api.distance(lat, lng, r.getDoubleValue("lat"), r.getDoubleValue("lng"));
    }

    /** MemberServiceTrackTypeResponse: rows nearest first, split into near (memberservice) and far (memberservice1). */
    static JSONObject nearFar(Req q, List<JSONObject> rows) {
        final double lat = q.dbl("lat", 0), lng = q.dbl("lng", 0);
        rows.sort(Comparator.comparing(r -> distance(r, lat, lng)));
        List<JSONObject> near = new ArrayList<>(), far = new ArrayList<>();
        for (JSONObject r : rows) (lat != 0 && distance(r, lat, lng) <= NEAR ? near : far).add(r);
        JSONObject o = Api.ok();
        o.put("memberservice", Api.services(q.store, near));
        o.put("memberservice1", Api.services(q.store, far));
        return o;
    }

    /** Providers of type id (all without one). */
    static Object list(Req q) {
        Set<Long> types = types(q.store, q.num("id", 0));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : running(q.store)) if (types.isEmpty() || ofTypes(r, types)) rows.add(r);
        return nearFar(q, rows);
    }

    /** The wholesale market: services of wholesalers (storeServiceType 2). */
    static Object list2(Req q) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : running(q.store))
            if (MemberApi.serviceType(q.store.get("members", r.getLongValue("memberId"))) == 2) rows.add(r);
        return nearFar(q, rows);
    }

    /** Providers within n degrees of lat/lng, nearest first. */
    static Object nearby(Req q) {
        final double lat = q.dbl("lat", 0), lng = q.dbl("lng", 0), n = q.dbl("n", 0.03);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : running(q.store))
            if (Math.abs(r.getDoubleValue("lat") - lat) <= n && Math.abs(r.getDoubleValue("lng") - lng) <= n) rows.add(r);
        rows.sort(Comparator.comparing(r -> distance(r, lat, lng)));
        JSONObject o = Api.ok();
        o.put("memberservice", Api.services(q.store, rows));
        return o;
    }

    /** MemberServiceResponse of serviceId (or id). */
    static Object service(Req q) {
        JSONObject o = Api.ok();
        o.put("memberservice", Api.service(q.store, MallApi.need(q.store, "services", q.num("serviceId", q.num("id", 0)), "服务不存在")));
        return o;
    }

    /** CustomCallDialogTypeResponse: the products of the member's store. */
    static Object serviceProducts(Req q) {
        JSONObject o = Api.ok();
        return MainApi.produtList(o, MainApi.storeProducts(q.store, q.store.get("members", q.num("memberId", 0)), o));
    }

    /** Up or down vote, once per member: his id into the ids list, the count up by one. */
    static Object vote(Req q, String ids, String count, String again) {
        long uid = q.login().getLongValue("id");
        JSONObject r = MallApi.need(q.store, "services", q.num("serviceId", 0), "服务不存在");
        if (Api.idsHas(r.getString(ids), uid)) throw new Api.Fail(again);
        r.put(ids, Api.idsAdd(r.getString(ids), uid));
        r.put(count, r.getIntValue(count) + 1);
        JSONObject o = Api.ok();
        JSONObject m = new JSONObject();
        m.put("approvalIds", r.getString("approvalIds"));
        o.put("memberservice", m);
        o.put("ret", "1");
        o.put("data", r.getString(ids));
        return o;
    }

    /** Records a call (table calls) and counts it. */
    static Object call(Req q) {
        JSONObject r = MallApi.need(q.store, "services", q.num("serviceId", 0), "服务不存在");
        JSONObject c = new JSONObject();
        c.put("memberId", q.login().getLongValue("id"));
        c.put("serviceId", r.getLongValue("id"));
        q.store.add("calls", c);
        r.put("callCount", r.getIntValue("callCount") + 1);
        return Api.ok();
    }

    /** model ServiceNewsType of a moments row. */
    static JSONObject moment(JSONObject m) {
        JSONObject o = new JSONObject();
        o.put("id", m.get("id"));
        o.put("content", m.getString("content"));
        o.put("createDate", m.getString("createDate"));
        JSONArray images = new JSONArray();
        for (Object p : m.getJSONArray("images")) {
            JSONObject i = new JSONObject();
            i.put("large", p);
            images.add(i);
        }
        o.put("productImages", images);
        return o;
    }

    /** ServiceNewsTypeResponse: the moments of member id, latest first. */
    static JSONObject momentList(Store s, long memberId) {
        List<JSONObject> rows = s.where("moments", "memberId", memberId);
        rows.sort(Comparator.comparing((JSONObject m) -> m.getLongValue("createDate")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject m : rows) list.add(moment(m));
        JSONObject o = Api.ok();
        o.put("membermoment", list);
        return o;
    }

    static Object moments(Req q) {
        return momentList(q.store, q.num("id", 0));
    }

    /** Deletes one of the member's own moments; answers his remaining ones. */
    static Object momentDelete(Req q) {
        long uid = q.login().getLongValue("id");
        JSONObject m = MallApi.need(q.store, "moments", q.num("momentId", 0), "动态不存在");
        if (m.getLongValue("memberId") != uid) throw new Api.Fail("只能删除自己的动态");
        q.store.table("moments").remove(m);
        return momentList(q.store, uid);
    }

    /** Posts a moment: content and up to 9 pictures img1..img9 (kept as uploads). */
    static Object momentAdd(Req q) {
        long uid = q.login().getLongValue("id");
        JSONArray images = new JSONArray();
        for (int i = 1; q.files.containsKey("img" + i); i++) for (Req.Part p : q.files.get("img" + i)) images.add(q.store.upload(p));
        String content = q.str("content", "");
        if (images.size() > 9) throw new Api.Fail("最多上传9张图片");
        if (images.isEmpty() && content.isEmpty()) throw new Api.Fail("请输入内容或选择图片");
        JSONObject m = new JSONObject();
        m.put("memberId", uid);
        m.put("content", content);
        m.put("images", images);
        q.store.add("moments", m);
        JSONObject o = Api.ok();
        o.put("membermoment", moment(m));
        return o;
    }

    /** SRecomendListTypeResponse: the comments of serviceId, latest first. */
    static Object comments(Req q) {
        List<JSONObject> rows = q.store.where("comments", "serviceId", q.num("serviceId", 0));
        rows.sort(Comparator.comparing((JSONObject c) -> c.getLongValue("createDate")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject c : rows) {
            JSONObject o = Api.copy(c, "serviceId", "memberId");
            o.put("createDate", c.getString("createDate"));
            list.add(o);
        }
        JSONObject o = Api.ok();
        o.put("commentList", list);
        return o;
    }

    /**
     * Adds a comment with three ratings 1-5 (not on one's own service); the service's
     * commentCount and average scores (one decimal) follow.
     */
    static Object commentAdd(Req q) {
        long uid = q.login().getLongValue("id");
        JSONObject r = MallApi.need(q.store, "services", q.num("serviceId", 0), "服务不存在");
        if (r.getLongValue("memberId") == uid) throw new Api.Fail("不能对自己评论");
        String[] keys = {"score", "score2", "score3"};
        JSONObject c = new JSONObject();
        int n = r.getIntValue("commentCount");
        for (int i = 0; i < 3; i++) {
            long v = q.num(keys[i], 0);
            if (v < 1 || v > 5) throw new Api.Fail("请先评分");
            c.put(keys[i], String.valueOf(v));
            double avg = (r.getDoubleValue("commentScore" + (i + 1)) * n + v) / (n + 1);
            r.put("commentScore" + (i + 1), String.valueOf(Math.round(avg * 10) / 10.0));
        }
        r.put("commentCount", n + 1);
        c.put("serviceId", r.getLongValue("id"));
        c.put("memberId", uid);
        c.put("title", q.str("title", ""));
        c.put("isAudit", "1");
        q.store.add("comments", c);
        JSONObject o = Api.ok();
        o.put("comment", Api.copy(c, "serviceId", "memberId", "createDate"));
        return o;
    }

    /** Daily check-in (table checkins, one per member and day): data success, or signed when done today. */
    static Object signin(Req q) {
        JSONObject m = q.login();
        String day = LocalDate.now(ZoneId.of("Asia/Shanghai")).toString();
        JSONObject o = Api.ok();
        for (JSONObject c : q.store.where("checkins", "memberId", m.get("id")))
            if (day.equals(c.getString("day"))) {
                o.put("data", "signed");
                return o;
            }
        JSONObject c = new JSONObject();
        c.put("memberId", m.getLongValue("id"));
        c.put("day", day);
        q.store.add("checkins", c);
        JSONObject r = q.store.get("services", m.getLongValue("serviceid"));
        if (r != null) {
            r.put("signin", 1);
            r.put("lastSigninTime", c.getLongValue("createDate"));
        }
        o.put("data", "success");
        return o;
    }

    /** MemberServiceTypeResponse: the top service types with their children. */
    static Object types(Req q) {
        JSONObject o = Api.ok();
        o.put("memberservicetype", Api.topServiceTypes(q.store));
        return o;
    }

    static boolean flag(Req q, String k) {
        String v = q.str(k, "");
        return v.equals("1") || v.equals("true");
    }

    /** The application form's fields into service row r; refused like the screen when one is missing. */
    static void fill(Req q, JSONObject r) {
        JSONArray types = new JSONArray();
        for (String t : q.str("types", "").split(","))
            if (!t.trim().isEmpty()) types.add(MallApi.need(q.store, "serviceTypes", Long.parseLong(t.trim()), "类别不存在").getLongValue("id"));
        if (types.isEmpty()) throw new Api.Fail("请选择服务类别");
        if (types.size() > 5) throw new Api.Fail("最多可选5个类别");
        String applyStore = q.str("applyStore", r.getString("applyStore") == null ? "1" : r.getString("applyStore"));
        String[] need = {"name", "请填写名称", "address", "请填写地址", "ower", "请填写联系人", "telephone", "请填写联系电话"};
        for (int i = 0; i < need.length; i += 2) if (q.str(need[i], "").isEmpty()) throw new Api.Fail(need[i + 1]);
        if (applyStore.equals("1") && q.str("company", "").isEmpty()) throw new Api.Fail("请输入店名");
        r.put("typeIds", types);
        r.put("applyStore", Integer.parseInt(applyStore));
        for (String k : new String[]{"name", "address", "ower", "telephone", "company", "info", "priceDesc", "workingDate",
                "keyword", "province", "city", "district", "adCode"})
            if (q.str(k) != null) r.put(k, q.str(k));
        for (String k : new String[]{"isDoor", "applyStation", "isCash", "isOnlinePayment"}) r.put(k, flag(q, k));
        if (q.dbl("lat", 0) != 0 && q.dbl("lng", 0) != 0) {
            r.put("lat", q.dbl("lat", 0));
            r.put("lng", q.dbl("lng", 0));
        }
        if (q.files.containsKey("photo")) r.put("owerCard", q.store.upload(q.files.get("photo").get(0)));
        if (q.files.containsKey("img")) r.put("icon", q.store.upload(q.files.get("img").get(0)));
    }

    static JSONObject answer(Store s, JSONObject r) {
        JSONObject o = Api.ok();
        o.put("memberservice", Api.service(s, r));
        return o;
    }

    /** An application (shop or provider) becomes the member's service, running and not yet audited. */
    static Object apply(Req q) {
        JSONObject m = q.login();
        if (q.store.get("services", m.getLongValue("serviceid")) != null) throw new Api.Fail("您已经提供服务了");
        JSONObject r = new JSONObject();
        fill(q, r);
        r.put("memberId", m.getLongValue("id"));
        r.put("status", 1);
        r.put("statusValid", 1);
        r.put("isAudit", false);
        for (String k : new String[]{"hitsIds", "approvalIds", "treadIds"}) r.put(k, "");
        for (String k : new String[]{"commentScore1", "commentScore2", "commentScore3"}) r.put(k, "0");
        q.store.add("services", r);
        m.put("serviceid", r.getLongValue("id"));
        return answer(q.store, r);
    }

    /** The member's own service (param key), else refused. */
    static JSONObject mine(Req q, String key) {
        JSONObject m = q.login();
        JSONObject r = MallApi.need(q.store, "services", q.num(key, 0), "服务不存在");
        if (r.getLongValue("memberId") != m.getLongValue("id")) throw new Api.Fail("不是您的服务");
        return r;
    }

    static Object update(Req q) {
        JSONObject r = mine(q, "id");
        fill(q, r);
        return answer(q.store, r);
    }

    /** Pauses a running service or resumes a paused one. */
    static Object updateValid(Req q) {
        JSONObject r = mine(q, "serviceId");
        r.put("statusValid", r.getIntValue("statusValid") == 1 ? 0 : 1);
        return answer(q.store, r);
    }

    /** MyOIconCommitTypeResponse: the uploaded img becomes the service's icon. */
    static Object icon(Req q) {
        JSONObject r = mine(q, "serviceId");
        if (!q.files.containsKey("img")) throw new Api.Fail("请选择图片");
        r.put("icon", q.store.upload(q.files.get("img").get(0)));
        JSONObject o = answer(q.store, r);
        o.put("name", r.getString("name"));
        return o;
    }

    /** AppTypeResponse: the app catalogue. */
    static Object appTypes(Req q) {
        JSONObject o = Api.ok();
        o.put("apptype", q.store.table("appTypes"));
        return o;
    }
}
