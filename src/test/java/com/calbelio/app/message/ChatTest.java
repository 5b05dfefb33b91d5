/*
 * Robolectric tests of the conversation list and the chat screen. Sessions and messages are
 * written straight into the app's local ORMLite database through the helpers below, while messages
 * sent from the chat go to the test backend. Each test logs in as member 2 first, because chatWith
 * looks up sessions of user 2. The tests check which sessions are listed, how sending text and a
 * location behaves, that another account's session stays apart, and the paging of 50 messages with
 * time rows.
 */
package com.calbelio.app.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.dao.entity.Message;
import com.calbelio.app.dao.entity.Session;
import com.calbelio.app.ui.MessageActivity_;
import com.calbelio.app.ui.MessageListActivity_;
import com.calbelio.app.ui.widget.BadgeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChatTest extends MessageTest {

    /**
     * Inserts a local session owned by member uid with the other party sId; updateTime drives the
     * order of the conversation list.
     */
    Session session(long uid, long sId, String name, long updateTime) throws Exception {
        Session s = new Session();
        s.uId = uid;
        s.sId = sId;
        s.name = name;
        s.updateTime = updateTime;
        sessions().create(s);
        return s;
    }

    /**
     * Stores an incoming (TYPE_FROM) message whose send and create times are equal, then points
     * the session at it and updates the session row, so the list shows the last message created
     * through this helper.
     */
    Message message(long id, Session s, String content, long sendTime, int isRead) throws Exception {
        Message m = new Message();
        m.id = id;
        m.type = Message.TYPE_FROM;
        m.content = content;
        m.sendTime = m.createTime = sendTime;
        m.isRead = isRead;
        m.session = s;
        messages().create(m);
        s.message = m;
        sessions().update(s);
        return m;
    }

    static Toolbar toolbar(android.app.Activity a) {
        return (Toolbar) a.findViewById(R.id.toolbar);
    }

    /** 李四's conversations, newest first, with last message and unread count; a row opens it, the menu the support chat. */
    @Test
    public void conversationsOfTheMemberFromTheLocalDatabase() throws Exception {
        login(2);
        // 张三's session holds a read message and an unread one, so its badge reads 1 and its last
        // message is "货到了".
        Session zhang = session(2, 1, "张三", 1000);
        message(11, zhang, "在吗", 900, 1);
        message(12, zhang, "货到了", 1000, 0);
        // 王五's session has updateTime 2000, newer than 张三's 1000, so it is row 0.
        message(13, session(2, 3, "王五", 2000), "好的", 2000, 1);
        // This session belongs to member 5, so the list must show only member 2's two sessions.
        message(14, session(5, 1, "张三", 3000), "别人的", 3000, 0);
        MessageActivity_ a = start(MessageActivity_.class);
        // rows waits until the adapter exists and holds exactly 2 items.
        RecyclerView rv = rows((RecyclerView) a.findViewById(R.id.recycler_view), 2);
        assertEquals("王五", text(row(rv, 0), R.id.name));
        assertEquals("张三", text(row(rv, 1), R.id.name));
        assertEquals("货到了", text(row(rv, 1), R.id.content));
        assertEquals(1, ((BadgeView) row(rv, 1).findViewById(R.id.unread)).getBadgeCount());
        assertFalse(text(row(rv, 1), R.id.time).isEmpty());
        row(rv, 1).performClick();
        Intent chat = started(a);
        assertEquals(MessageListActivity_.class.getName(), chat.getComponent().getClassName());
        // The chat screen is opened by the local session's database id.
        assertEquals(zhang.id, chat.getLongExtra("sessionId", 0));
        toolbar(a).getMenu().performIdentifierAction(R.id.action, 0);
        // The toolbar menu action opens a chat by the other party's id, here 1.
        assertEquals(1L, started(a).getLongExtra("sessionSId", 0));
    }

    /**
     * Opens a chat by the other party's id and waits until member 2's local session for that party
     * exists and the toolbar has a title, which marks the lookup as finished; it is only valid
     * after login(2).
     */
    MessageListActivity_ chatWith(long sId) throws Exception {
        MessageListActivity_ a = start(MessageListActivity_.class, new Intent().putExtra("sessionSId", sId));
        waitFor(() -> !session(2, sId).isEmpty() && toolbar(a).getTitle() != null && toolbar(a).getTitle().length() > 0);
        return a;
    }

    /**
     * Rows of the backend's messages table, that is, what the server received.
     */
    List<JSONObject> sent() {
        return backend.store.rows("messages");
    }

    /** 李四 opens a chat with 王五, not yet known: looked up, then a text and his location are sent, stored and shown. */
    @Test
    public void chatWithSomeoneNewSendsTextAndLocation() throws Exception {
        login(2);
        // The location message is built from these static coordinates, formatted to six decimals:
        // 23.13 becomes "23.130000".
        JyApplication.lat = 23.13;
        JyApplication.lng = 113.26;
        MessageListActivity_ a = chatWith(3);
        assertEquals("王五", toolbar(a).getTitle().toString());
        EditText content = (EditText) a.findViewById(R.id.content);
        content.setText("到了吗");
        a.findViewById(R.id.send).performClick();
        // Two items: a time row at position 0 and the sent text at position 1.
        RecyclerView rv = rows((RecyclerView) a.findViewById(R.id.recycler_view), 2);
        assertEquals("到了吗", text(row(rv, 1), R.id.content));
        assertEquals(3, sent().get(0).getJSONObject("receiver").getLongValue("id"));
        // The message is stored locally under the id the server assigned, in a session with party
        // 3 and type TYPE_TO.
        Message stored = messages().queryForId(sent().get(0).getLongValue("id"));
        assertEquals(3, stored.session.sId);
        assertEquals(Message.TYPE_TO, stored.type);

        // The add button reveals the send-location control, which must be visible before it is
        // tapped.
        a.findViewById(R.id.msg_add).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.send_pos).getVisibility());
        a.findViewById(R.id.send_pos).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three items: the time row, the text and the location message.
        rows(rv, 3);
        assertTrue(sent().get(1).getString("uri").contains("action=map&lat=23.130000&lng=113.260000"));
        assertEquals("我的位置信息，请点击查看。", text(row(rv, 2), R.id.content));
        // After the location is sent, the text input is visible again.
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    /** 李四 opens the chat with 张三 on a device where member 5 chatted with him: a session of his own, without 5's messages. */
    @Test
    public void chatOfAnotherAccountIsNotOpened() throws Exception {
        // Stored before login, as member 5's data left on the same device.
        message(14, session(5, 1, "张三", 3000), "别人的", 3000, 0);
        login(2);
        MessageListActivity_ a = chatWith(1);
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Member 5 still has exactly one session with party 1, so member 2's chat created its own
        // session instead of taking that one.
        assertEquals(1, session(5, 1).size());
    }

    /** An empty text can't be sent; one of blanks only is refused by the server: nothing sent or stored. */
    @Test
    public void emptyTextIsNotSent() throws Exception {
        login(2);
        MessageListActivity_ a = chatWith(1);
        // With empty input the send button is disabled, so no click is possible.
        assertFalse(a.findViewById(R.id.send).isEnabled());
        ((EditText) a.findViewById(R.id.content)).setText("   ");
        a.findViewById(R.id.send).performClick();
        waitFor(() -> "消息内容不可为空".equals(toast()));
        // The server refused the blank text, and neither the backend nor the local database holds
        // a message.
        assertTrue(sent().isEmpty());
        assertEquals(0, messages().countOf());
    }

    /** 60 stored messages open as the newest 50 under a time row; at the top the older 10 come with theirs. */
    @Test
    public void chatPagesOf50WithTimeRows() throws Exception {
        login(2);
        Session s = session(2, 3, "王五", 1000);
        // 60 messages 10 s apart, sent from 1,010,000 to 1,600,000 ms, all read.
        for (int i = 1; i <= 60; i++) message(i, s, "消息" + i, 1000000 + i * 10000L, 1);
        MessageListActivity_ a = start(MessageListActivity_.class, new Intent().putExtra("sessionId", s.id));
        // 51 items: one time row and the newest 50 messages, so 消息11 is at position 1.
        RecyclerView rv = rows((RecyclerView) a.findViewById(R.id.recycler_view), 51);
        assertEquals("消息11", text(row(rv, 1), R.id.content));
        assertEquals(1, rv.getAdapter().getItemViewType(0));
        // Scrolling to position 0 reaches the top, which loads the older page.
        row(rv, 0);
        // 62 = 51 + 10 older messages + their time row: position 0 is a time row, 1 to 10 hold 消息1
        // to 消息10, 11 is the time row over 消息11, and 12 to 61 hold the rest.
        rows(rv, 62);
        assertEquals("消息1", text(row(rv, 1), R.id.content));
        assertEquals(1, rv.getAdapter().getItemViewType(11));
    }
}
