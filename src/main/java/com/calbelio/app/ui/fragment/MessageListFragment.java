/*
 * Shows one chat conversation and lets the user send text or their location to the other member.
 * onAfterViews finds the Session either by its local row id or by the other member's id, fetching
 * and storing the member when no local row exists. initSession marks the session's stored messages
 * read and starts the first load. load pages through the local message table 50 rows at a time on
 * a background thread. updateMessageList adds time separator rows and author info, and
 * notifyAdapter merges the result into items on the UI thread. The fields start and end track the
 * lowest and highest loaded message id. The load flag keeps a second page request from starting
 * until notifyAdapter has applied the first.
 */
package com.calbelio.app.ui.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseFragment;
import com.calbelio.app.dao.DatabaseHelper;
import com.calbelio.app.dao.entity.Message;
import com.calbelio.app.dao.entity.Session;
import com.calbelio.app.event.MessageEvent;
import com.calbelio.app.model.Member;
import com.calbelio.app.model.MemberResponse;
import com.calbelio.app.model.MessageResponse;
import com.calbelio.app.model.MessageUser;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.Image;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;
import me.k.lib.util.LogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_message_list)
public class MessageListFragment extends BaseFragment {

    /**
     * Rows in ascending id order, mixed with type 1 time rows; kept across recreation so
     * initSession can rebuild start and end from them.
     */
    @InstanceState
    ArrayList<Message> items = new ArrayList<>();

    @ViewById(R.id.recycler_view)
    RecyclerView recyclerView;

    @ViewById(R.id.empty)
    View empty;

    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<Session, Long> sessionDao;

    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<Message, Long> messageDao;

    @InstanceState
    Session session;
    @InstanceState
    MessageUser me_2;

    /**
     * Local row id of the Session to open; 0 means look the session up by sessionSId instead.
     */
    @FragmentArg
    long sessionId;

    /**
     * Member id of the other party, used when sessionId is 0.
     */
    @FragmentArg
    long sessionSId;

    @ViewById
        ImageView msg_add;
    @ViewById
        Button send;
    @ViewById
        Button send_pos;
    @ViewById
        EditText content;

    @SystemService
    InputMethodManager mIputMethodManager;

    /**
     * Lowest message id loaded so far; older pages query below it.
     */
    private long start;

    /**
     * Highest message id loaded so far; refreshes query above it.
     */
    private long end;

    private long lastViewId;

    private ListAdapter adapter;

    private LinearLayoutManager layoutManager;

    /**
     * Set in load on the background thread and cleared in notifyAdapter on the UI thread, so it is
     * volatile to make each thread see the other's write.
     */
    private volatile boolean load;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * True while the text input and send button are shown, false while the send-location button is
     * shown instead.
     */
    private boolean msg_status=true;

    /**
     * Substrings that make a system row show its detail marker when any appears in the row's uri.
     */
    private final String[] supportUri = {"product", "order", "service"};

