/*
 * Subclass of ProductListFragment that wires fragment arguments, saved state and views into the
 * parent's fields by the AndroidAnnotations contract. FragmentBuilder_ packs arguments into a
 * Bundle, and onCreate copies them and any saved state into the parent's fields before the
 * parent's own onCreate runs. onCreateView keeps the inflated root. onViewCreated then fires the
 * notifier, whose onViewChanged callback looks up the child views, attaches the three click
 * handlers and only then calls setupRefreshLayout and setupViews. onSaveInstanceState writes the
 * paging and list state under the same keys that restoreSavedInstanceState_ reads back.
 */
package com.calbelio.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calbelio.app.R;
import com.calbelio.app.model.MallProductCategory;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductListFragment_ extends ProductListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These strings equal the literal keys used in injectFragmentArguments_ and FragmentBuilder_,
     * so renaming any of them means changing all three places together.
     */
    public static final String API_URL_ARG = "apiUrl";
    public static final String END_PRICE_ARG = "endPrice";
    public static final String HIDE_FILTER_ARG = "hideFilter";
    public static final String ORDER_TYPE_ARG = "orderType";
    public static final String OTHER_ARG = "other";
    public static final String PRODUCT_CATEGORY_ID_ARG = "productCategoryId";
    public static final String START_PRICE_ARG = "startPrice";
    public static final String STORE_ID_ARG = "storeId";
    private View contentView_;
    /**
     * Per-instance notifier that collects the listeners registered while onCreate has it
     * installed, and is fired once from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProductListFragment_()
    {
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState)
    {
        // Registration goes to whichever notifier is current, which is this fragment's own because
        // onCreate installs it before calling init_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Runs after argument injection, so a saved apiUrl overrides the one passed in arguments
        // when the fragment is recreated.
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void injectFragmentArguments_()
    {
        Bundle args_ = getArguments();
        // Arguments are null when the fragment is made with the plain constructor instead of the
        // builder, and every field then keeps its parent default.
        if(args_ != null)
        {
            // Each containsKey check keeps the parent's initial value for an absent key instead of
            // overwriting it with 0, false or null.
            if(args_.containsKey("orderType"))
                orderType = args_.getString("orderType");
            if(args_.containsKey("endPrice"))
                endPrice = args_.getFloat("endPrice");
            if(args_.containsKey("apiUrl"))
                apiUrl = args_.getString("apiUrl");
            if(args_.containsKey("startPrice"))
                startPrice = args_.getFloat("startPrice");
            if(args_.containsKey("hideFilter"))
                hideFilter = args_.getBoolean("hideFilter");
            if(args_.containsKey("storeId"))
                storeId = args_.getLong("storeId");
            if(args_.containsKey("other"))
                other = args_.getBoolean("other");
            if(args_.containsKey("productCategoryId"))
                productCategoryId = args_.getLong("productCategoryId");
        }
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState)
    {
        if(savedInstanceState != null)
        {
            // Missing keys read as false for lastPage and null for the serializable values.
            lastPage = savedInstanceState.getBoolean("lastPage");
            page = (Long)savedInstanceState.getSerializable("page");
            items = (ArrayList)savedInstanceState.getSerializable("items");
            apiUrl = savedInstanceState.getString("apiUrl");
            category = (MallProductCategory)savedInstanceState.getSerializable("category");
        }
    }

    @Override
    public View findViewById(int id)
    {
        // The root is null before onCreateView and after onDestroyView, so view lookups return
        // null outside the view's lifetime.
        if(contentView_ == null)
            return null;
        else
            return contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The previously installed notifier is put back afterwards, so this fragment's notifier is
        // current only while init_ and the parent's onCreate run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A view returned by the parent takes precedence, and the layout is inflated only as a
        // fallback, with attachToRoot false because the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView_ == null)
            contentView_ = inflater.inflate(R.layout.activity_product_list, container, false);
        return contentView_;
    }

    @Override
    public void onDestroyView()
    {
        // Cleared before the parent tears down so that findViewById stops handing out views that
        // are being destroyed.
        contentView_ = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_)
    {
        // The keys written here must match those read in restoreSavedInstanceState_.
        super.onSaveInstanceState(bundle_);
        bundle_.putBoolean("lastPage", lastPage);
        bundle_.putSerializable("page", page);
        bundle_.putSerializable("items", items);
        bundle_.putString("apiUrl", apiUrl);
        bundle_.putSerializable("category", category);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // An id absent from the layout leaves its field null, while a view of another type makes
        // the cast throw ClassCastException.
        recyclerView = (RecyclerView)hasViews.findViewById(R.id.recycler_view);
        empty = hasViews.findViewById(R.id.empty);
        progressBar = (ProgressBar)hasViews.findViewById(R.id.progressBar);
        refreshLayout = (SwipeRefreshLayout)hasViews.findViewById(R.id.refresh_layout);
        filterLayout = hasViews.findViewById(R.id.filter_layout);
        filterRecyclerView = (RecyclerView)hasViews.findViewById(R.id.filter_recycler_view);
        // Each click target is looked up and wired only if present, so a layout without sort, type
        // or filter still works.
        View view = hasViews.findViewById(R.id.sort);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View clickedView)
                {
                    sort(clickedView);
                }
            }
);
        view = hasViews.findViewById(R.id.type);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View clickedView)
                {
                    type(clickedView);
                }
            }
);
        view = hasViews.findViewById(R.id.filter);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View clickedView)
                {
                    filter(clickedView);
                }
            }
);
        // Both setup calls come last because they rely on the view fields assigned above.
        setupRefreshLayout();
        setupViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the parent's onViewCreated, so onViewChanged runs once per new view
        // hierarchy, including after a view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Fluent builder whose setters put values into the inherited args Bundle under the argument
     * keys and return this for chaining.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ProductListFragment>
    {

        @Override
        public ProductListFragment build()
        {
            ProductListFragment_ fragment_ = new ProductListFragment_();
            // build returns the parent type while actually creating this subclass, so the
            // injection and view wiring above take effect.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ apiUrl(String apiUrl)
        {
            args.putString("apiUrl", apiUrl);
            return this;
        }

        public FragmentBuilder_ endPrice(float endPrice)
        {
            args.putFloat("endPrice", endPrice);
            return this;
        }

        public FragmentBuilder_ hideFilter(boolean hideFilter)
        {
            args.putBoolean("hideFilter", hideFilter);
            return this;
        }

        public FragmentBuilder_ orderType(String orderType)
        {
            args.putString("orderType", orderType);
            return this;
        }

        public FragmentBuilder_ other(boolean other)
        {
            args.putBoolean("other", other);
            return this;
        }

        public FragmentBuilder_ productCategoryId(long productCategoryId)
        {
            args.putLong("productCategoryId", productCategoryId);
            return this;
        }

        public FragmentBuilder_ startPrice(float startPrice)
        {
            args.putFloat("startPrice", startPrice);
            return this;
        }

        public FragmentBuilder_ storeId(long storeId)
        {
            args.putLong("storeId", storeId);
            return this;
        }
    }

}
