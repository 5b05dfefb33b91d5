// Stand-in for the app's backend server: member account answers.
package backend;

import com.alibaba.fastjson.JSONObject;

public class MemberApi {
    public static void register(Router r) {
        r.on("/api/member/info", MemberApi::info);
    }

    /** The member's serviceType (his storeServiceType: 1 retail shop, 2 wholesaler, 0 none). */
    public static int serviceType(JSONObject m) {
        return m == null ? 0 : m.getIntValue("storeServiceType");
    }

    /** MemberResponse; the circle is the members whose parentId is this member. */
    static Object info(Req q) {
        return response(q.store, q.login());
    }

    static JSONObject response(Store s, JSONObject m) {
        JSONObject o = Api.ok();
        o.put("member", Api.member(s, m));
        o.put("income", m.getFloatValue("income"));
        o.put("memberSpreadCount", s.where("spreads", "memberId", m.get("id")).size());
        o.put("memberRelationCount", s.where("members", "parentId", m.get("id")).size());
        o.put("hasRelation", m.getLongValue("parentId") > 0);
        o.put("newUser", false);
        o.put("serviceType", serviceType(m));
        return o;
    }
}
