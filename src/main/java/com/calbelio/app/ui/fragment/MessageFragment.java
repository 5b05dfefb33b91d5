/*
 * Lists the logged-in member's chat sessions from the ORMLite database, most recently updated
 * first, each with its count of unread messages; tapping a row opens MessageListActivity_ for that
 * session. load() is the one refresh path: it runs on every resume and on each Message event,
 * refills the shared items list in place, then notifies the adapter and toggles the empty view.
 * ListAdapter and ViewHolder read items directly, and the list is changed only inside load(),
 * which notifies the adapter right after.
 */
package com.calbelio.app.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseFragment;
import com.calbelio.app.dao.DatabaseHelper;
import com.calbelio.app.dao.entity.Message;
import com.calbelio.app.dao.entity.Session;
import com.calbelio.app.ui.MessageListActivity_;
import com.calbelio.app.ui.widget.BadgeView;
import com.calbelio.app.util.Image;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

/**
 * Conversations of the logged-in member from the local database, newest first. A row opens its
 * chat.
 */
@EFragment(R.layout.fragment_message)
public class MessageFragment extends BaseFragment {

    @ViewById(R.id.recycler_view)
    RecyclerView recyclerView;

    @ViewById(R.id.empty)
    View empty;

    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<Session, Long> sessionDao;

    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<Message, Long> messageDao;

    /**
     * Shared by the adapter and the holders; it is cleared and refilled rather than reassigned, so
     * the adapter always sees the same list object.
     */
    ArrayList<Session> items = new ArrayList<>();

    /**
     * Formats row times to the minute in the device's time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Only installs the layout manager and adapter; rows arrive when onResume calls load().
     */
    @AfterViews
    void setupViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ListAdapter());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets unread counts drop after a chat has been read on the
        // message screen.
        load();
    }

    /**
     * A stored chat message changes the list, so it is read again.
     */
    public void onEventMainThread(Message message) {
        load();
    }

    void load() {
        // The views are injected only once the layout exists; without this guard, an event
        // arriving earlier would hit a null view. In that case nothing is loaded.
        if (recyclerView == null) return;
        items.clear();
        try {
            // The false argument sorts update_time in descending order, and only sessions whose
            // user_id equals JyApplication.uid are kept.
            items.addAll(sessionDao.queryBuilder().orderBy("update_time", false)
                    .where().eq("user_id", JyApplication.uid).query());
            // This runs one count query per session, so ten sessions cost eleven queries in all.
            // The unread count is the number of messages in the session with is_read equal to 0.
            for (Session session : items) {
                session.unread = messageDao.queryBuilder().where().eq("session_id", session.id)
                        .and().eq("is_read", 0).countOf();
            }
        } catch (SQLException e) {
            // After a failure the list keeps whatever was read before it, possibly nothing, and
            // the refresh below still runs.
            e.printStackTrace();
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    class ListAdapter extends RecyclerAdapter<ViewHolder> {

        @Override
        public ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_session, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onViewClick(View view, int position, long id) {
            // The bounds check drops taps carrying a stale or negative position, for example after
            // load() has shortened the list.
            if (getActivity() != null && position >= 0 && position < items.size()) {
                Intent intent = new Intent(getActivity(), MessageListActivity_.class);
                intent.putExtra("sessionId", items.get(position).id);
                startActivity(intent);
            }
        }
    }

    class ViewHolder extends RecyclerViewHolder {

        ImageView head;
        TextView name, content, time;
        BadgeView unread;

        public ViewHolder(View view) {
            super(view);
            head = (ImageView) view.findViewById(R.id.head);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.content);
            time = (TextView) view.findViewById(R.id.time);
            unread = (BadgeView) view.findViewById(R.id.unread);
            // The holder itself is the row's click listener, which is what makes a tap reach
            // onViewClick.
            view.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            Session session = items.get(position);
            // A failed or missing head image falls back to the mipmap placeholder.
            Glide.with(itemView.getContext()).load(Image.toUri(session.head)).error(R.mipmap.ren).into(head);
            name.setText(session.name);
            content.setText(session.message != null ? session.message.content : "");
            // An updateTime of 0 or less means no time is known, so the field stays blank.
            time.setText(session.updateTime > 0 ? dateFormat.format(new Date(session.updateTime)) : "");
            // The long count is cast to int. BadgeView hides the badge at 0 and shows "99+" above
            // 99.
            unread.setBadgeCount((int) session.unread);
        }
    }
}
