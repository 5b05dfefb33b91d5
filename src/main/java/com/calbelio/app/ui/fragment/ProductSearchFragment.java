/*
 * Shows search results for a keyword handed in by the hosting search activity through setKeyword.
 * A refresh or a later page calls loadData, which posts the page and keyword to the mall search
 * endpoint. The response listener then replaces or extends the shared products list and tells the
 * adapter to redraw. The adapter and ViewHolder both read that same list, for the row count, for
 * each row's name, price and image, and for the product id opened on a tap. The list is kept in
 * instance state so results survive recreation.
 */
package com.calbelio.app.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.calbelio.app.model.MallProduct;
import com.calbelio.app.model.MallProductListResponse;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.ui.ProductActivity_;
import com.calbelio.app.ui.ProductSearchActivity;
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
public class ProductSearchFragment extends BaseRefreshFragment implements ProductSearchActivity.SearchKeywordListener {

    @FragmentArg
    String keyword;

    /**
     * Saved and restored across recreation, so rotating the screen keeps the results without a new
     * request.
     */
    @InstanceState
    ArrayList<MallProduct> products = new ArrayList<>();

    @AfterViews
    void setupViews() {
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false, false));
        refreshLayout.setEnabled(false);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setKeyword(String keyword, boolean refresh) {
        this.keyword = keyword;
        if (refresh)
        {
            refreshLayout.setEnabled(true);
            onRefresh();
        }
    }

    @Override
    protected void loadData(final Long page, final boolean refresh) {

        // A null or empty keyword sends no request and shows no loading state.
        if (TextUtils.isEmpty(keyword)) return;

        // A refresh shows the loading state and jumps to the top, so the new first page is in
        // view.
        if (refresh) {
            showLoading();
            recyclerView.scrollToPosition(0);
        }

        SwipeRefreshRequest request = new SwipeRefreshRequest("/api/mall/search");
        request.addParam("page", page);
        request.addParam("keyword", keyword);
        request.execute(new ResponseListener<MallProductListResponse>() {
            @Override
            public void onResponseEntity(int errorCode, MallProductListResponse response) {

                // A missing or empty page leaves the current products unchanged, except on a
                // refresh: a new keyword without matches shows an empty list.
                if (response.page == null || response.page.content == null || response.page.content.isEmpty()) {
                    if (refresh) {
                        products.clear();
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    return;
                }

                if (refresh) {
                    // The old results are cleared only once the answer has arrived.
                    products.clear();
                }

                if (response.page != null) {
                    // Paging state goes to handleResponsePage before the new items are appended,
                    // so a later page request can follow on.
                    handleResponsePage(response.page);
                    products.addAll(response.page.content);
                }

                recyclerView.getAdapter().notifyDataSetChanged();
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
            ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, giving zero rows rather than a crash.
            return products == null ? 0 : products.size();
        }

        @Override
        public void onViewClick(View view, int position, long itemId) {

            Intent intent = new Intent(getActivity(), ProductActivity_.class);
            // The position indexes the same products list that getItemCount sizes, and the
            // product's id is passed under the extra key "id".
            intent.putExtra("id", products.get(position).id);
            startActivity(intent);

        }
    }

    public class ViewHolder extends RecyclerViewHolder {

        @Bind(R.id.icon)
        ImageView icon;
        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.price)
        TextView price;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The whole row, not only its child views, takes the tap.
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {

            MallProduct product = null;
            try {
                // A position outside the list is caught and logged, and the row keeps whatever it
                // showed before.
                product = products.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (product != null) {
                name.setText(product.fullName);
                // The price is formatted with two decimals, so 12.5 appears as 12.50 within the
                // label.
                price.setText(String.format("价格：%.2f元", product.price));

                // Glide loads the image in the background into icon, tied to the row's context.
                Glide.with(itemView.getContext()).load(Image.toUri(product.image)).into(icon);
            }
        }
    }

}
