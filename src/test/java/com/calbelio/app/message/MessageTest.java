package com.calbelio.app.message;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbelio.app.AppTest;
import com.calbelio.app.dao.DatabaseHelper;
import com.calbelio.app.dao.entity.Message;
import com.calbelio.app.dao.entity.Session;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the message tests: the local database, list rows, push delivery. */
abstract class MessageTest extends AppTest {

    Dao<Session, Long> sessions() throws Exception {
        return OpenHelperManager.getHelper(app, DatabaseHelper.class).getDao(Session.class);
    }

    Dao<Message, Long> messages() throws Exception {
        return OpenHelperManager.getHelper(app, DatabaseHelper.class).getDao(Message.class);
    }

    /** The local sessions of member uid with the other party sId. */
    List<Session> session(long uid, long sId) throws Exception {
        return sessions().queryBuilder().where().eq("user_id", uid).and().eq("session_id", sId).query();
    }

    /** Delivers a custom push message as Android does: the broadcast to the push receiver. */
    void push(String custom) {
        app.sendBroadcast(new Intent("com.umeng.message.MESSAGE").setPackage(app.getPackageName())
                .putExtra("body", new org.json.JSONObject(java.util.Collections.singletonMap("custom", custom)).toString()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A chat push (type 1) of message id from member sender (name) to member 2 (李四), of message type. */
    static String chat(long id, long sender, String name, int type, String content, String json) {
        return "{\"type\":1,\"json\":{\"id\":" + id + ",\"title\":\"\",\"content\":\"" + content + "\",\"type\":" + type
                + ",\"json\":\"" + json + "\",\"uri\":\"\",\"createDate\":" + System.currentTimeMillis()
                + ",\"sender\":{\"id\":" + sender + ",\"name\":\"" + name + "\",\"head\":\"/img/head" + sender + ".png\"}"
                + ",\"receiver\":{\"id\":2,\"name\":\"李四\",\"head\":\"/img/head2.png\"}}}";
    }

    static RecyclerView rows(final RecyclerView rv, final int n) {
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        return rv;
    }

    static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }
}