    /**
     * Handles an incoming Message event. A message for another session only changes the title. A
     * message for the open session is marked read and appended like a one-row page.
     */
    public void onEventMainThread(Message message) {
        if ( message.session != null ) {
            if ( message.session.sId != session.sId ) {
                // 标题显示有新消息
                setTitle("有新消息");
            } else {
                // 这条消息要更新到列表中
                message.isRead = 1;
                // A failed read-flag update is ignored, and the message is still shown.
                try {
                    messageDao.update(message);
                } catch ( Exception ignore ) {}
                // With more set to false, setOffset moves end to this message's id, and
                // updateMessageList compares it with the last shown row, adding a time row first
                // when over a minute has passed.
                ArrayList<Message> newItems = new ArrayList<>();
                newItems.add(message);
                // 设置start, end
                setOffset(newItems, false);
                // 和当前的数据合并
                ArrayList<Message> updatedItems = updateMessageList(newItems, false);
                if ( !updatedItems.isEmpty() ) {
                    int positionStart = items.size();
                    items.addAll(updatedItems);
                    int positionEnd = items.size();
                    recyclerView.getAdapter().notifyItemRangeInserted(positionStart, positionEnd - positionStart);
                    // When the batch starts with a time row, which has id 0, the view scrolls one
                    // further to the message itself. For example, with 10 rows already shown and
                    // [time, message] appended, it scrolls to 11.
                    recyclerView.scrollToPosition(updatedItems.get(0).id==0 ? positionStart+1 : positionStart);
                    // 移除空页面
                    empty.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sends the trimmed input text to the open session's member. On a response it clears the input
     * and posts the returned message, as type 2 (own message), in a MessageEvent.
     */
    @Click
    void send(View view){
        //隐藏软键盘
        mIputMethodManager.hideSoftInputFromWindow(content.getWindowToken(), 0);
        String contentTxt = content.getText().toString().trim();
        Request request = new Request("/api/member/message/add");
        request.addParam("receiverId", session.sId);
        request.addParam("content",contentTxt);
        request.setShowProgressDialog(getActivity(), "发送中...");
        request.execute(new ResponseListener<MessageResponse>() {
            @Override
            public void onResponseEntity(int code, MessageResponse entity) {
                content.setText("");
                Message message = entity.message;
                // The server reply gives createDate, which is copied into both time fields because
                // time rows and ordering read sendTime.
                message.sendTime = message.createTime = message.createDate;
                message.type = 2;
                MessageEvent event = new MessageEvent();
                event.message = message;
                EventBus.getDefault().post(event);
            }
        });



    }

    /**
     * Toggles between the text-entry controls and the send-location button.
     */
    @Click
    void msg_add(View view){
        //输入框的显示和隐藏
        if (msg_status){
            msg_status=false;
            content.setVisibility(View.GONE);
            send.setVisibility(View.GONE);
            send_pos.setVisibility(View.VISIBLE);
        }else {
            msg_status=true;
            content.setVisibility(View.VISIBLE);
            send.setVisibility(View.VISIBLE);
            send_pos.setVisibility(View.GONE);
        }
    }
    @Click
    void send_pos(View view){
        // Asks for confirmation, then sends a message whose uri carries the current coordinates.
        // On success it posts the message like send does and restores the text-entry controls.
        new AlertDialog.Builder(getActivity()).setMessage("发送当前位置给" + session.name)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Request request = new Request("/api/member/message/add");
                        request.addParam("receiverId", session.sId);
                        // Falls back to a fixed word when the username is empty, so the text
                        // always names a sender.
                        request.addParam("content",""+(JyApplication.username.equals("")? "我" : JyApplication.username)+"的位置信息，请点击查看。");
                        // Locale.US forces a '.' decimal separator, so the coordinates read the
                        // same on any device locale.
                        request.addParam("uri",String.format(Locale.US, "http://www.site.example?action=map&lat=%f&lng=%f",JyApplication.lat,JyApplication.lng));
                        request.setShowProgressDialog(getActivity(), "发送中...");
                        request.execute(new ResponseListener<MessageResponse>() {
                            @Override
                            public void onResponseEntity(int code, MessageResponse entity) {
                                Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                                Message message = entity.message;
                                message.sendTime = message.createTime = message.createDate;
                                message.type = 2;
                                MessageEvent event = new MessageEvent();
                                event.message = message;
                                EventBus.getDefault().post(event);
                                msg_status=true;
                                content.setVisibility(View.VISIBLE);
                                send.setVisibility(View.VISIBLE);
                                send_pos.setVisibility(View.GONE);
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }




    @AfterViews
    void onAfterViews() {

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);
        // Paging trigger: with the first row on screen it loads older messages, and with the last
        // row on screen it loads newer ones. The check is skipped while a load is in flight.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if ( !load ) {
                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                    int lastItem = layoutManager.findLastVisibleItemPosition();

                    if ( firstItem == 0 ) {
                        MessageListFragment.this.load(true);
                    } else if ( lastItem >= recyclerView.getAdapter().getItemCount()-1 ) {
                        MessageListFragment.this.load(false);
                    }
                }
            }
        });

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the input holds at least one character.
                send.setEnabled(s.length() > 0);
            }
        });

