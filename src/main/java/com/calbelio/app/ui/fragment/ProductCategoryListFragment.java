/*
 * Shows product categories as a paged, pull-to-refresh list and sends taps on a row to a further
 * category list or to a product list. loadData asks the category list endpoint for a page, scoped
 * to a parent category when one is given as a fragment argument, and merges the result into items.
 * The adapter and holder read rows from that same list by position. Tapping a row's more icon
 * opens another category list for that row; tapping anywhere else on the row opens the products of
 * that category.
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
import com.calbelio.app.model.MallProductCategory;
import com.calbelio.app.model.MallProductCategoryListResponse;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.ui.ProductCategoryListActivity_;
import com.calbelio.app.ui.ProductListActivity_;
import com.calbelio.app.util.DividerItemDecoration;
import com.calbelio.app.util.Image;

import java.util.ArrayList;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;

@EFragment(R.layout.fragment_refresh)
public class ProductCategoryListFragment extends BaseRefreshFragment {
    /**
     * Backing list for the adapter, kept across state saves so a restored fragment can show its
     * rows without reloading.
     */
    @InstanceState
    ArrayList<MallProductCategory> items = new ArrayList<>();
    /**
     * Parent category whose children are listed; when it is null the request is sent without an
     * id.
     */
    @FragmentArg
    @InstanceState
    MallProductCategory category;

    @AfterViews
    void setupViews() {
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), false, false));
    }

    @Override
    protected void loadData(final Long page, final boolean refresh) {
        // A refresh shows the loading state and jumps back to the first row before the request
        // starts; paging requests leave the scroll position alone.
        if (refresh) {
            showLoading();
            recyclerView.scrollToPosition(0);
        }
        SwipeRefreshRequest request = new SwipeRefreshRequest("/api/mall/category/list");
        // Only refresh requests are marked cacheable; requests for later pages are not.
        if (refresh) {
            request.setCacheable(true);
        }
        request.addParam("page", page);
        if (category != null) {
            request.addParam("id", category.id);
        }
        request.execute(new ResponseListener<MallProductCategoryListResponse>() {

            @Override
            public void onResponseEntity(int resultCode, MallProductCategoryListResponse response) {
                // The list changes only when the page has categories, so a missing or empty page,
                // even on refresh, leaves the rows already shown. Example: a refresh returning 3
                // categories clears items and shows those 3; a next page with 2 more appends them
                // for 5.
                if (response.categories != null && !response.categories.isEmpty()) {
                    if (refresh) {
                        items.clear();
                    }
                    items.addAll(response.categories);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new Adapter();
    }


    class Adapter extends RecyclerAdapter<ViewHolder> {
        @Override
        public ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_product_category_list, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onViewClick(View view, int position, long id) {
            if (getActivity() == null) {
                return;
            }

            // The lookup is guarded because the position may fall outside items; a failed lookup
            // leaves item null and the click does nothing.
            MallProductCategory item = null;
            try {
                item = items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (item != null) {
                // The more icon opens a further category list, passes the whole category as the
                // 'category' extra, and returns; any other view of the row opens the product list
                // for this category's id.
                if (view.getId() == R.id.more) {
                    Intent intent = new Intent(getActivity(), ProductCategoryListActivity_.class);
                    intent.putExtra("category", item);
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(getActivity(), ProductListActivity_.class);
                intent.putExtra("productCategoryId", item.id);
                startActivity(intent);
            }
        }
    }

    public class ViewHolder extends RecyclerViewHolder {
        @Bind(R.id.icon)
        ImageView icon;
        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.more)
        ImageView more;

        /**
         * ButterKnife fills icon, name and more before the listeners are set, so more is not null
         * here; the row and the more icon share this holder as listener, and onViewClick tells
         * them apart by view id.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            more.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            // Reads the category at this position from the fragment's items; an out-of-range
            // position is caught and leaves the row's previous text and image.
            MallProductCategory item = null;
            try {
                item = items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (item != null) {
                name.setText(item.name);
                Glide.with(itemView.getContext()).load(Image.toUri(item.icon)).into(icon);
            }
        }

    }
}
