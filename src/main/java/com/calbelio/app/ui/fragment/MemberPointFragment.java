/*
 * Shows a paged list of the member's point records, each with its event, point amount and time.
 * loadData fetches one page and appends it to items, or replaces items on a refresh, then tells
 * the adapter to redraw. Each row reads its record from items by position in ItemViewHolder.bind,
 * and tapping a row does nothing.
 */
package com.calbelio.app.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseRefreshFragment;
import com.calbelio.app.model.MemberPoint;
import com.calbelio.app.model.MemberPointResponse;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.util.DividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;

@EFragment(R.layout.fragment_refresh)
public class MemberPointFragment extends BaseRefreshFragment {

    /**
     * Read by the adapter and the holders, written only in the response callback, and kept across
     * instance-state saves.
     */
    @InstanceState
    ArrayList<MemberPoint> items = new ArrayList<>();

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @AfterViews
    void setup() {
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false, false));
    }

    @Override
    protected void loadData(final Long page, final boolean refresh) {
        final SwipeRefreshRequest request = new SwipeRefreshRequest("/api/member/point/list");
        request.addParam("page", page);
        if (refresh) {
            request.setCacheable(true);
        }
        request.execute(new ResponseListener<MemberPointResponse>() {
            @Override
            public void onResponseEntity(int code, final MemberPointResponse response) {
                // A refresh drops the old records first, so page one replaces the list. Later
                // pages are appended after the existing records.
                if (refresh) {
                    items.clear();
                }
                handleResponsePage(response.page);
                if (response.page != null && response.page.content != null && !response.page.content.isEmpty()) {
                    items.addAll(response.page.content);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new ListAdapter();
    }

    private class ListAdapter extends RecyclerAdapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_point, parent, false));
        }

        @Override
        public void onViewClick(View view, int position, long id) {
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }


    class ItemViewHolder extends RecyclerViewHolder {

        @Bind(R.id.event)
        TextView event;

        @Bind(R.id.point)
        TextView point;

        @Bind(R.id.time)
        TextView time;

        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bind(int position) {
            MemberPoint item = items.get(position);
            if (item != null) {
                event.setText(item.event);
                point.setText(String.valueOf(item.point));
                // Formats createDate with the pattern yyyy-MM-dd HH:mm:ss.
                time.setText(dateFormat.format(item.createDate));
            }
        }

    }
}
