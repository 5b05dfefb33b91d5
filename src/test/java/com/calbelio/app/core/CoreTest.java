/*
 * Tests the shared plumbing under the screens: the Request/ResponseListener round trip with and
 * without a login or a listener, the ORMLite tables for sessions and messages, and prefs shared
 * across contexts. Callbacks put their results in AtomicReference holders that the test waits on,
 * since the anonymous listeners can only set final locals.
 */
package com.calbelio.app.core;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.calbelio.app.AppTest;
import com.calbelio.app.dao.DatabaseHelper;
import com.calbelio.app.dao.entity.Message;
import com.calbelio.app.dao.entity.Session;
import com.calbelio.app.model.MemberResponse;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CoreTest extends AppTest {

    @Test
    public void requestDeliversTheParsedModelOfTheLoggedInMember() {
        login(1);
        final AtomicReference<MemberResponse> got = new AtomicReference<>();
        // The answer arrives parsed as MemberResponse, the listener's type argument; here it is
        // member 1's info.
        new Request("/api/member/info").execute(new ResponseListener<MemberResponse>() {
            @Override
            public void onResponseEntity(int code, MemberResponse entity) {
                got.set(entity);
            }
        });
        waitFor(() -> got.get() != null);
        assertEquals(1, got.get().member.id);
        assertEquals("张三", got.get().member.name);
    }

    @Test
    public void refusedAnswerGoesToOnErrorResponseAndShowsItsMessage() {
        final AtomicReference<VolleyError> error = new AtomicReference<>();
        final AtomicReference<MemberResponse> got = new AtomicReference<>();
        // With no login the backend refuses. The answer goes to onErrorResponse only, and calling
        // super there shows the refusal message as a toast.
        new Request("/api/member/info").execute(new ResponseListener<MemberResponse>() {
            @Override
            public void onResponseEntity(int code, MemberResponse entity) {
                got.set(entity);
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                error.set(e);
                super.onErrorResponse(e);
            }
        });
        waitFor(() -> error.get() != null);
        assertNull(got.get());
        assertEquals("请先登录", toast());
    }

    @Test
    public void executeWithoutListenerStillSends() {
        login(2);
        Request request = new Request("/api/bind/push");
        request.addParam("deviceToken", "token-x");
        // A null listener is allowed: the request still goes out, and its binding is stored for
        // the logged-in member 2.
        request.execute(null);
        waitFor(() -> !backend.store.where("pushBindings", "deviceToken", "token-x").isEmpty());
        assertEquals(2, backend.store.where("pushBindings", "deviceToken", "token-x").get(0).getLongValue("memberId"));
    }

    @Test
    public void databaseTablesTakeAndReturnAMessage() throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        Dao<Session, Long> sessions = helper.getDao(Session.class);
        Dao<Message, Long> messages = helper.getDao(Message.class);
        Session session = new Session();
        session.uId = 1;
        session.sId = 7;
        // The session is created first so it has an id for the message's reference.
        sessions.create(session);
        Message message = new Message();
        message.id = 42;
        message.content = "你好";
        message.session = session;
        messages.create(message);

        Message back = messages.queryForId(42L);
        assertEquals("你好", back.content);
        // The fetched message carries only the session's id, so the session is read again by that
        // id to check sId 7.
        assertEquals(7, sessions.queryForId(back.session.id).sId);
    }

    @Test
    public void prefsWrittenThroughOneContextAreReadThroughAnother() {
        // A bare activity gives a context other than the application; prefs written through it are
        // read back through app.
        Context activity = Robolectric.setupActivity(Activity.class);
        new MemberPrefs_(activity).username().put("王五");
        assertEquals("王五", new MemberPrefs_(app).username().get());
    }
}
