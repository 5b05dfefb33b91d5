/*
 * Searches businesses by keyword and three filters (category, area and sort) and pages the results
 * into a list through the base refresh fragment. loadData fills empty filters with defaults and
 * picks the city, plus coordinates for the nearby area; it then clears on refresh and appends each
 * page of deals. The categroy, sort and area buttons share one overlay, the parent of
 * filterRecyclerView, which they fill with options; picking one relabels the button, sets the
 * matching field and reloads. The hosting search screen pushes keywords through setKeyword, and
 * tapping a deal opens its H5 page in a web view. deals is shared by the adapter, holders and
 * loadData and is kept in instance state.
 */
package com.calbelio.app.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseRefreshFragment;
import com.calbelio.app.model.Deal;
import com.calbelio.app.model.DealsResponse;
import com.calbelio.app.model.FilterOption;
import com.calbelio.app.model.PageModel;
import com.calbelio.app.ui.ProductSearchActivity;
import com.calbelio.app.ui.view.AppWebview_Activity;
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

@EFragment(R.layout.fragment_business_search)
public class BusinessSearchFragment  extends BaseRefreshFragment implements ProductSearchActivity.SearchKeywordListener {

        /**
         * Supplied as a fragment argument and kept across recreation, so a restored fragment
         * searches the same keyword.
         */
        @FragmentArg
        @InstanceState
        String keyword;

        /**
         * Empty values are replaced with defaults on each load, and a filter pick overwrites them.
         */
        @FragmentArg
        @InstanceState
        String category,area,sort;
        /**
         * When true, the filter bar is hidden and the overlay gets no touch handler.
         */
        @FragmentArg
        boolean hideFilter;

        @Override
        public void setKeyword(String keyword, boolean refresh) {
                // With refresh false, the keyword only waits for the next load; with true,
                // pull-to-refresh is re-enabled and the list reloads.
                this.keyword = keyword;
                if (refresh) {
                        refreshLayout.setEnabled(true);
                        onRefresh();
                }
        }

        @ViewById
        View filterLayout;
        @ViewById
        RecyclerView filterRecyclerView;

