/*
 * Lists shop products page by page with pull-to-refresh, plus a drop-down panel for choosing a
 * child category, a sort order or a price range. Fragment arguments set the first query, and
 * loadData sends it to apiUrl. The type, sort and filter clicks share one panel, the parent of
 * filterRecyclerView; each click toggles it and fills it with FilterOption rows. Picking a row
 * writes the choice into productCategoryId, orderType or startPrice and endPrice, labels the
 * header, closes the panel and refreshes, so the next loadData carries the new query. Result rows
 * go into items, and ListAdapter shows each one with a holder chosen by its view type.
 */
package com.calbelio.app.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseRefreshFragment;
import com.calbelio.app.model.FilterOption;
import com.calbelio.app.model.ListModel;
import com.calbelio.app.model.MallProduct;
import com.calbelio.app.model.MallProductCategory;
import com.calbelio.app.model.MallProductCategoryResponse;
import com.calbelio.app.model.MallProductListResponse;
import com.calbelio.app.model.PageModel;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.ui.ProductActivity_;
import com.calbelio.app.util.DividerItemDecoration;
import com.calbelio.app.util.Image;

import java.util.ArrayList;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.activity_product_list)
public class ProductListFragment extends BaseRefreshFragment {

    /**
     * Category whose children fill the type panel; it is fetched by id in setupViews or, if still
     * missing, by type, and is kept across state saves.
     */
    @InstanceState
    MallProductCategory category;
    /**
     * Lower price bound; it is sent only when above zero, so zero means no lower bound.
     */
    @FragmentArg
    float startPrice;
    /**
     * Upper price bound; like startPrice, it is sent only when above zero.
     */
    @FragmentArg
    float endPrice;
    @FragmentArg
    String orderType;
    /**
     * When true, the request carries other=1.
     */
    @FragmentArg
    boolean other;
    /**
     * Endpoint for product pages; an argument can point the fragment at a different endpoint, and
     * the value is kept across state saves.
     */
    @FragmentArg
    @InstanceState
    String apiUrl = "/api/mall/list";
    /**
     * Category filter, left out of the request when zero; picking a type option overwrites it.
     */
    @FragmentArg
    long productCategoryId;
    /**
     * Store filter, sent only when non-zero.
     */
    @FragmentArg
    long storeId;
    /**
     * When true, the filter bar is hidden and no category is fetched in setupViews.
     */
    @FragmentArg
    boolean hideFilter;
    @ViewById
    View filterLayout;
    @ViewById
    RecyclerView filterRecyclerView;

    /**
     * Rows for ListAdapter; each ListModel's viewType picks the holder that shows it.
     */
    @InstanceState
    ArrayList<ListModel> items = new ArrayList<>();

