/*
 * Covers the about screen, the feedback form and logout, driving screens through AccountTest
 * helpers and checking results in the backend's store. The about test checks the version and the
 * no-update toast, and that the toolbar action leads to login until a member is signed in and to a
 * message list after. Logout is checked locally, in prefs and JyApplication.uid, and remotely, by
 * the push binding for this device's token disappearing.
 */
package com.calbelio.app.account;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.AboutUsActivity_;
import com.calbelio.app.ui.FeedbackActivity_;
import com.calbelio.app.ui.LoginActivity_;
import com.calbelio.app.ui.MainActivity_;
import com.calbelio.app.ui.MessageListActivity_;
import com.umeng.message.UmengRegistrar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutTest extends AccountTest {

    @Test
    public void aboutShowsVersionNoUpdateAndSupportChat() {
        AboutUsActivity_ a = start(AboutUsActivity_.class);
        assertEquals("版本号：v1.0", text(a.findViewById(android.R.id.content), R.id.currentVersion));
        click(a, R.id.check_version);
        assertEquals("没有更新", toast());
        menu(a, R.id.action);
        assertEquals(LoginActivity_.class.getName(), started(a).getComponent().getClassName());
        login(1);
        menu(a, R.id.action);
        Intent chat = started(a);
        assertEquals(MessageListActivity_.class.getName(), chat.getComponent().getClassName());
        // With 0 as the default, a missing sessionSId extra fails this check.
        assertEquals(1L, chat.getLongExtra("sessionSId", 0));
    }

    @Test
    public void feedbackIsSentEmptyRefused() {
        login(1);
        FeedbackActivity_ a = start(FeedbackActivity_.class);
        click(a, R.id.submit);
        assertEquals("内容不可为空", ((EditText) a.findViewById(R.id.content)).getError().toString());
        type(a, R.id.content, "希望增加夜间配送");
        type(a, R.id.contact, "13800000001");
        click(a, R.id.submit);
        // Submitting is asynchronous; the activity finishing marks that the answer came back, so
        // the toast and stored row are checked only after.
        finished(a);
        assertEquals("提交成功", toast());
        JSONObject f = backend.store.first("feedbacks", "memberId", 1);
        assertEquals("希望增加夜间配送", f.getString("content"));
    }

    @Test
    public void logoutClearsMemberAndUnbindsPush() throws Exception {
        login(1);
        MainActivity_ m = start(MainActivity_.class, new Intent(app, MainActivity_.class).putExtra("tabId", R.id.tab_app));
        String token = UmengRegistrar.getRegistrationId(app);
        waitFor(() -> text(m.findViewById(android.R.id.content), R.id.userName).equals("张三"));
        // Waits for the bind request fired by the main screen to end before reading the binding,
        // else the lookup could race it.
        settled("/api/bind/push");
        assertEquals(1, backend.store.first("pushBindings", "deviceToken", token).getLongValue("memberId"));
        click(m, R.id.logout);
        assertEquals(0, new MemberPrefs_(app).id().get().longValue());
        assertEquals(0, JyApplication.uid);
        assertEquals("登录", text(m.findViewById(android.R.id.content), R.id.logout));
        settled("/api/bind/push");
        assertTrue(backend.store.where("pushBindings", "deviceToken", token).isEmpty());
    }
}