        // me_2 is the author attached to own (type 2) messages; it is filled from the saved member
        // preferences.
        MemberPrefs_ prefs = new MemberPrefs_(getActivity());
        me_2 = new MessageUser();
        me_2.id = prefs.id().get();
        me_2.name = prefs.username().get();
        me_2.head = prefs.head().get();

        // Three cases: a local session id opens that row directly, a member id is resolved as
        // below, and neither leads to initSession(null), which closes the screen.
        if(sessionId != 0){
            session = sessionDao.queryForId(sessionId);
            initSession(session);
        } else if(sessionSId != 0){
            // No matching local session leads to a member lookup on the server. A new Session is
            // stored from the result.
            // Sessions are kept per account (session_id, user_id), as JyApplication.saveMessage stores them.
            Map<String, Object> ids = new HashMap<String, Object>();
            ids.put("session_id", sessionSId);
            ids.put("user_id", JyApplication.uid);
            List<Session> list = sessionDao.queryForFieldValuesArgs(ids);
            if(list != null && !list.isEmpty()){
                session = list.get(0);
                initSession(session);
            }else{
                Request request = new Request("/api/member/m");
                request.addParam("id",sessionSId);
                request.setShowProgressDialog(getActivity(), "请稍候...");
                request.execute(new ResponseListener<MemberResponse>() {
                    @Override
                    public void onResponseEntity(int code, MemberResponse entity) {
                        // When the response has no member, nothing is stored and initSession is
                        // not called, so no messages load.
                        session = new Session();
                        session.uId = JyApplication.uid;
                        Member member = entity.member;
                        if (member != null) {
                            session.sId = member.id;
                            session.name = member.name;
                            session.head = member.head;
                            sessionDao.createOrUpdate(session);
                            initSession(session);
                        }
                    }
                });
            }
        }else{
            initSession(null);
        }
    }

    /**
     * Must run once a session is known. A null session shows a toast and finishes the activity.
     */
    private void initSession(Session session) {
        if ( session == null ) {
            Toast.makeText(getActivity(), "无效Session", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        lastViewId = session.last_view_id;
        // sessionId is replaced by the local row id because load filters messages by that column.
        sessionId = session.id;
        // Records the open chat globally; onDestroy clears it.
        JyApplication.sessionId = sessionId;

        setTitleName(session.name);

        // 设置所有消息已读
        try {
            // Marks every stored message of this session read in one UPDATE, rather than row by
            // row.
            UpdateBuilder<Message, Long> ub = messageDao.updateBuilder();
            ub.updateColumnValue("is_read", 1);
            ub.where().eq("session_id", session.id);
            ub.update();
        } catch ( SQLException e ) {
            e.printStackTrace();
        }

        // Rows restored from saved state keep their ids, so start and end are taken from them.
        // Time rows have id 0 and are skipped.
        for ( Message m : items ) {
            if ( m.id != 0 ) {
                // items is ascending, so the first real id becomes start and the last becomes end.
                // For example, rows [time, 40, 41, time, 55] give start 40 and end 55.
                if ( start == 0 ) {
                    start = m.id;
                }
                end = m.id;
            }
        }

        // With no rows yet, start and end are still 0 here, so this loads the newest 50 messages.
        load(false);
    }

    @Override
    public void onDestroy() {
        // the chat is no longer open: its messages are notified again
        if (JyApplication.sessionId == sessionId) JyApplication.sessionId = 0;
        super.onDestroy();
    }

    private void setTitleName(String name) {
        setTitle(name);
    }

    /**
     * Runs on a background thread in the serial queue "load", so queued calls execute one after
     * another. The load flag makes any call that arrives before notifyAdapter runs return without
     * querying.
     */
    @Background(serial = "load")
    void load(boolean more){
        if ( !load ) {
            load = true;
            List<Message> result = null;
            try {
                // Newest first, at most 50 rows, for this session only.
                Where<Message, Long> where = messageDao
                        .queryBuilder()
                        .orderBy("id", false)
                        .limit(50)
                        .where()
                        .eq("session_id", sessionId);
                // more loads the page just below start (older). Otherwise it loads rows above end
                // (newer); when end is 0 the query is unfiltered and gives the newest 50. For
                // example, with start 120 and more set, the query returns ids 119 down to 70 at
                // most.
                if ( more ) {
                    where.and().lt("id", start);
                } else if ( end != 0 ) {
                    where.and().gt("id", end);
                }
                result = where.query();
                Log.d("TEST", "sql: " + where.getStatement());
            } catch ( SQLException e ) {
                e.printStackTrace();
            }
            ArrayList<Message> updatedItems = null;
            if ( result != null && !result.isEmpty() ) {
                // The query is descending; reversing gives ascending ids, which setOffset and
                // updateMessageList expect.
                Collections.reverse(result);
                // update start, end
                setOffset(result, more);
                LogUtils.d(String.format("result start: %d, end: %d", start, end));
                updatedItems = updateMessageList(result, more);
            }

            // update UI
            notifyAdapter(updatedItems, more);
        }
    }

    @UiThread
    void notifyAdapter(ArrayList<Message> result, boolean more) {
        if ( result != null && !result.isEmpty() ) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if ( adapter != null && items != null ) {
                // Older rows go in front. Previously shown rows now start at index size, and
                // scrolling to size+1 puts the row after the old first row at the top, so the view
                // does not jump to the oldest message.
                if ( more ) {
                    int size = result.size();
                    items.addAll(0, result);
                    adapter.notifyDataSetChanged();

                    layoutManager.scrollToPositionWithOffset(size+1, 0);

                } else {
                    items.addAll(result);
                    adapter.notifyDataSetChanged();
                    int size = result.size();
                    // The appended batch always ends with a message, so this scrolls to the bottom
                    // when that message is the newest loaded.
                    if ( end == result.get(size-1).id ) {
                        layoutManager.scrollToPosition(items.size()-1);
                    }
                }
            }
        }
        // Cleared here, on the UI thread after the list changed, so scroll events cannot start
        // another page before this one is shown.
        load = false;
        if ( items == null || items.isEmpty() ) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * list must be non-empty and ascending. Loading older rows always moves start down and sets
     * end only on the first load. Appending always moves end up and sets start only on the first
     * load. For example, start 70, end 119, then appending [120, 121] gives end 121 and leaves
     * start at 70.
     */
    private void setOffset(List<Message> list, boolean more) {
        if ( more ) {
            start = list.get(0).id;
            if ( end == 0 ) {
                end = list.get(list.size() - 1).id;
            }
        } else {
            if ( start == 0 ) {
                start = list.get(0).id;
            }
            end = list.get(list.size() - 1).id;
        }
    }

    // 生成要追加的消息列表，间隔超过一分钟时插入时间条目
    private ArrayList<Message> updateMessageList(List<Message> result, boolean more) {
        ArrayList<Message> updatedItems = new ArrayList<>();
        try {
            Message temp = null;
            // When appending, the gap is measured from the last shown row. When prepending, temp
            // starts null, so the batch always opens with its own time row and is not compared
            // with rows already shown.
            if ( !more && !items.isEmpty() ) {
                temp = items.get(items.size()-1);
            }
            for ( Message message : result ) {
                if ( temp == null ) {
                    temp = new Message();
                    temp.sendTime = message.sendTime;
                    temp.type = 1;
                    updatedItems.add(temp);
                } else {
                    // sendTime is in milliseconds; a gap over 60000 ms adds a time row. For
                    // example, 1000 then 70000 differ by 69000, so a time row is added.
                    if ( message.sendTime - temp.sendTime > 60000 ) {
                        Message timeMessage = new Message();
                        timeMessage.sendTime = message.sendTime;
                        timeMessage.type = 1;
                        updatedItems.add(timeMessage);
                    }
                }
                // Own messages get me_2 as author. Others get an author built from the session, so
                // avatars work without a member lookup.
                if ( message.type == 2 ) {
                    message.user = me_2;
                } else if ( session != null ) {
                    MessageUser user = new MessageUser();
                    user.id = session.sId;
                    user.name = session.name;
                    user.head = session.head;
                    message.user = user;
                }

                updatedItems.add(message);

                temp = message;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updatedItems;
    }

    private class ListAdapter extends RecyclerAdapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            LocalViewHolder holder;
            // View types follow Message.type: 1 is a time row, 3 an incoming message, 2 an own
            // message, and any other value a system row. Only incoming and system rows get the
            // adapter as click listener.
            if(viewType == 1){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_time, parent, false);
                holder = new TimeViewHolder(view);
            }else if(viewType == 3){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_from, parent, false);
                holder = new ViewHolder(view);
                holder.setOnClickListener(this);
            }else if(viewType == 2){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_to, parent, false);
                holder = new ViewHolder(view);
            }else{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_sys, parent, false);
                holder = new SysViewHolder(view);
                holder.setOnClickListener(this);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // The row's type doubles as its view type, matching the cases in
            // onCreateRecyclerViewHolder.
            return items.get(position).type;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder dHolder, int position) {
            Message item = null;
            try {
                // An out-of-range position is caught and the holder is left unbound.
                item = items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ( item != null ) {
                dHolder.bind(item);
            }
        }

        @Override
        public void onViewClick(View view, int position, long dataId) {
            Message message = null;
            try {
                message = items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ( message != null ) {
                if ( !TextUtils.isEmpty(message.uri) ) {
                    AppUtils.redirect(getActivity(), message.uri);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Reports 0 when items is null.
            return items == null ? 0 : items.size();
        }
    }

    abstract class LocalViewHolder extends RecyclerViewHolder {

        public abstract void bind(Message item);

        public LocalViewHolder(View view) {
            super(view);
        }
    }

    class TimeViewHolder extends LocalViewHolder {

        @Bind(R.id.time)
        TextView time;

        public TimeViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bind(Message item) {
            // Shows sendTime in the fragment's shared yyyy-MM-dd HH:mm:ss format.
            time.setText(dateFormat.format(new Date(item.sendTime)));
        }
    }

    class ViewHolder extends LocalViewHolder {

        @Bind(R.id.portrait)
        ImageView portrait;
        @Bind(R.id.content)
        TextView content;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        @Override
        public void bind(Message item) {
            // The avatar is loaded only when an author is attached, falling back to a bundled
            // image when loading fails.
            if ( item.user != null ) {
                // portrait
                Glide.with(getActivity())
                        .load(Image.toUri(item.user.head))
                        .error(R.mipmap.ren)
                        .into(portrait);
            }
            content.setText(item.content);
        }
    }

    class SysViewHolder extends LocalViewHolder {

        @Bind(R.id.portrait)
        ImageView portrait;
        @Bind(R.id.title)
        TextView title;
        @Bind(R.id.content)
        TextView content;
        @Bind(R.id.create_time)
        TextView createTime;
        @Bind(R.id.detail)
        View detail;

        public SysViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        @Override
        public void bind(Message item) {
            if ( item.user != null ) {
                // portrait
                Glide.with(getActivity())
                        .load(Image.toUri(item.user.head))
                        .error(R.mipmap.ren)
                        .into(portrait);
            }
            createTime.setText(dateFormat.format(item.createTime));
            content.setText(item.content);
            title.setText(item.title);
            // The detail marker shows only for uris that updated onViewClick can open as a
            // supported link.
            detail.setVisibility(uriSupport(item.uri) ? View.VISIBLE : View.GONE);
        }

        /**
         * Matches by substring, so a uri like "x?product=1" matches "product". An empty or null
         * uri gives false.
         */
        private boolean uriSupport(String uri) {
            boolean r = false;
            if ( !TextUtils.isEmpty(uri) && supportUri != null ) {
                for ( String str : supportUri ) {
                    if ( uri.contains(str) ) {
                        return true;
                    }
                }
            }
            return r;
        }
    }
}
