/*
 * Robolectric tests of push handling: MessageTest.push delivers a custom payload as the push
 * broadcast, and the tests check what the app stores locally, which notification it posts and
 * where a tap on it leads. JyApplication.sessionId marks the chat screen that is open, and a push
 * into that chat is shown there instead of being notified. The last test checks that the device
 * token is bound to the member on the backend and unbound at logout.
 */
package com.calbelio.app.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.dao.entity.Session;
import com.calbelio.app.ui.MainActivity_;
import com.calbelio.app.ui.MemberCouponActivity_;
import com.calbelio.app.ui.MemberWalletActivity_;
import com.calbelio.app.ui.MessageListActivity_;
import com.calbelio.app.ui.OrderViewActivity_;
import com.calbelio.app.ui.widget.BadgeView;
import com.umeng.message.UmengRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends MessageTest {

    /**
     * Shadow of the notification manager, used to read posted notifications by id.
     */
    ShadowNotificationManager notes;

    @Before
    public void noChatOpen() {
        // 0 means no chat screen is open, so each test starts with pushes notified rather than
        // shown in a chat.
        JyApplication.sessionId = 0;
        notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Waits for message id to be stored and notified; the notification's tap intent. */
    Intent notified(long id, String content) throws Exception {
        // The message is polled in the local database first, because the session it belongs to
        // gives the notification id.
        waitFor(() -> messages().queryForId(id) != null);
        Session s = messages().queryForId(id).session;
        waitFor(() -> {
            // The notification id is the local session id cast to int, so each session has at most
            // one notification, replaced by its next message.
            Notification n = notes.getNotification((int) s.id);
            return n != null && content.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
        // Returns the intent saved inside the notification's PendingIntent, that is, what a tap
        // would start.
        return shadowOf(notes.getNotification((int) s.id).contentIntent).getSavedIntent();
    }

    /** 张三's chat push to 李四 on the "my" tab: stored as session and message, counted in both badges; the tap opens the chat. */
    @Test
    public void chatPushStoredCountedAndNotified() throws Exception {
        login(2);
        // Starts on the tab_app tab, whose tab_app view and messageCount badge both carry the
        // unread count.
        MainActivity_ main = start(MainActivity_.class, new Intent().putExtra("tabId", R.id.tab_app));
        // A type-1 chat push from member 1 whose inner message type is 3.
        push(chat(9001, 1, "张三", 3, "在吗", ""));
        Intent tap = notified(9001, "在吗");
        Session s = session(2, 1).get(0);
        assertEquals("张三", s.name);
        assertEquals(9001, s.message.id);
        assertEquals(MessageListActivity_.class.getName(), tap.getComponent().getClassName());
        assertEquals(s.id, tap.getLongExtra("sessionId", 0));
        BadgeView badge = (BadgeView) main.findViewById(R.id.messageCount);
        waitFor(() -> badge.getBadgeCount() == 1);
        // The tab's tag holds the same unread count as a Long, so it is compared with 1L.
        assertEquals(1L, main.findViewById(R.id.tab_app).getTag());
    }

    /** Taps of order, wallet and coupon pushes open those screens; a push of another type is ignored. */
    @Test
    public void tapOpensOrderWalletOrCouponsOtherTypesIgnored() throws Exception {
        login(2);
        // replaceFirst changes only the outer push type, from 1 to 2; such a push is dropped, so
        // it is neither stored nor counted in the 3 messages checked at the end.
        push(chat(9100, 1, "张三", 3, "广告", "").replaceFirst("\"type\":1", "\"type\":2"));
        // An inner type of 4 makes the tap open the order whose id is the message's json field,
        // 5001.
        push(chat(9101, 1, "张三", 4, "订单已发货", "5001"));
        Intent tap = notified(9101, "订单已发货");
        assertEquals(OrderViewActivity_.class.getName(), tap.getComponent().getClassName());
        assertEquals(5001, tap.getLongExtra("id", 0));
        push(chat(9102, 1, "张三", 6, "收入到账", ""));
        assertEquals(MemberWalletActivity_.class.getName(), notified(9102, "收入到账").getComponent().getClassName());
        push(chat(9103, 1, "张三", 7, "送您一张优惠券", ""));
        tap = notified(9103, "送您一张优惠券");
        assertEquals(MemberCouponActivity_.class.getName(), tap.getComponent().getClassName());
        // The coupon screen opens on tab 1.
        assertEquals(1, tap.getIntExtra("tab", 0));
        assertEquals(3, messages().countOf());
    }

    /** A push into the open chat is shown there, read, not notified; once the chat is closed the next one is. */
    @Test
    public void pushToTheOpenChatShownNotNotified() throws Exception {
        login(2);
        // buildActivity keeps the lifecycle controller, so the chat can be paused, stopped and
        // destroyed further down.
        ActivityController<MessageListActivity_> chat = Robolectric.buildActivity(MessageListActivity_.class,
                new Intent().putExtra("sessionSId", 1L)).setup();
        // A non-zero sessionId shows the chat has registered itself as the open one.
        waitFor(() -> JyApplication.sessionId != 0);
        push(chat(9201, 1, "张三", 3, "我到楼下了", ""));
        // Two items: a time row and the pushed message.
        RecyclerView rv = rows((RecyclerView) chat.get().findViewById(R.id.recycler_view), 2);
        assertEquals("我到楼下了", text(row(rv, 1), R.id.content));
        // Shown in the open chat, the message is stored already read (isRead 1) and posts no
        // notification.
        assertEquals(1, messages().queryForId(9201L).isRead);
        assertEquals(0, notes.size());
        // Destroying the chat clears it as the open one, so the next push is notified again.
        chat.pause().stop().destroy();
        push(chat(9202, 1, "张三", 3, "开门", ""));
        notified(9202, "开门");
    }

    /** The device token is bound to 李四 when the "my" tab shows him logged in; logging out unbinds it. */
    @Test
    public void deviceTokenBoundToTheMemberUnboundAtLogout() {
        login(2);
        String token = UmengRegistrar.getRegistrationId(app);
        // Binding needs a registration id, so an empty token would make the waits below
        // meaningless.
        assertFalse(token.isEmpty());
        MainActivity_ main = start(MainActivity_.class, new Intent().putExtra("tabId", R.id.tab_app));
        waitFor(() -> !backend.store.where("pushBindings", "deviceToken", token).isEmpty());
        // Waits until the bind request has settled, so the stored row's memberId is the final
        // value.
        settled("/api/bind/push");
        assertEquals(2, backend.store.first("pushBindings", "deviceToken", token).getLongValue("memberId"));
        main.findViewById(R.id.logout).performClick();
        waitFor(() -> backend.store.where("pushBindings", "deviceToken", token).isEmpty());
        // Logout both removes the binding and resets the logged-in member id to 0.
        assertEquals(0, JyApplication.uid);
    }
}
