/*
 * Lists the stores a member follows, page by page, and opens a store's screen when its row is
 * tapped. setup adds dividers and starts a refresh; loadData requests a page, and its callback
 * clears the items on refresh, appends the new stores and redraws. The adapter and the row holders
 * all read the same items list, which is saved with the instance state.
 */
package com.calbelio.app.ui.fragment;

import android.content.Intent;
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
import com.calbelio.app.model.MallStore;
import com.calbelio.app.model.MemberStoreFollowResponse;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.ui.StoreActivity_;
import com.calbelio.app.util.DividerItemDecoration;
import com.calbelio.app.util.Image;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;

@EFragment(R.layout.fragment_refresh)
public class MemberStoreFollowFragment extends BaseRefreshFragment {
    /**
     * Rows shared by the adapter, the holders and the row click.
     */
    @InstanceState
    ArrayList<MallStore> items = new ArrayList<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @AfterViews
    void setup() {
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false, false));
        onRefresh();
    }

    @Override
    protected void loadData(Long page, final boolean refresh) {
        // Only the page is sent; a refresh load is marked cacheable.
        SwipeRefreshRequest request = new SwipeRefreshRequest("/api/member/store/followlist");
        if (refresh) {
            request.setCacheable(true);
        }
        request.addParam("page", page);
        request.execute(new ResponseListener<MemberStoreFollowResponse>() {
            @Override
            public void onResponseEntity(int code, MemberStoreFollowResponse response) {
                // The old rows stay on screen until the first page of a refresh arrives.
                if (refresh) {
                    items.clear();
                }
                handleResponsePage(response.page);
                // Null or empty content adds nothing, so the list can end up empty after a
                // refresh.
                if (response.page.content != null && !response.page.content.isEmpty()) {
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
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_store_follow, parent, false));
        }

        @Override
        public void onViewClick(View view, int position, long id) {
            // The tapped store's id goes to StoreActivity_ as the id extra.
            Intent intent = new Intent(getActivity(), StoreActivity_.class);
            intent.putExtra("id", items.get(position).id);
            startActivity(intent);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }
    }

    class ItemViewHolder extends RecyclerViewHolder {
        @Bind(R.id.icon)
        ImageView icon;
        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.store_intro)
        TextView storeIntro;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            // A null entry leaves the recycled row showing its earlier content.
            MallStore item = items.get(position);
            if (item != null) {
                name.setText(item.name);
                storeIntro.setText(item.intro);
                // The image string goes through Image.toUri before Glide loads it into the icon.
                Glide.with(itemView.getContext()).load(Image.toUri(item.img)).into(icon);
            }
        }
    }
}