    @AfterViews
    void setupViews() {
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), false, false));

        // The panel is set up only when the filter bar is shown; the category request here fills
        // category early, so a later type click can open its panel without another request.
        if (!hideFilter) {
            filterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            filterRecyclerView
                    .addItemDecoration(new DividerItemDecoration(getActivity(), false, false));
            ((View) filterRecyclerView.getParent()).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // v is the panel container: a touch while it is open closes it and consumes
                    // the event, otherwise the touch passes on.
                    if (v.getVisibility() == View.VISIBLE) {
                        v.setVisibility(View.GONE);
                        return true;
                    }
                    return false;
                }
            });

            Request request = new Request("/api/mall/category");
            request.addParam("id", productCategoryId);
            request.execute(new ResponseListener<MallProductCategoryResponse>() {

                @Override
                public void onResponseEntity(int resultCode, MallProductCategoryResponse response) {
                    category = response.category;
                }
            });
        } else {
            filterLayout.setVisibility(View.GONE);
        }

    }


    @Override
    protected void loadData(final Long page, final boolean refresh) {
        // A refresh shows loading and scrolls to the top; only refresh requests are cacheable.
        if (refresh) {
            showLoading();
            recyclerView.scrollToPosition(0);
        }
        SwipeRefreshRequest request = new SwipeRefreshRequest(apiUrl);
        if (refresh) {
            request.setCacheable(true);
        }
        request.addParam("page", page);
        // Optional filters are added only when set; zero ids and non-positive prices are left out.
        // Example: the 0-50 option sets startPrice 0 and endPrice 50, so only endPrice=50 is sent.
        if (productCategoryId != 0) {
            request.addParam("productCategoryId", productCategoryId);
        }
        if (storeId != 0) {
            request.addParam("storeId", storeId);
        }
        if (startPrice > 0) {
            request.addParam("startPrice", startPrice);
        }
        if (endPrice > 0) {
            request.addParam("endPrice", endPrice);
        }
        if (other) {
            request.addParam("other", 1);
        }
        // orderType is always added, whatever it holds, including the empty value of the first
        // sort option.
        request.addParam("orderType", orderType);
        request.execute(new ResponseListener<MallProductListResponse>() {

            @Override
            public void onResponseEntity(int resultCode, final MallProductListResponse response) {
                // A refresh clears items before the page is checked, so a refresh with no content
                // leaves the list empty; the adapter is notified in every case.
                if (refresh) {
                    items.clear();
                }
                if (response.page != null && response.page.content != null
                        && !response.page.content.isEmpty()) {

                    PageModel pageModel = response.page;
                    if (pageModel != null) {
                        // The page model goes to handleResponsePage before its content is appended
                        // to items.
                        handleResponsePage(pageModel);

                        items.addAll(response.page.content);
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();

            }
        });
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new ListAdapter();
    }

    /**
     * Needs category to build its options; if category is still null, it is fetched by
     * productCategoryId and type is called again from the response with a null view, which works
     * because v is never read.
     */
    @Click
    void type(final View v) {
        if (category == null) {
            Request request = new Request("/api/mall/category");
            request.addParam("id", productCategoryId);
            request.execute(new ResponseListener<MallProductCategoryResponse>() {

                @Override
                public void onResponseEntity(int resultCode, MallProductCategoryResponse response) {
                    category = response.category;
                    type(null);
                }
            });
            return;
        }
        // The panel toggles: a click while it is open only closes it, whichever header opened it.
        // When it opens, each child category becomes an option whose value is its id as text.
        View parent = (View) filterRecyclerView.getParent();
        if (parent.getVisibility() == View.VISIBLE) {
            parent.setVisibility(View.GONE);
        } else {
            parent.setVisibility(View.VISIBLE);

            ArrayList<FilterOption> options = new ArrayList<>();
            if (category.children != null) {
                for (MallProductCategory c : category.children) {
                    options.add(new FilterOption(R.id.type, c.name, String.valueOf(c.id)));
                }
            }

            filterRecyclerView.setAdapter(new FilterItemAdapter(options));
        }
    }

    /**
     * Sort options carry the orderType value to send; the first option carries an empty value.
     */
    @Click
    void sort(final View v) {
        View parent = (View) filterRecyclerView.getParent();
        if (parent.getVisibility() == View.VISIBLE) {
            parent.setVisibility(View.GONE);
        } else {
            parent.setVisibility(View.VISIBLE);
            ArrayList<FilterOption> options = new ArrayList<>();
            options.add(new FilterOption(R.id.sort, "人气", ""));
            options.add(new FilterOption(R.id.sort, "按价格升序", "priceAsc"));
            options.add(new FilterOption(R.id.sort, "按价格降序", "priceDesc"));
            options.add(new FilterOption(R.id.sort, "销量", "salesDesc"));
            filterRecyclerView.setAdapter(new FilterItemAdapter(options));
        }
    }

    /**
     * Price options carry min and max instead of a value; the first and last options both use
     * 999999 as max, which is above zero and so is sent as endPrice.
     */
    @Click
    void filter(final View v) {
        View parent = (View) filterRecyclerView.getParent();
        if (parent.getVisibility() == View.VISIBLE) {
            parent.setVisibility(View.GONE);
        } else {
            parent.setVisibility(View.VISIBLE);
            ArrayList<FilterOption> options = new ArrayList<>();
            options.add(new FilterOption(R.id.filter, "全部", 0, 999999));
            options.add(new FilterOption(R.id.filter, "0-50", 0, 50));
            options.add(new FilterOption(R.id.filter, "50-100", 50, 100));
            options.add(new FilterOption(R.id.filter, "100-150", 100, 150));
            options.add(new FilterOption(R.id.filter, "150以上", 150, 999999));
            filterRecyclerView.setAdapter(new FilterItemAdapter(options));
        }
    }

    /**
     * Rows of the shared filter panel; each header sets a new adapter when it opens the panel, so
     * the options match the header that opened it.
     */
    class FilterItemAdapter extends RecyclerAdapter<FilterItemViewHolder> {
        ArrayList<FilterOption> options;

        FilterItemAdapter(ArrayList<FilterOption> options) {
            this.options = options;
        }

        @Override
        public FilterItemViewHolder onCreateRecyclerViewHolder(ViewGroup p, int viewType) {
            return new FilterItemViewHolder(
                    LayoutInflater.from(p.getContext()).inflate(R.layout.item_product_filter, p,
                            false));
        }

        @Override
        public void onBindViewHolder(FilterItemViewHolder h, int p) {
            h.option.setText(options.get(p).name);
        }

        @Override
        public int getItemCount() {
            return options == null ? 0 : options.size();
        }

        @Override
        public void onViewClick(final View view, final int position, long id) {
            // getView is null once the fragment's views are gone, and clicks are then ignored.
            if (getView() == null) {
                return;
            }
            FilterOption option = options.get(position);
            // option.viewId is the id of the header that opened the panel, so that header now
            // shows the picked label.
            TextView textView = (TextView) getView().findViewById(option.viewId);
            if (textView != null) {
                textView.setText(option.name);
            }

            // Only the field for that header changes, and the other choices stay; picking a sort
            // keeps the current price range and category. Example: a type option with value "12"
            // sets productCategoryId to 12.
            if (option.viewId == R.id.filter) {
                startPrice = option.min;
                endPrice = option.max;
            } else if (option.viewId == R.id.sort) {
                orderType = option.value;
            } else if (option.viewId == R.id.type) {
                productCategoryId = Long.valueOf(option.value);
            }
            ((View) filterRecyclerView.getParent()).setVisibility(View.GONE);

            // onRefresh runs after the fields change, so the reload reads the new choice.
            onRefresh();
        }
    }

    /**
     * Holder for one panel row; it registers itself as the click listener for the whole row.
     */
    class FilterItemViewHolder extends RecyclerViewHolder {
        TextView option;

        public FilterItemViewHolder(View itemView) {
            super(itemView);
            option = (TextView) itemView.findViewById(R.id.option);
            itemView.setOnClickListener(this);
        }

    }


    /**
     * Chooses a holder from each item's viewType: type 70 gets a product row, and any other type
     * gets a blank placeholder view whose bind does nothing.
     */
    class ListAdapter extends RecyclerAdapter<ViewHolder> {
        @Override
        public ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 70: {
                    return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_index_product, parent, false));
                }
                default:
                    return new ViewHolder(new View(parent.getContext())) {
                        @Override
                        public void bind(ListModel model, int position) {

                        }
                    };
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The holder is raw-typed here, so the item is handed over unchecked; a product holder
            // receives it as a MallProduct, so items of view type 70 must be MallProduct
            // instances.
            holder.bind(items.get(position), position);
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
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
            // Only MallProduct rows react to clicks: they open the product screen with the product
            // id as the 'id' extra. Other rows, and positions outside items, do nothing.
            ListModel item = null;
            try {
                item = items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (item != null) {
                    if (item instanceof MallProduct) {
                        Intent intent = new Intent(getActivity(), ProductActivity_.class);
                        intent.putExtra("id", item.id);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Base holder for ListAdapter rows; T ties each subclass to the ListModel type it can show,
     * and bind gets the item together with its position.
     */
    public static abstract class ViewHolder<T extends ListModel> extends RecyclerViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T item, int position);
    }

    class ProductViewHolder extends ViewHolder<MallProduct> {

        @Bind(R.id.icon)
        ImageView icon;
        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.pricename)
        TextView pricename;
        @Bind(R.id.price)
        TextView price;
        @Bind(R.id.price1)
        TextView price1;
        @Bind(R.id.cart_lay)
        LinearLayout cartLay;
        @Bind(R.id.price1_lab)
        TextView price1Lab;

        /**
         * ButterKnife.bind fills the annotated fields through the matching view binder; the whole
         * row is the click target.
         */
        public ProductViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(final MallProduct item, final int position) {
            Glide.with(getActivity()).load(Image.toUri(item.image)).into(icon);
            name.setText(item.name);
            // The price label depends on serviceType: 2 and 1 each have their own label, and any
            // other value gets a third.
            if (item.serviceType == 2) {
                pricename.setText("批发价：");
            } else if (item.serviceType == 1) {
                pricename.setText("直购价：");
            } else {
                pricename.setText("优惠价：");
            }
            // Each price is shown as a currency sign joined to the value by string concatenation.
            price.setText("￥" + item.price);
            price1.setText("￥" + item.marketPrice);
            // A market price of 10000 or more hides the market price and its label, and anything
            // lower shows both. Both branches are needed because a recycled holder keeps the
            // visibility from its last item.
            if (item.marketPrice.floatValue() >= 10000) {
                price1Lab.setVisibility(View.GONE);
                price1.setVisibility(View.GONE);
            } else {
                price1Lab.setVisibility(View.VISIBLE);
                price1.setVisibility(View.VISIBLE);
            }


            // The cart area is hidden for every product in this list.
            cartLay.setVisibility(View.GONE);
        }
    }
}
