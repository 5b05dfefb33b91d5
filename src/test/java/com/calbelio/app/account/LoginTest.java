/*
 * Drives sign-in end to end against the test backend: the social buttons, phone-code login from
 * request through countdown to the returned result, and the invite/coupon code screen. Codes are
 * read back from the backend's regCodes rows, not guessed, and outcomes are checked both on screen
 * and in the stored member rows.
 */
package com.calbelio.app.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.event.LoginEvent;
import com.calbelio.app.model.MemberResponse;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.InviteActivity_;
import com.calbelio.app.ui.LoginActivity_;
import com.calbelio.app.ui.MobileLoginActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AccountTest {
    /**
     * Counts LoginEvents delivered to onEvent while this test instance is registered on the
     * default EventBus.
     */
    int logins;

    public void onEvent(LoginEvent e) {
        logins++;
    }

    /**
     * Requests a code for the number and returns it from the backend. Waiting for the button to be
     * disabled means the request was accepted and its countdown started, so the regCodes row
     * exists before it is read.
     */
    String askCode(Activity m, String mobile) {
        type(m, R.id.mobile, mobile);
        click(m, R.id.getCode);
        waitFor(() -> !m.findViewById(R.id.getCode).isEnabled());
        return backend.store.first("regCodes", "mobile", mobile).getString("code");
    }

    @Test
    public void socialSignInSaysNoClient() {
        LoginActivity_ a = start(LoginActivity_.class);
        click(a, R.id.wechat);
        assertEquals("您没有安装微信客户端", toast());
        click(a, R.id.qq);
        assertEquals("您没有安装QQ客户端", toast());
    }

    @Test
    public void phoneLoginMakesNewMemberAndOffersInvite() {
        // Registered before the login starts so the LoginEvent it posts is counted, and
        // unregistered below once the flow is done.
        EventBus.getDefault().register(this);
        LoginActivity_ login = start(LoginActivity_.class);
        click(login, R.id.mobile);
        // The intent the login screen started for phone login; it is reused below so the result
        // comes back as the answer to that request.
        Intent toMobile = started(login);
        MobileLoginActivity_ m = start(MobileLoginActivity_.class, toMobile);
        String code = askCode(m, "13900000009");
        TextView getCode = (TextView) m.findViewById(R.id.getCode);
        assertTrue(getCode.getText().toString().endsWith("秒重新获取"));
        // Running 61 seconds of main-looper time lets the countdown run out, after which the
        // button is enabled again with the retry label.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("重新获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        type(m, R.id.code, code);
        click(m, R.id.login);
        finished(m);
        // Hands the phone screen's result to the login screen as its activity result. The checks
        // that follow expect the login screen to have stored the member id in prefs and the app
        // uid, started the invite screen and finished.
        shadowOf(login).receiveResult(toMobile, Activity.RESULT_OK, shadowOf(m).getResultIntent());
        EventBus.getDefault().unregister(this);
        long id = backend.store.first("members", "mobile", "13900000009").getLongValue("id");
        assertEquals(id, new MemberPrefs_(app).id().get().longValue());
        assertEquals(id, JyApplication.uid);
        assertEquals(InviteActivity_.class.getName(), started(login).getComponent().getClassName());
        assertEquals(1, logins);
        assertTrue(login.isFinishing());
        waitFor(() -> backend.store.first("pushBindings", "memberId", id) != null);
    }

    @Test
    public void wrongCodeIsRefusedThenKnownMemberLogsIn() {
        MobileLoginActivity_ m = start(MobileLoginActivity_.class);
        String code = askCode(m, "13800000001");
        // Appending a digit means the code always differs from the one sent.
        type(m, R.id.code, code + "1");
        click(m, R.id.login);
        waitFor(() -> "验证码不正确".equals(toast()));
        assertFalse(m.isFinishing());

        type(m, R.id.code, code);
        click(m, R.id.login);
        finished(m);
        MemberResponse r = (MemberResponse) shadowOf(m).getResultIntent().getSerializableExtra("result");
        assertEquals(1, r.member.id);
        assertFalse(r.newUser);
        // A successful login consumes the code, so no regCodes row is left for the number.
        assertNull(backend.store.first("regCodes", "mobile", "13800000001"));
    }

    @Test
    public void refusedNumberShowsMessageAndNoCountdown() {
        MobileLoginActivity_ m = start(MobileLoginActivity_.class);
        type(m, R.id.mobile, "1371111");
        click(m, R.id.getCode);
        waitFor(() -> "手机号码不正确".equals(toast()));
        assertTrue(m.findViewById(R.id.getCode).isEnabled());
    }

    @Test
    public void inviterCodeGivesPoints() {
        login(4);
        InviteActivity_ a = start(InviteActivity_.class);
        type(a, R.id.codeInput, "1");
        click(a, R.id.inviteSubmit);
        finished(a);
        assertEquals("成功领取积分", toast());
        // Code 1 names member 1 as inviter: member 4 becomes its child and both gain 50 points, 80
        // to 130 and 1200 to 1250.
        assertEquals(1, member(4).getLongValue("parentId"));
        assertEquals(80 + 50, member(4).getLongValue("point"));
        assertEquals(1200 + 50, member(1).getLongValue("point"));
    }

    @Test
    public void unknownAndOwnCodesRefusedCouponCodeClaims() throws Exception {
        login(4);
        InviteActivity_ a = start(InviteActivity_.class);
        type(a, R.id.codeInput, "999");
        click(a, R.id.inviteSubmit);
        waitFor(() -> "邀请码/优惠码不存在".equals(toast()));
        Thread.sleep(450);
        type(a, R.id.codeInput, "4");
        click(a, R.id.inviteSubmit);
        waitFor(() -> "不能填写自己的邀请码".equals(toast()));
        assertFalse(a.isFinishing());
        assertEquals(0, member(4).getLongValue("parentId"));

        // 301 is a coupon code rather than a member's: claiming it records a couponCodes row for
        // member 4.
        type(a, R.id.codeInput, "301");
        click(a, R.id.inviteSubmit);
        finished(a);
        assertEquals("成功领取优惠券", toast());
        JSONObject k = backend.store.first("couponCodes", "memberId", 4);
        assertEquals(301, k.getLongValue("couponId"));
    }
}
