/*
 * Shows a paged list of the relations of the member given by the id argument. setup adds row
 * dividers and starts a refresh; loadData requests one page, and its callback clears the items on
 * refresh, appends the page content and redraws the list. ListAdapter counts the items and
 * ItemViewHolder reads them from the same list, so the adapter never keeps its own copy. That list
 * is saved with the instance state, so the rows come back when the fragment is recreated.
 */
package com.calbelio.app.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseRefreshFragment;
import com.calbelio.app.model.MemberRelation;
import com.calbelio.app.model.MemberRelationResponse;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.util.DividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;

@EFragment(R.layout.fragment_refresh)
public class MemberRelationListFragment extends BaseRefreshFragment {
    /**
     * Member id sent as the id parameter with every page request.
     */
    @FragmentArg
    long id;

    /**
     * Single source of rows for both the adapter and the holders; each response callback appends
     * to it or, on refresh, replaces its content.
     */
    @InstanceState
    ArrayList<MemberRelation> items = new ArrayList<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @AfterViews
    void setup() {
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false, false));
        onRefresh();
    }

    @Override
    protected void loadData(Long page, final boolean refresh) {
        // Page and member id go out with every request; only refresh loads are marked cacheable,
        // and later pages are not.
        SwipeRefreshRequest request = new SwipeRefreshRequest("/api/member/relation/list");
        request.addParam("page", page);
        request.addParam("id", id);
        if (refresh) {
            request.setCacheable(true);
        }
        request.execute(new ResponseListener<MemberRelationResponse>() {
            @Override
            public void onResponseEntity(int code, MemberRelationResponse response) {
                // Clearing inside the callback, rather than before the request, keeps the old rows
                // on screen until the new first page arrives.
                if (refresh) {
                    items.clear();
                }

                handleResponsePage(response.page);
                // A null page, null content or empty content adds nothing, so an empty refresh
                // leaves an empty list.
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
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_relation, parent, false));
        }

        @Override
        public void onViewClick(View view, int position, long id) {
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }
    }

    class ItemViewHolder extends RecyclerViewHolder {
        @Bind(R.id.head)
        ImageView head;
        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.score)
        TextView score;
        @Bind(R.id.rank)
        TextView rank;
        @Bind(R.id.relation)
        TextView relation;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            MemberRelation item = items.get(position);
            if (item != null)
                try {
                    // Every view is reset first, so a recycled row shows blank fields instead of
                    // the previous member's data if a later line throws, for example when
                    // item.member is null.
                    name.setText(null);
                    score.setText(null);
                    rank.setText(null);
                    relation.setText(null);
                    // Cancels any image load still pending for this recycled view, so a slow
                    // earlier load cannot land on this row.
                    Glide.clear(head);
                    head.setImageDrawable(null);
                    name.setText(item.member.name);
                    // The format strings fill in the member's point total, the rank name and
                    // childCount.
                    score.setText(String.format("积分：%d", item.member.point));
                    rank.setText(String.format("等级：%s", item.member.memberRank.name));
                    relation.setText(String.format("圈子人数：%d", item.childCount));
                    Glide.with(head.getContext()).load(item.member.head).into(head);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

        }
    }
}
