// Stand-in for the JuHe phone top-up API (a server that can't be had): checks the phone number and amount it is given.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

/** /ofpay/mobile/telcheck: a mainland mobile number and one of the top-up amounts; each check kept in table telChecks. */
public class JuHeApi {
    static final int[] AMOUNTS = {10, 20, 30, 50, 100, 200, 300, 500};

    public static void register(Router r) {
        r.on("/ofpay/mobile/telcheck", JuHeApi::telcheck);
    }

    static Object telcheck(Req q) {
        String phone = q.str("phoneno", ""), amount = q.str("cardnum", "");
        boolean ok = phone.matches("1[3-9]\\d{9}") && amount.matches("\\d{1,4}")
                && Arrays.stream(AMOUNTS).anyMatch(a -> a == Integer.parseInt(amount));
        JSONObject c = new JSONObject();
        c.put("phoneno", phone);
        c.put("cardnum", amount);
        c.put("allowed", ok);
        q.store.add("telChecks", c);
        JSONObject o = new JSONObject();
        o.put("error_code", ok ? 0 : 1);
        o.put("reason", ok ? "允许充值的手机号码及金额" : "不允许充值的手机号码以及金额");
        return o;
    }
}