        @AfterViews
        void setupViews() {

                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false, false));
                if (!hideFilter) {
                        filterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        filterRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false, false));
                        ((View) filterRecyclerView.getParent()).setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                        boolean consumed = false;
                                        if (v.getVisibility() == View.VISIBLE) {
                                                v.setVisibility(View.GONE);
                                                consumed = true;
                                        }
                                        return consumed;
                                }
                        });
                } else {
                        filterLayout.setVisibility(View.GONE);
                }
        }

        /**
         * Holders and click handlers read this list by adapter position; it starts empty and
         * survives recreation through instance state.
         */
        @InstanceState
        ArrayList<Deal> deals = new ArrayList<>();

        class Adapter extends RecyclerAdapter<ViewHolder> {

                @Override
                public ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
                        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_list, parent, false));
                }

                @Override
                public void onBindViewHolder(ViewHolder holder, int position) {
                        super.onBindViewHolder(holder, position);
                }

                @Override
                public int getItemCount() {
                        return deals == null ? 0 : deals.size();
                }

                @Override
                public void onViewClick(View view, int position, long id) {
                        Deal deal = null;
                        // A position outside the list is caught and logged, so a stale click opens
                        // nothing.
                        try {
                                deal = deals.get(position);
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                        if (deal != null) {
                                AppWebview_Activity.launchActivity(getActivity(), deal.deal_h5_url, null);
                        }
                }
        }

        @Override
        protected void loadData(final Long page, final boolean refresh) {
                // A refresh shows loading and jumps back to the top before requesting.
                if (refresh) {
                        showLoading();
                        recyclerView.scrollToPosition(0);
                }
                SwipeRefreshRequest request = new SwipeRefreshRequest("/api/business/search");
                // A null page counts as page 1; p keeps that number so the response can tell an
                // empty first page apart.
                final long p = page == null ? 1 : page;
                request.addParam("page", page == null ? 1 : page);
                request.addParam("type",  "1");

                if (keyword != null && keyword.length() > 0) {
                        request.addParam("keyword", keyword);
                }
                // Each empty filter falls back to the first option its button offers, and the
                // default is stored in the field.
                if (TextUtils.isEmpty(category))
                {
                        category = "美食";
                }
                if (TextUtils.isEmpty(area))
                {
                        area = "附近";
                }
                if (TextUtils.isEmpty(sort))
                {
                        sort = "智能";
                }
                String city;
                // The first area option sends the device's lat and lng with the current city name.
                // Any other area uses the selected city, falling back to the current one when none
                // is set.
                if ("附近".equals(area)) {
                        request.addParam("lat", JyApplication.lat);
                        request.addParam("lng", JyApplication.lng);
                        city = JyApplication.cityname;
                } else {
                        city = JyApplication.cityname_sel;
                        if (TextUtils.isEmpty(city)) {
                                city = JyApplication.cityname;
                        }
                }
                request.addParam("city", city);
                request.addParam("keyword",keyword);
                request.addParam("category", category);
                request.addParam("sort", sort);
                request.execute(new com.calbelio.app.net.ResponseListener<DealsResponse>() {
                        @Override
                        public void onResponseEntity(int code, DealsResponse response) {
                                // A refresh clears before appending, so the first page replaces
                                // the old results instead of adding to them.
                                if (refresh)
                                        deals.clear();
                                // A non-empty page passes paging data to handleResponsePage and
                                // appends. An empty first page clears the list, and an empty later
                                // page leaves the list and paging untouched.
                                if (response.deals != null && !response.deals.isEmpty()) {
                                        PageModel pageModel = new PageModel();
                                        pageModel.number = response.page;
                                        pageModel.totalElements = response.total_count;
                                        // The last page is reached when page × limit reaches or
                                        // exceeds the total. Example: page 3 × limit 20 = 60 > 55
                                        // total, so it is the last page.
                                        pageModel.lastPage = (pageModel.number*response.limit) >= pageModel.totalElements;
                                        if (pageModel != null) {
                                                handleResponsePage(pageModel);
                                                deals.addAll(response.deals);
                                        }
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                } else if (p == 1) {
                                        deals.clear();
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                }
                        }
                });
        }

        @Override
        protected RecyclerView.Adapter createAdapter() {
                return new Adapter();
        }

        /**
         * Button taps toggle the shared overlay: if it is showing, any of the three buttons just
         * hides it; otherwise it opens with that button's options, each tagged with the button's
         * id. This one offers twelve categories.
         */
        @org.androidannotations.annotations.Click
        void categroy(View view){
                View filter = (View) filterRecyclerView.getParent();
                if (filter.getVisibility() == View.VISIBLE) {
                        filter.setVisibility(View.GONE);
                } else {
                        filter.setVisibility(View.VISIBLE);
                        ArrayList<FilterOption> options = new ArrayList<>();
                        options.add(new FilterOption(R.id.categroy,"美食","美食"));
                        options.add(new FilterOption(R.id.categroy,"购物","购物"));
                        options.add(new FilterOption(R.id.categroy,"酒店","酒店"));
                        options.add(new FilterOption(R.id.categroy,"亲子","亲子"));
                        options.add(new FilterOption(R.id.categroy,"电影","电影"));
                        options.add(new FilterOption(R.id.categroy,"娱乐","娱乐"));
                        options.add(new FilterOption(R.id.categroy,"景点","景点"));
                        options.add(new FilterOption(R.id.categroy,"生活","生活"));
                        options.add(new FilterOption(R.id.categroy,"丽人","丽人"));
                        options.add(new FilterOption(R.id.categroy,"婚庆","婚庆"));
                        options.add(new FilterOption(R.id.categroy,"医疗","医疗"));
                        options.add(new FilterOption(R.id.categroy,"家装","家装"));
                        filterRecyclerView.setAdapter(new FilterItemAdapter(options));
                }
        }
        /**
         * Same toggle with five sort options.
         */
        @org.androidannotations.annotations.Click
        void sort(View view){
                View filter = (View) filterRecyclerView.getParent();
                if (filter.getVisibility() == View.VISIBLE) {
                        filter.setVisibility(View.GONE);
                } else {
                        filter.setVisibility(View.VISIBLE);
                        ArrayList<FilterOption> options = new ArrayList<>();
                        options.add(new FilterOption(R.id.sort,"智能","智能"));
                        options.add(new FilterOption(R.id.sort,"价格低","价格低"));
                        options.add(new FilterOption(R.id.sort,"价格高","价格高"));
                        options.add(new FilterOption(R.id.sort,"人气","人气"));
                        options.add(new FilterOption(R.id.sort,"距离","距离"));
                        filterRecyclerView.setAdapter(new FilterItemAdapter(options));
                }
        }

        /**
         * Same toggle with two area options; the first one turns on the coordinate search in
         * loadData.
         */
        @org.androidannotations.annotations.Click
        void area(View view) {
                View filter = (View) filterRecyclerView.getParent();
                if (filter.getVisibility() == View.VISIBLE) {
                        filter.setVisibility(View.GONE);
                } else {
                        filter.setVisibility(View.VISIBLE);
                        ArrayList<FilterOption> options = new ArrayList<>();
                        options.add(new FilterOption(R.id.area,"附近","附近"));
                        options.add(new FilterOption(R.id.area,"全城","全城"));
                        filterRecyclerView.setAdapter(new FilterItemAdapter(options));
                }
        }
        /**
         * The holder registers itself as its row's click listener.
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
         * Holds the options for one opening of the overlay; each filter button creates a fresh
         * one.
         */
        class FilterItemAdapter extends RecyclerAdapter<FilterItemViewHolder> {
                ArrayList<FilterOption> options;

                FilterItemAdapter(ArrayList<FilterOption> options) {
                        this.options = options;
                }

                @Override
                public FilterItemViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
                        return new FilterItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_filter, parent, false));
                }

                @Override
                public void onBindViewHolder(FilterItemViewHolder holder, int position) {
                        holder.option.setText(options.get(position).name);
                }

                @Override
                public int getItemCount() {
                        return options == null ? 0 : options.size();
                }

                @Override
                public void onViewClick(View view, int position, long id) {

                        // Applies a pick only while the fragment has a view. The option's viewId
                        // picks both the button to relabel and the field to set; for example, a
                        // sort option sets sort and the sort button text. The overlay is then
                        // hidden and onRefresh reloads with the new filter.
                        if (getView() != null) {
                                FilterOption option = options.get(position);
                                TextView textView = (TextView) getView().findViewById(option.viewId);
                                if (textView != null)
                                        textView.setText(option.name);
                                if (option.viewId == R.id.categroy){
                                    category = option.value;
                                }else if (option.viewId == R.id.sort){
                                    sort = option.value;
                                }else if (option.viewId == R.id.area){
                                    area = option.value;
                                }
                                ((View) filterRecyclerView.getParent()).setVisibility(View.GONE);
                                onRefresh();
                        }
                }
        }

        /**
         * Row holder for one deal; ButterKnife fills icon, name and price, and the row itself is
         * the click listener.
         */
        public class ViewHolder extends RecyclerViewHolder {

                @Bind(R.id.icon)
                ImageView icon;

                @Bind(R.id.name)
                TextView name;
                @Bind(R.id.price) TextView price;

                public ViewHolder(View itemView) {
                        super(itemView);
                        ButterKnife.bind(this, itemView);
                        itemView.setOnClickListener(this);
                }

                /**
                 * Out-of-range positions are caught and leave the row unchanged.
                 */
                @Override
                public void bind(int position) {
                        Deal deal = null;
                        try {
                                deal = deals.get(position);
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                        if (deal != null) {
                                name.setText(deal.title);
                                String desc = deal.description;

                                if (desc != null) {
                                        // Every occurrence of the title is stripped from the
                                        // description and the rest trimmed as price text: title
                                        // "Cafe" and description "Cafe 25 per person" give "25 per
                                        // person".
                                        price.setText(desc.replace(deal.title,"").trim()+"");
                                }

                                Glide.with(itemView.getContext()).load(Image.toUri(deal.s_image_url)).into(icon);
                        }
                }
        }
}
