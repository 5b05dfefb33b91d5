/*
 * Lists the member's delivery addresses in one unpaged request. Depending on the edit argument, a
 * tap either opens the address editor or returns the chosen address to the calling activity. Each
 * response replaces receivers completely, and the adapter renders it. After the editor closes, the
 * list is fetched again so that changes made there appear.
 */
package com.calbelio.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseRefreshFragment;
import com.calbelio.app.model.MallReceiver;
import com.calbelio.app.model.MallReceiverResponse;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.ui.MemberReceiverAddActivity_;
import com.calbelio.app.util.DividerItemDecoration;

import java.util.ArrayList;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;

@EFragment(R.layout.fragment_refresh)
public class MemberReceiverListFragment extends BaseRefreshFragment {

    /**
     * Holds the last fetched address list. It is cleared and refilled on each response, and kept
     * across instance-state saves.
     */
    @InstanceState
    ArrayList<MallReceiver> receivers = new ArrayList<>();

    /**
     * When true, tapping a row opens it for editing. When false, the fragment works as a picker
     * and finishes its activity with the chosen address.
     */
    @FragmentArg
    boolean edit;

    @AfterViews
    void setup() {
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false, false));
    }

    @Override
    protected void loadData(final Long page, final boolean refresh) {

        // The endpoint takes no page parameter, so the page argument is ignored and each call
        // reloads the full list.
        final SwipeRefreshRequest request = new SwipeRefreshRequest("/api/member/receiverlist");
        // A non-refresh load, such as the one made after editing, turns caching off so the edited
        // data is read from the server.
        if (!refresh) {
            request.setCacheable(false);
        }
        request.execute(new ResponseListener<MallReceiverResponse>() {
            @Override
            public void onResponseEntity(int code, final MallReceiverResponse response) {
                // Cleared unconditionally, so a response with no receivers leaves an empty list
                // rather than showing stale entries.
                receivers.clear();
                if (response.receivers != null) {
                    receivers.addAll(response.receivers);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadData(null, false);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {

        return new Adapter();
    }

    class Adapter extends RecyclerAdapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {

            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiver, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bind(receivers.get(position), position);
        }

        @Override
        public int getItemCount() {
            return receivers == null ? 0 : receivers.size();
        }

        @Override
        public void onViewClick(View view, int position, long id) {
            // In picker mode the chosen receiver is put in the result intent under the key
            // receiver with RESULT_OK, and the host activity is finished.
            MallReceiver receiver = receivers.get(position);
            if (edit) {
                Intent intent = new Intent(getActivity(), MemberReceiverAddActivity_.class);
                intent.putExtra("receiver", receiver);
                startActivityForResult(intent, 1);
            } else {
                Intent data = new Intent();
                data.putExtra("receiver", receiver);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }

        }
    }


    class ItemViewHolder extends RecyclerViewHolder {


        @Bind(R.id.address)
        TextView address;

        @Bind(R.id.edit)
        View edit;

        /**
         * The row and its edit view both use the holder as their click listener, so a tap on
         * either one reaches the adapter's onViewClick with the same position and follows the same
         * edit-or-pick logic.
         */
        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
            edit.setOnClickListener(this);
        }

        public void bind(MallReceiver receiver, int position){
            // Puts consignee and phone on one line and area plus street on the next. For example,
            // consignee Li, phone 123, area Central and address Road 1 give "Li  123 \nCentralRoad
            // 1".
            address.setText(receiver.consignee + "  " + receiver.phone + " \n" + receiver.areaName + receiver.address);
        }
    }

}
