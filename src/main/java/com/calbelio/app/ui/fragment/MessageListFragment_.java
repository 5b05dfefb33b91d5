/*
 * Subclass of MessageListFragment that supplies its dependencies and lifecycle wiring. In onCreate
 * it reads the fragment arguments, gets the input method service and two ORMLite DAOs, and
 * restores saved state, all before the parent's onCreate runs. Once the view exists, onViewChanged
 * looks up child views by id, attaches click handlers and then calls onAfterViews. load runs the
 * parent's load on a background executor, and notifyAdapter posts the parent's adapter update to
 * the UI thread. The database helper taken in init_ is released in onDestroy, and FragmentBuilder_
 * creates instances with their argument bundle.
 */
package com.calbelio.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calbelio.app.R;
import com.calbelio.app.dao.DatabaseHelper;
import com.calbelio.app.dao.entity.Message;
import com.calbelio.app.dao.entity.Session;
import com.calbelio.app.model.MessageUser;

import java.sql.SQLException;
import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageListFragment_
    extends MessageListFragment
    implements HasViews, OnViewChangedListener
{

    public final static String SESSION_S_ID_ARG = "sessionSId";
    public final static String SESSION_ID_ARG = "sessionId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in while init_ runs, so registerOnViewChangedListener attaches
        // this fragment to its own notifier. The previous notifier is put back afterward, leaving
        // the shared one as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so arguments, DAOs and restored fields are already set
        // when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // This returns null before onCreateView and after onDestroyView, which is why
        // onViewChanged checks each button for null before attaching a listener.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent gets the first chance to build the view. fragment_message_list is inflated
        // only when the parent returns null, with attachToRoot false because the fragment manager
        // attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_message_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that findViewById returns null once the view hierarchy is gone.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mIputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        // This helper is reference-counted, and each call here is balanced by releaseHelper in
        // onDestroy.
        databaseHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            sessionDao = new RuntimeExceptionDao<Session, Long>(databaseHelper_.getDao(Session.class));
        } catch (SQLException e) {
            Log.e("MessageListFragment_", "Could not create DAO sessionDao", e);
        }
        try {
            messageDao = new RuntimeExceptionDao<Message, Long>(databaseHelper_.getDao(Message.class));
        } catch (SQLException e) {
            Log.e("MessageListFragment_", "Could not create DAO messageDao", e);
        }
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This dispatches to onViewChanged through the notifier registered in init_, which binds
        // the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MessageListFragment_.FragmentBuilder_ builder() {
        return new MessageListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null, and a view of another type throws ClassCastException here.
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler_view));
        content = ((EditText) hasViews.findViewById(R.id.content));
        send_pos = ((Button) hasViews.findViewById(R.id.send_pos));
        msg_add = ((ImageView) hasViews.findViewById(R.id.msg_add));
        empty = hasViews.findViewById(R.id.empty);
        send = ((Button) hasViews.findViewById(R.id.send));
        if (send_pos != null) {
            send_pos.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MessageListFragment_.this.send_pos(view);
                }

            }
            );
        }
        if (send!= null) {
            send.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MessageListFragment_.this.send(view);
                }

            }
            );
        }
        if (msg_add!= null) {
            msg_add.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MessageListFragment_.this.msg_add(view);
                }

            }
            );
        }
        // onAfterViews is called only after every view field is bound and every listener is set.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The containsKey checks leave a field at its existing value when its argument is
            // absent, instead of overwriting it with getLong's default of 0.
            if (args_.containsKey(SESSION_S_ID_ARG)) {
                sessionSId = args_.getLong(SESSION_S_ID_ARG);
            }
            if (args_.containsKey(SESSION_ID_ARG)) {
                sessionId = args_.getLong(SESSION_ID_ARG);
            }
        }
    }

    @Override
    public void onDestroy() {
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // The keys "session", "me" and "items" must match the ones read in
        // restoreSavedInstanceState_.
        out.putSerializable("session", session);
        out.putSerializable("me", me_2);
        out.putSerializable("items", items);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            session = ((Session) savedInstanceState.getSerializable("session"));
            me_2 = ((MessageUser) savedInstanceState.getSerializable("me"));
            // This is an unchecked cast, and it yields null if "items" was never saved.
            items = ((ArrayList<Message> ) savedInstanceState.getSerializable("items"));
        }
    }

    @Override
    public void notifyAdapter(final ArrayList<Message> items, final boolean isAtTime) {
        // This posts to the main thread with no delay, so the parent's adapter update runs there
        // whichever thread calls notifyAdapter.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MessageListFragment_.super.notifyAdapter(items, isAtTime);
            }

        }
        , 0);
    }

    @Override
    public void load(final boolean isAtTime) {
        // Tasks that share the serial "load" run one after another, so overlapping load calls
        // never run the parent's load concurrently.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "load") {


            @Override
            public void execute() {
                try {
                    MessageListFragment_.super.load(isAtTime);
                } catch (Throwable e) {
                    // Errors are passed to the default uncaught exception handler so the executor
                    // does not swallow them.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MessageListFragment_.FragmentBuilder_, MessageListFragment>
    {


        @Override
        public MessageListFragment build() {
            // The new instance carries the builder's args bundle, which injectFragmentArguments_
            // reads during onCreate.
            MessageListFragment_ fragment_ = new MessageListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public MessageListFragment_.FragmentBuilder_ sessionSId(long sessionSId) {
            // This literal key must equal SESSION_S_ID_ARG, or injectFragmentArguments_ will not
            // find the value.
            args.putLong("sessionSId", sessionSId);
            return this;
        }

        public MessageListFragment_.FragmentBuilder_ sessionId(long sessionId) {
            // This literal key must equal SESSION_ID_ARG for the same reason.
            args.putLong("sessionId", sessionId);
            return this;
        }

    }

}
