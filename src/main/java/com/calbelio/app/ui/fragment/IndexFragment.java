/*
 * Builds the home screen as one RecyclerView driven by a flat list of ListModel rows. loadData
 * fetches /api/main/index and rebuilds items in a fixed order: top banner, app shortcuts, middle
 * ads, service types, bottom ads, tracked services, up to four product sections and a closing
 * spacer. It then installs a new ListAdapter, whose viewType switch picks a holder for each row.
 * The chosen app shortcuts are kept in prefs as a comma-wrapped id string and rebuilt into
 * appsbak, padded to whole pages of eight. setupViews also starts a network location request, and
 * its first non-zero fix is saved to prefs and JyApplication.
 */
package com.calbelio.app.ui.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.MainBaseFragment;
import com.calbelio.app.event.LoginEvent;
import com.calbelio.app.event.LogoutEvent;
import com.calbelio.app.model.ADInterface;
import com.calbelio.app.model.Ad;
import com.calbelio.app.model.Ad2;
import com.calbelio.app.model.App;
import com.calbelio.app.model.AppLabel;
import com.calbelio.app.model.AppWrapper;
import com.calbelio.app.model.Banner;
import com.calbelio.app.model.BannerItem;
import com.calbelio.app.model.BaseModel;
import com.calbelio.app.model.CustomCallDialogType;
import com.calbelio.app.model.CustomCallDialogTypeResponse;
import com.calbelio.app.model.Label;
import com.calbelio.app.model.ListModel;
import com.calbelio.app.model.MainIndexResponse;
import com.calbelio.app.model.MallProduct;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.model.MemberServiceType;
import com.calbelio.app.model.MemberServiceTypeWrapper;
import com.calbelio.app.model.MyCustomCallDialog;
import com.calbelio.app.mymodel.CellInfoManager;
import com.calbelio.app.mymodel.Distance;
import com.calbelio.app.mymodel.WifiInfoManager;
import com.calbelio.app.net.Request;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.AboutTuanActivity_;
import com.calbelio.app.ui.AreaSelActivity_;
import com.calbelio.app.ui.CartActivity_;
import com.calbelio.app.ui.MainActivity;
import com.calbelio.app.ui.ProductActivity_;
import com.calbelio.app.ui.ProductSearchActivity_;
import com.calbelio.app.ui.StoreActivity;
import com.calbelio.app.ui.view.IndexAppSel_Activity_;
import com.calbelio.app.ui.view.Server2Floor_Activity_;
import com.calbelio.app.ui.widget.BannerView;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.Image;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;
import me.k.lib.util.DensityUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_index)
public class IndexFragment extends MainBaseFragment {


    /**
     * Returns an IndexFragment_ so the annotation-driven injection runs, with an empty arguments
     * bundle.
     */
    public static IndexFragment newInstance() {
        IndexFragment fragment = new IndexFragment_();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @ViewById
    RecyclerView recyclerView;
    @Click
    void search(View v) {
        goSearch();
    }
    void goSearch() {
        // 跳转搜索页
        Intent intent = new Intent(getActivity(), ProductSearchActivity_.class);
        startActivity(intent);
    }
    @ViewById
    LinearLayout cartMenu;

    /**
     * Member preferences: appIdsStr for the chosen app shortcuts, plus the last known coordinates,
     * city and address parts written by saveDisconnectLocation.
     */
    @Pref
    MemberPrefs_ prefs;
    @ViewById
    TextView location;
    @ViewById
    ImageView location_u;
    @InstanceState
    ArrayList<ListModel> items = new ArrayList<>();

    @AfterViews
    void setupViews() {

        // 初始化定位
        initLocation();

        // Two spans are declared, but getSpanSize returns the full span count for every position,
        // so each row takes the whole width.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ListModel item = items.get(position);
                return layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // An empty adapter is set first, and loadData replaces it once the response arrives.
        recViewListAdapter = new ListAdapter();
        recyclerView.setAdapter(recViewListAdapter);

        // A non-empty city chosen by the user wins over the located one; onResult11 and
        // saveDisconnectLocation update the same text later.
        location.setText(JyApplication.cityname_sel!=null && JyApplication.cityname_sel.length()>0?JyApplication.cityname_sel:JyApplication.cityname);
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //切换地区
                Intent intent = new Intent();
                intent.setClass(getActivity(), AreaSelActivity_.class);
                // Request code 11 comes back to onResult11, which refreshes the city text.
                startActivityForResult(intent, 11);
            }
        });
        location_u.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //切换地区
                Intent intent = new Intent();
                intent.setClass(getActivity(), AreaSelActivity_.class);
                startActivityForResult(intent, 11);
            }
        });
        cartMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cart opens only when AppUtils.isLogin returns true; otherwise the tap does
                // nothing here.
                if (AppUtils.isLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), CartActivity_.class);
                    startActivity(intent);
                }
            }
        });
        // Calling the login handler directly starts the first loadData as soon as the views exist.
        onEventMainThread(new LoginEvent());
        // Pull-to-refresh reruns loadData, and the request's onStop calls refreshComplete to end
        // the gesture.
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //重新加载
                loadData();
            }
        });
    }
    /**
     * Login and logout both reload the whole index so the rows match the current member.
     */
    public void onEventMainThread(LoginEvent event) {
        loadData();
    }

    public void onEventMainThread(LogoutEvent event) {
        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the page becomes visible with nothing in items, for example when no
        // response has filled it yet; otherwise the existing rows stay.
        if (isVisibleToUser && items.isEmpty()) {
            loadData();
        }
    }

    @Override
    protected void loadData() {
        // onStart and onStop wrap the request: the progress bar shows while it runs and the empty
        // view is hidden. progressBar and empty are null-checked before each use.
        Request request = new Request("/api/main/index") {
            @Override
            protected void onStart() {
                super.onStart();
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
                if (empty != null)
                    empty.setVisibility(View.GONE);
            }

            @Override
            protected void onStop() {
                super.onStop();
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (empty != null) {
                    // The empty view appears only when the list has an adapter that reports zero
                    // rows; with no adapter, or with any rows, it stays hidden.
                    if (recyclerView==null || recyclerView.getAdapter()==null || recyclerView.getAdapter().getItemCount()!=0)
                        empty.setVisibility(View.GONE);
                    else
                        empty.setVisibility(View.VISIBLE);
                }
                ptrClassicFrameLayout.refreshComplete();
            }
        };
        request.setCacheable(false);
            request.execute(new com.calbelio.app.net.ResponseListener<MainIndexResponse>() {
        @Override
        public void onResponseEntity(int code, MainIndexResponse response) {
            // The response replaces every row, and the order of the additions below is the order
            // on screen.
            items.clear();
            //添加顶部广告条
            Banner banner = response.topAd;
            if (banner != null) {
                items.add(banner);
            }
            //添加App选择条目
            if (response.apps!=null && !response.apps.isEmpty()) {
                // App section: an AppLabel header followed by one AppWrapper row holding the
                // chosen apps. A tap on the header opens the app chooser in onViewClick.
                AppLabel label = new AppLabel();
                label.id = 2131558590L;
                label.name = "免下载 直接用";
                items.add(label);
                // Read before the wrapper is added, so it is the wrapper's index: with a top
                // banner and this header, size is 2, and the wrapper sits at position 2.
                appItemPos = items.size();
                // The saved shortcut ids, shaped like ,5,9, or empty when none were saved;
                // buildAppIds parses them.
                appIdsStr = prefs.getSharedPreferences().getString("appIdsStr", "");
                // appsAll holds every offered app for the chooser, and appsbak is refilled by
                // buildAppIds from appIdsStr and appsAll, so both must be set before that call.
                appsAll = (ArrayList<App>) response.apps.clone();
                appsbak = new ArrayList<App>();
                buildAppIds();
                appWrapper = new AppWrapper(appsbak);
                items.add(appWrapper);
            }

            //中部广告条
            Banner midAdBanner = response.midAd;
            if (midAdBanner != null) {
                if (midAdBanner.ads != null && !midAdBanner.ads.isEmpty()) {
                    for (BannerItem bannerItem : midAdBanner.ads) {
                        // Each middle-banner item becomes its own Ad row carrying the banner's
                        // width and height, which AdViewHolder uses to size the image to the
                        // screen width.
                        items.add(new Ad(bannerItem, midAdBanner.width, midAdBanner.height));
                    }
                }
            }

            // 服务分类
            if (response.mstype != null && !response.mstype.isEmpty()) {
                // Service section: a Label header, then one wrapper row drawn by
                // ServiceViewHolder. Tapping a Label calls MainActivity.routeTab with its id.
                Label label = new Label();
                label.id = 2131558589L;
                label.name = "找服务 约上门";
                items.add(label);
                MemberServiceTypeWrapper wrapper = new MemberServiceTypeWrapper(response.mstype);
                items.add(wrapper);
            }
            if (response.serviceTypes != null && !response.serviceTypes.isEmpty()) {
                // Kept for serviceClick, which looks up the tapped type and the type after it
                // here; a missing or empty list leaves the previous value in place.
                servicetypelist = response.serviceTypes;
            }

            //底部广告条
            Banner bottomAdBanner = response.bottomAd;
            if (bottomAdBanner != null) {
                if (bottomAdBanner.ads != null && !bottomAdBanner.ads.isEmpty()) {
                    for (BannerItem bannerItem : bottomAdBanner.ads) {
                        // Bottom-banner items become Ad2 rows, which also show the item's content
                        // text.
                        items.add(new Ad2(bannerItem, bottomAdBanner.width, bottomAdBanner.height));
                    }
                }
            }
            // ProductListViewHolder reads these for the rows of viewType 71
            pmemberserviceList = response.pmemberserviceList;
            productList = response.productList;
            // Tracked services: a Label with viewType 22, drawn by LabelIndexProductViewHolder,
            // followed by one MemberServiceTrackType row per service.
            if (response.memberserviceList != null && !response.memberserviceList.isEmpty()) {
                Label label = new Label();
                label.id = 2131558588L;
                label.viewType = 22;
                items.add(label);
                for (MemberServiceTrackType m : response.memberserviceList) {
                    items.add(m);
                }
            }
            // Each of the four product sections adds a titled Label, a viewType 21 spacer and then
            // its products; a null or empty list skips the whole section, header included. The
            // shared label id makes LabelViewHolder hide the more link.
            if (response.products1 != null && !response.products1.isEmpty()) {
                Label label = new Label();
                label.name = response.label1;
                label.id = 2131558588L;
                items.add(label);
                ListModel space = new ListModel();
                space.viewType = 21;
                items.add(space);
                items.addAll(response.products1);
            }
            if (response.products2 != null && !response.products2.isEmpty()) {
                Label label = new Label();
                label.name = response.label2;
                label.id = 2131558588L;
                items.add(label);
                ListModel space = new ListModel();
                space.viewType = 21;
                items.add(space);
                items.addAll(response.products2);
            }
            if (response.products3 != null && !response.products3.isEmpty()) {
                Label label = new Label();
                label.name = response.label3;
                label.id = 2131558588L;
                items.add(label);
                ListModel space = new ListModel();
                space.viewType = 21;
                items.add(space);
                items.addAll(response.products3);
            }
            if (response.products4 != null && !response.products4.isEmpty()) {
                Label label = new Label();
                label.name = response.label4;
                label.id = 2131558588L;
                items.add(label);
                ListModel space = new ListModel();
                space.viewType = 21;
                items.add(space);
                items.addAll(response.products4);
            }

            // A viewType 20 spacer always ends the list, so even a response with no sections
            // leaves one row.
            ListModel space = new ListModel();
            space.viewType = 20;
            items.add(space);
            // A fresh adapter is set instead of a change notification, so every holder, the app
            // pager included, is created and bound again for the new rows.
            recViewListAdapter = new ListAdapter();
            recyclerView.setAdapter(recViewListAdapter);
        }
    });
    }

    /**
     * The current adapter; reflashUI notifies it after shortcut changes.
     */
    ListAdapter recViewListAdapter;

    /**
     * Maps each row's viewType to a holder and routes row taps to activities according to the
     * row's class.
     */
    class ListAdapter extends RecyclerAdapter<ViewHolder> {
        @Override
        public ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            // The viewType must agree with the class each holder's bind expects: 6 Ad, 13 Ad2, 2
            // and 22 Label, 4 service wrapper, 12 AppLabel, 3 AppWrapper, 1 Banner, 20 and 21
            // spacers, 71 and 10 MemberServiceTrackType, 70 MallProduct.
            if (viewType == 6){
                holder = new AdViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_ad, parent, false));
            }else if (viewType == 13){
                holder = new Ad2ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_ad2, parent, false));
            } else if (viewType == 2) {
                holder = new LabelViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_index_label, parent, false));
            } else if (viewType == 22) {
                holder = new LabelIndexProductViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_store_label, parent, false));
            } else if (viewType == 4) {
                holder = new ServiceViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_index_service_grid_layout, parent, false));
            } else if (viewType == 12) {
                holder = new AppLabelViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_index_app_label, parent, false));
            } else if (viewType == 3) {
                // The AppViewHolder is also kept in the appViewHolder field, so the pager row can
                // be reached from outside the adapter.
                appViewHolder = new AppViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_index_app_viewpager, parent, false));
                holder =  appViewHolder;
            } else if (viewType == 1) {
                holder = new BannerViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_viewpager, parent, false));
            } else if (viewType == 20) {
                holder = new SpaceViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_space, parent, false));
            } else if (viewType == 21) {
                holder = new SpaceViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_space1, parent, false));
            }  else if (viewType == 71) {
                holder = new ProductListViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_index_product_list, parent, false));
            }  else if (viewType == 70) {
                holder = new ProductViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_index_product, parent, false));
            }
            else if (viewType == 10) {
                holder = new ServerTrackViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.server_list_item, parent, false));
            }
            else {
                // Any other viewType gets a bare View whose bind does nothing, so an unknown row
                // renders empty instead of failing.
                holder = new ViewHolder(new View(parent.getContext())) {
                    @Override
                    public void bind(ListModel item, int position) {
                    }
                };
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder,int position) {
            // Because the holder type is raw, any ListModel reaches bind, and a row whose viewType
            // does not match its class fails here with a ClassCastException.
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
            // Taps that arrive after the fragment has left its activity are ignored, since every
            // branch needs getActivity().
            if (getActivity() == null) return;

            // The productOther link is recognised by its string tag before the position is looked
            // at, and it opens AboutTuanActivity_.
            if (view.getTag() != null && view.getTag().toString().equals("productOther")) {
                // 打开团购介绍页
                Intent intent = new Intent(getActivity(), AboutTuanActivity_.class);
                startActivity(intent);
            } else {
                ListModel item = null;
                try {
                    // A position outside items throws; the exception is caught and the tap is
                    // dropped.
                    item = items.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (item != null) {
                    try {
                        // The row's class picks the action: ads redirect to their url, a Label
                        // switches MainActivity's tab to its id, the AppLabel opens the app
                        // chooser, a tracked service opens its store, and a product opens
                        // ProductActivity_ with its id. Any exception, such as a host activity
                        // that is not a MainActivity, is caught and printed.
                        if (item instanceof Ad) {
                            AppUtils.redirect(getActivity(), ((Ad) item).ad.url);
                        } else if (item instanceof Ad2) {
                            AppUtils.redirect(getActivity(), ((Ad2) item).ad.url);
                        } else if (item instanceof Label) {
                            MainActivity activity = (MainActivity) getActivity();
                            activity.routeTab((int) item.id);
                        } else if (item instanceof AppLabel) {
                            Intent intent = new Intent();
                            // Both lists go to the chooser as extras; request code 1 brings
                            // control back to onResult, which reads the choice from prefs.
                            intent.putExtra("appsAll", appsAll);
                            intent.putExtra("appsbak", appsbak);
                            intent.setClass(getActivity(), IndexAppSel_Activity_.class);
                            startActivityForResult(intent, 1);
                        } else if (item instanceof MemberServiceTrackType) {
                            StoreActivity.lanuchActivity(getActivity(), ((MemberServiceTrackType) item).member.myStoreid);
                        } else if (item instanceof MallProduct) {
                            Intent intent = new Intent(getActivity(), ProductActivity_.class);
                            intent.putExtra("id", item.id);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Base holder: each subclass binds one ListModel type, and the adapter picks the subclass from
     * the row's viewType.
     */
    public static abstract class ViewHolder <T extends ListModel> extends RecyclerViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
        public abstract void bind(T item, int position);
    }
    /**
     * Shows a store name and, below it, one inflated product row for each product of that store.
     */
    public class ProductListViewHolder extends ViewHolder<MemberServiceTrackType> {
        @Bind(R.id.store_name)
        TextView storeName;
        @Bind(R.id.product_listview)
        LinearLayout productListview;

        public ProductListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
        @Override
        public void bind(MemberServiceTrackType item, int position) {

            storeName.setText(item.name);
            // A recycled holder still has the rows from its previous bind, so the container is
            // emptied before it is filled.
            productListview.removeAllViews();
            // pmemberserviceList and productList are parallel, so the products for the entry at
            // index i of the first list are at index i of the second. If item.id equals the id at
            // index 2, productList index 2 supplies the rows. Every matching index adds its rows,
            // so duplicate ids add several groups.
            if(pmemberserviceList!=null&&pmemberserviceList.size()>0&&productList!=null&&productList.size()>0) {
                for(int i=0;i<pmemberserviceList.size();i++) {
                    MemberServiceTrackType ms=pmemberserviceList.get(i);
                    if(ms.id==item.id){
                        ArrayList<MallProduct> plist=productList.get(i);
                        if(plist!=null&&plist.size()>0){
                            for(MallProduct product:plist){
                                LinearLayout productLay = (LinearLayout) LayoutInflater.from(productListview.getContext())
                                        .inflate(R.layout.item_index_product, productListview, false);
                                ImageView icon = ((ImageView) productLay.findViewById(R.id.icon));
                                TextView name = ((TextView) productLay.findViewById(R.id.name));
                                TextView price =   ((TextView) productLay.findViewById(R.id.price));
                                TextView price1 = ((TextView) productLay.findViewById(R.id.price1));
                                LinearLayout cartLay=(LinearLayout)productLay.findViewById(R.id.cart_lay);
                                // Glide loads the image from Image.toUri, with the activity as the
                                // owner of the request's lifecycle.
                                Glide.with(getActivity()).load(Image.toUri(product.image)).into(icon);
                                name.setText(product.name);

                                price.setText("￥"+product.price);
                                price1.setText("￥"+product.marketPrice);
                                // The tags carry the product id as a Long, which the click
                                // handlers unbox with (long); an id that is not positive is
                                // ignored.
                                cartLay.setTag(product.id);
                                cartLay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (AppUtils.isLogin(getActivity())) {
                                            long id = (long) view.getTag();
                                            if (id > 0) {
                                                // Adds one unit of the product to the member's cart;
                                                // the toast is shown for any response code.
                                                Request request = new Request("/api/member/cart/add");
                                                request.addParam("id", id);
                                                request.addParam("quantity", "1");
                                                request.execute(new com.calbelio.app.net.ResponseListener<BaseModel>() {
                                                    @Override
                                                    public void onResponseEntity(int code, BaseModel response) {
                                                        Toast.makeText(getActivity(), "已添加到购物车", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                                productListview.addView(productLay);
                                productLay.setTag(product.id);
                                productLay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        long id = (long) view.getTag();
                                        if (id > 0) {
                                            Intent intent = new Intent(getActivity(), ProductActivity_.class);
                                            intent.putExtra("id", id);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }

                        }
                    }
                }
            }
        }
    }
    /**
     * One product card; a click on the whole card goes to onViewClick, which opens
     * ProductActivity_ for a MallProduct.
     */
    class ProductViewHolder extends ViewHolder<MallProduct> {
        @Bind(R.id.icon)
        ImageView icon;
        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.price)
        TextView price;
        @Bind(R.id.pricename)
        TextView pricename;
        @Bind(R.id.price1)
        TextView price1;
        @Bind(R.id.cart_lay)
        LinearLayout cartLay;
        @Bind(R.id.price1_lab)
        TextView price1Lab;

        public ProductViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }
        @Override
        public void bind(MallProduct item, int position) {
            Glide.with(getActivity()).load(Image.toUri(item.image)).into(icon);
            name.setText(item.name);
            // The price caption follows item.serviceType: 2 and 1 each have their own caption, and
            // any other value falls back to a third.
            if (item.serviceType==2)
                pricename.setText("批发价：");
            else if (item.serviceType==1)
                pricename.setText("直购价：");
            else
                pricename.setText("优惠价：");
            price.setText("￥"+item.price);
            price1.setText("￥"+item.marketPrice);
            // A market price of 10000 or more hides the market price and its caption, so 9999.5
            // shows and 10000 hides. Both branches set the visibility because the holder is
            // reused.
            if (item.marketPrice.floatValue()>=10000.0f) {
                price1Lab.setVisibility(View.GONE);
                price1.setVisibility(View.GONE);
            } else {
                price1Lab.setVisibility(View.VISIBLE);
                price1.setVisibility(View.VISIBLE);
            }
            // Same add-to-cart flow as in ProductListViewHolder; the tag is rewritten on every
            // bind, so a recycled card adds its current product.
            cartLay.setTag((Long)item.id);
            cartLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.isLogin(getActivity())) {
                        long id = (long)view.getTag();
                        if (id>0) {
                            Request request = new Request("/api/member/cart/add");
                            request.addParam("id", id);
                            request.addParam("quantity", "1");
                            request.execute(new com.calbelio.app.net.ResponseListener<BaseModel>() {
                                @Override
                                public void onResponseEntity(int code, BaseModel response) {
                                    Toast.makeText(getActivity(), "已添加到购物车", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            });
        }
    }
    /**
     * Header of the tracked-services section, created for rows with viewType 22.
     */
    class LabelIndexProductViewHolder extends ViewHolder<Label> {
        @Bind(R.id.label)
        TextView label;
        @Bind(R.id.label_time)
        TextView labelTime;
        @Bind(R.id.label_div)
        View label_div;
        @Bind(R.id.product_other)
        TextView productOther;

        public LabelIndexProductViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
        public void bind(Label item, int position) {
            label.setText(item.name);
            // The header depends on the global JyApplication.serviceType, not on the item. A value
            // of 1 or 2 shows labelTime and one fixed title; any other value shows another fixed
            // title plus a productOther link. The link's string tag lets onViewClick tell it apart
            // from a row tap.
            if (JyApplication.serviceType==2 || JyApplication.serviceType==1) {
                labelTime.setVisibility(View.VISIBLE);
                productOther.setVisibility(View.GONE);
                label.setText("批发商");
            } else {
                labelTime.setVisibility(View.GONE);
                productOther.setVisibility(View.VISIBLE);
                label.setText("江南水果批发市场团购直供");
                productOther.setText("详情>");
                productOther.setTag("productOther");
                productOther.setOnClickListener(this);
            }
        }
    }
    public static class LabelViewHolder extends ViewHolder<Label> {
        @Bind(R.id.label)
        TextView label;
        @Bind(R.id.labelmore)
        TextView labelmore;

        public LabelViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(Label item, int position) {
            // Only labels with this id hide the more link, and loadData gives this id to the
            // product and tracked-service headers.
            if (item.id==2131558588L) labelmore.setVisibility(View.GONE);
            label.setText(item.name);
        }
    }
    public static class AppLabelViewHolder extends ViewHolder<AppLabel> {
        @Bind(R.id.label)
        TextView label;
        @Bind(R.id.labelmore)
        TextView labelmore;

        public AppLabelViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The more link uses the holder as its click listener, and bind has nothing to fill
            // in.
            labelmore.setOnClickListener(this);
        }

        public void bind(AppLabel item, int position) {
        }
    }
    /**
     * Service types two per row, as on the service tab; a tap goes through serviceClick.
     */
    public class ServiceViewHolder extends ViewHolder<MemberServiceTypeWrapper> {
        GridLayout gridLayout;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            gridLayout = (GridLayout) itemView.findViewById(R.id.grid_layout);
        }

        public void bind(MemberServiceTypeWrapper item, int position) {
            // ServiceFragment.fill lays out the service types in the grid and wires each cell to
            // serviceClick.
            ServiceFragment.fill(gridLayout, item, serviceClick);
        }
    }
    /**
     * Pager and adapter of the most recently bound AppViewHolder; reflashUI notifies
     * appPageAdapter, so an AppViewHolder must have been bound before it runs.
     */
    PagerAdapter appPageAdapter;
    ViewPager appViewPager;
    public class AppViewHolder extends ViewHolder<AppWrapper> {
        @Bind(R.id.viewpager)
        ViewPager viewPager;
        @Bind(R.id.viewpagertab)
        SmartTabLayout smartTabLayout;

        public AppViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Builds a new pager adapter over item.apps on every bind, and pages are filled only when
         * the pager asks for them.
         */
        public void bind(final AppWrapper item, int position) {
            appPageAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    // Pages of eight apps, rounded up: 16 apps give 15/8+1 = 2 pages and 17 give
                    // 3. An empty list gives (-1)/8 = 0 in integer division, so one empty page; a
                    // null list gives none.
                    return item.apps != null?(item.apps.size()-1) / 8 + 1 : 0;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // instantiateItem returns the page layout itself, so the view and the key
                    // object are one and the same.
                    return view == (View) object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.item_index_app_grid_layout, container, false);
                    GridLayout gridLayout = (GridLayout) layout.findViewById(R.id.grid_layout);
                    fillApp(gridLayout, item, position);
                    container.addView(layout);
                    return layout;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Pages are removed when the pager drops them, and instantiateItem builds them
                    // again if they come back.
                    container.removeView((View) object);
                }
            };
            viewPager.setAdapter(appPageAdapter);
            appViewPager = viewPager;
            smartTabLayout.setViewPager(viewPager);
        }

        /**
         * Places one page of apps in a four-column grid. Page p takes indices 8p to 8p+7 of
         * item.apps, and all other indices are skipped.
         */
        private void fillApp(GridLayout gridLayout, AppWrapper item, int page) {
            int columnCount = 4;
            gridLayout.setColumnCount(columnCount);

            Context context = gridLayout.getContext();
            int start = page * 8;
            int end = start + 8;
            ArrayList<App> apps = item.apps;
            if (apps != null) {
                final int size = apps.size();
                for (int i = 0; i < size; i++) {
                    if (i<start || i>=end){
                        continue;
                    }
                    App app = apps.get(i);

                    LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_index_app, gridLayout, false);
                    // 分割线
                    LinearLayout lineTop =  (LinearLayout) layout.findViewById(R.id.grid_item_line_top);
                    LinearLayout lineRight =  (LinearLayout) layout.findViewById(R.id.grid_item_line_right);
                    ImageView app_delete=(ImageView)layout.findViewById(R.id.app_delete);
                    ImageView icon =  (ImageView) layout.findViewById(R.id.icon);
                    TextView name =   (TextView) layout.findViewById(R.id.name);
                    // Hides the top divider for the second row of each page, meaning indices whose
                    // remainder by 8 is 4 to 7, listed here for indices below 40.
                    if ((i>=4&&i<8) || (i>=12&&i<16) || (i>=20&&i<24)|| (i>=28&&i<32)|| (i>=36&&i<40) )
                        lineTop.setVisibility(View.GONE);

                    // The fourth column has no right divider.
                    if (i%4==3)
                        lineRight.setVisibility(View.GONE);
                    // Padding entries added by adjAppList have an empty name, so they stay blank
                    // cells with no image, tags or listeners.
                    if (app.name != null && app.name.length()>0) {
                        icon.setOnClickListener(appClick);
                        icon.setOnLongClickListener(appLongClick);
                        name.setTag(app);
                        name.setOnClickListener(appClick);
                        name.setOnLongClickListener(appLongClick);
                        // The delete button starts hidden, and appLongClick shows it.
                        app_delete.setTag(app);
                        app_delete.setVisibility(View.INVISIBLE);
                        app_delete.setOnClickListener(appDeleteClick);
                        name.setText(app.name);
                        Glide.with(context).load(Image.toUri(app.icon)).into(icon);
                        icon.setTag(app);
                        // The icon also carries its delete button under the key
                        // R.string.app_tag_id, which appLongClick reads to reveal it.
                        icon.setTag(R.string.app_tag_id, app_delete);
                    }
                    // Row and column come from the absolute index, so on page 1 index 9 goes to
                    // column 1, row 2, and rows 0 and 1 of that page's grid stay empty. The weight
                    // of 1 shares the width equally among the four columns.
                    GridLayout.Spec columnSpec = GridLayout.spec(i % columnCount, 1, 1f);
                    GridLayout.Spec rowSpec = GridLayout.spec(i / columnCount);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                    gridLayout.addView(layout, params);
                }
            }
        }
    }

    public class BannerViewHolder extends ViewHolder<Banner> {
        @Bind(R.id.banner_splash_pager)
        BannerView banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(Banner item, int position) {
            int screenWidth = DensityUtil.screenWidth;
            // The height keeps the banner's aspect ratio at full screen width: a 750 by 300 banner
            // on a screen 1080 wide gives 1080 / 750 * 300 = 432. item.width must not be zero.
            itemView.getLayoutParams().height = (int) ((float)screenWidth/item.width*item.height);
            final List<String> urls = new ArrayList<>();
            // The pager gets data only when the banner has items; otherwise it keeps what it had
            // before.
            if (item != null && item.ads != null && !item.ads.isEmpty()) {
                ArrayList<ADInterface> ads = new ArrayList<>();
                for (BannerItem ad : item.ads) {
                    ads.add(ad);
                }
                banner.setData(ads);
                banner.setOnClickListener(new BannerView.OnClickListener() {
                    @Override
                    public void onClick(int position, ADInterface ad) {
                        // A tap on a page redirects to that ad's url.
                        AppUtils.redirect(getActivity(), ad.getUrl());
                    }
                });
            }
        }
    }
    public class AdViewHolder extends ViewHolder<Ad> {
        @Bind(R.id.banner)
        ImageView banner;

        public AdViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            banner.setOnClickListener(this);
        }
        public void bind(Ad item, int position) {
            if (item.ad != null) {
                Glide.with(itemView.getContext()).load(Image.toUri(item.ad.path)).into(banner);
            }
            // The image height follows the ad's aspect ratio at screen width, so a 720 by 240 ad
            // on a screen 1080 wide gives 360, and the row is given the same height.
            banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(DensityUtil.screenWidth*1f/item.width*item.height)));
            itemView.getLayoutParams().height = banner.getLayoutParams().height;
        }
    }

    public class Ad2ViewHolder extends ViewHolder<Ad2> {
        @Bind(R.id.banner)
        ImageView banner;
        @Bind(R.id.msg)
        TextView msg;

        public Ad2ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            banner.setOnClickListener(this);
        }
        public void bind(Ad2 item, int position) {
            if (item.ad != null) {
                Glide.with(itemView.getContext()).load(Image.toUri(item.ad.path)).into(banner);
                msg.setText(item.ad.content);
            }
            // Sized the same way as in AdViewHolder, but the row height is not set here, so the
            // row's layout decides it.
            banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(DensityUtil.screenWidth*1f/item.width*item.height)));
        }
    }

    /**
     * Holder for rows of viewType 20 and 21, which show the layout only and have nothing to bind.
     */
    public class SpaceViewHolder extends ViewHolder<ListModel> {
        public SpaceViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(ListModel item, int position) {
        }
    }

    /**
     * Card for a tracked service; a click on the card opens the store through onViewClick, and the
     * call button has its own listener.
     */
    public class ServerTrackViewHolder extends ViewHolder<MemberServiceTrackType> {
        @Bind(R.id.server_list_item_img)
        ImageView server_list_item_img;
        @Bind(R.id.server_list_item_title)
        TextView name;
        @Bind(R.id.server_list_item_address)
        TextView address;
        @Bind(R.id.server_list_item_isaudit)
        TextView isaudit;
        @Bind(R.id.server_list_item_hits)
        TextView hits;
        @Bind(R.id.server_list_item_distance)
        TextView distance;
        @Bind(R.id.server_list_call)
        ImageView server_list_call;

        public ServerTrackViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(final MemberServiceTrackType item, int position) {
            Log.d("position=", "" + position);
            Glide.with(server_list_item_img.getContext()).load(Image.toUri(item.icon)).into(server_list_item_img);
            name.setText(item.name);
            address.setText(item.address);
            // Distance.GetDistance builds the text from the service's coordinates and prefs;
            // item.lat and item.lng must not be null.
            distance.setText(Distance.GetDistance(item.lat.doubleValue(), item.lng.doubleValue(), prefs));
            // Both branches set the text and the colour, since the holder is reused for other
            // services.
            if (item.isAudit) {
                isaudit.setText("[已认证]");
                isaudit.setTextColor(getResources().getColor(R.color.primary_color1));
            } else {
                isaudit.setText("[未认证]");
                isaudit.setTextColor(getResources().getColor(R.color.graytext));
            }
            hits.setText("已有" + item.followCount + "人访问");
            // The button carries the whole item, and the listener reads it back when tapped, so a
            // recycled button always uses its latest item.
            server_list_call.setTag(item);
            server_list_call.setOnClickListener(new onClickListener(position));
        }
        // 拨打电话按钮事件
        private class onClickListener implements View.OnClickListener {
            private MemberServiceTrackType item;
            private int position;

            public onClickListener(int position) {
                this.position = position;
            }
            @Override
            public void onClick(View v) {
                item = (MemberServiceTrackType) v.getTag();
                if (item != null) {
                    long service_id;
                    service_id = item.id;
                    // Fetches the service's product list by service id and the current uid, both
                    // sent as strings.
                    Request newsquest = new Request("/api/memberservice/listProduct");
                    newsquest.addParam("serviceId", "" + service_id);
                    newsquest.addParam("uid", ""+JyApplication.uid);
                    newsquest.execute(new com.calbelio.app.net.ResponseListener<CustomCallDialogTypeResponse>() {
                        @Override
                        public void onResponseEntity(int code, CustomCallDialogTypeResponse response) {
                            // On a response the product dialog opens first. Then, if the service
                            // has a phone number, the call starts only when CALL_PHONE is already
                            // granted; the permission is checked, not requested, so without it
                            // only a toast appears.
                            if (response != null) {
                                ArrayList<CustomCallDialogType> produtList = response.produtList;
                                MyCustomCallDialog dialog =
                                        new MyCustomCallDialog(getActivity(),
                                                "推荐商品",
                                                produtList,item);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                                String telno = item.telephone;
                                if (telno != null && telno.length() > 0) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telno));
                                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        Toast.makeText(getActivity(),"没有权限",Toast.LENGTH_SHORT).show();
                                    } else {
                                        getActivity().startActivity(intent);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Static, so it outlives this fragment instance and is shared by every instance; serviceClick
     * reads it.
     */
    private static ArrayList<MemberServiceType> servicetypelist;
    /**
     * Parallel to productList by index, and ProductListViewHolder pairs the two.
     */
    private ArrayList<MemberServiceTrackType> pmemberserviceList;
    private ArrayList<ArrayList<MallProduct>> productList = new ArrayList<>();

    @ViewById(R.id.refresh_ptr_layout)
    PtrClassicFrameLayout ptrClassicFrameLayout;
    public AppViewHolder appViewHolder;
    /**
     * App shortcut state: appIds and appIdsStr hold the chosen ids, with the string wrapped in
     * commas like ,5,9, and copied to prefs. appsAll holds every offered app, and appsbak the
     * shown apps plus blank padding up to a multiple of eight.
     */
    public ArrayList<String> appIds = new ArrayList<String>();
    public String appIdsStr = "";
    public ArrayList<App> appsAll = new ArrayList<>();;
    public ArrayList<App> appsbak = new ArrayList<App>();;
    public AppWrapper appWrapper;
    public int appItemPos=0;
    /**
     * appStatus is 1 while a delete button is showing, and currentDelImg is that button; otherwise
     * appStatus is 0.
     */
    public ImageView currentDelImg;
    int appStatus=0;
    private View.OnClickListener appClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In delete mode a tap only hides the delete button and leaves the mode; otherwise it
            // redirects to the app's url.
            if (v.getTag() != null) {
                if (appStatus==1) {
                    if(currentDelImg!=null)
                        currentDelImg.setVisibility(View.INVISIBLE);
                    appStatus = 0;
                } else {
                    App app = (App) v.getTag();
                    AppUtils.redirect(getActivity(), app.url);
                }
            }
        }
    };
    private View.OnLongClickListener appLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Hides any delete button already showing, shows the one stored on the icon and enters
            // delete mode. Returning true for tagged views consumes the long press so no click
            // follows; untagged views return false.
            boolean flag=false;
            if (v.getTag() != null) {
                if (appStatus==1) {
                    if(currentDelImg!=null)
                        currentDelImg.setVisibility(View.INVISIBLE);
                    appStatus = 0;
                }
                App app = (App) v.getTag();
                ImageView del = (ImageView)v.getTag(R.string.app_tag_id);
                if (del!=null) {
                    del.setVisibility(View.VISIBLE);
                    currentDelImg = del;
                    appStatus = 1;
                }
                flag=true;
            }

            return flag;
        }
    };
    private View.OnClickListener appDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            App app = (App) v.getTag();
            // Removes the id from both the list and the string: removing 3 from ,3,7, gives ,7,
            // and removing the last id leaves a single comma, which becomes the empty string.
            appIds.remove(""+app.id);
            appIdsStr = appIdsStr.replace(","+app.id+",",",");
            if(appIdsStr.length()==1)
            appIdsStr="";
            // The stored value is removed and then written again, each step with its own apply.
            prefs.edit().appIdsStr().remove().apply();
            prefs.edit().appIdsStr().put(appIdsStr).apply();
            appsbak.remove(app);
            // adjAppList pads appsbak back to whole pages before both adapters are notified.
            adjAppList();
            reflashUI();
            appStatus=0;
        }
    };
    private WifiInfoManager wifiManager;
    private CellInfoManager cellManager;
    private ProgressDialog dialog;
    private LocationManagerProxy mLocationManagerProxy;
    private LocationListener locationListener;
    double lat,lng;
    private View.OnClickListener serviceClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finds the tapped type in servicetypelist by id, passing it as type and the entry
            // after it as type1. For types A, B and C, tapping B sends B and C, while tapping C
            // sends only C. Nothing opens while servicetypelist is null.
            if (v.getTag() != null) {
                MemberServiceType item =(MemberServiceType)v.getTag();
                Intent intent=new Intent();
                 if(servicetypelist!=null) {
                            for(int i=0;i<servicetypelist.size();i++){
                                if(servicetypelist.get(i).id==item.id){
                                    intent.putExtra("type", (Serializable) servicetypelist.get(i));
                                    if (i+1<servicetypelist.size())
                                        intent.putExtra("type1", (Serializable) servicetypelist.get(i+1));
                                }
                            }
                            intent.putExtra("title", ""+item.name);
                            intent.setClass(getActivity(), Server2Floor_Activity_.class);
                            startActivity(intent);
                        }
                }
        }
    };

    /**
     * Rebuilds appIds and appsbak from appIdsStr. With no saved ids, the first 16 offered apps (or
     * all of them if there are fewer) become the choice, and their ids are written to prefs.
     * Otherwise each saved id is looked up in appsAll, ids no longer offered are skipped, and
     * adjAppList pads the result. Every chosen app gets selected set to true.
     */
    public void buildAppIds() {
        appIds.clear();
        appsbak.clear();
        if (appIdsStr.length() > 0)
            appIds = splitStringToList(appIdsStr, ",");
        if (appIds.size() == 0) {
            if(appsAll!=null && appsAll.size()>0) {
                for (int i = 0; i < appsAll.size(); i++) {
                    if (i >= 16) break;
                    App app = appsAll.get(i);
                    appIds.add(app.id);
                    // A leading comma is added only for the first id, so ids 5 and then 9 build
                    // ,5, and then ,5,9,.
                    appIdsStr += ((appIdsStr.length()==0)?",":"")+app.id+",";
                    app.selected = true;
                    appsbak.add(app);
                    Log.v("------apps----", "" + appsAll.get(i).id);
                }
                prefs.edit().appIdsStr().remove().apply();
                prefs.edit().appIdsStr().put(appIdsStr).apply();
            }
        } else {
            for (String appid:appIds) {
                App app = findApp(appid, appsAll);
                if (app!=null) {
                    app.selected = true;
                    appsbak.add(app);
                }
            }
            adjAppList();
        }
    }

    /**
     * Splits on delim and drops empty pieces, so ,5,9, yields 5 and 9. delim goes to String.split,
     * which reads it as a regular expression.
     */
    public static ArrayList<String> splitStringToList(String str, String delim) {
        ArrayList<String> list = new ArrayList<>();
        String[] arryStr = str.split(delim);
        for (int i=0; i<arryStr.length; i++) {
            if (arryStr[i].length()>0)
                list.add(arryStr[i]);
        }
        return list;
    }
    /**
     * android.support.annotation.UiThread only marks the expected thread for tools, so callers
     * must already be on the main thread. appPageAdapter and recViewListAdapter must both be set.
     */
    @UiThread
    void reflashUI() {
        appPageAdapter.notifyDataSetChanged();
        recViewListAdapter.notifyDataSetChanged();
    }
    /**
     * On return from the app chooser (request code 1), the choice is read back from prefs, the
     * shortcuts are rebuilt and redrawn, and delete mode ends.
     */
    @OnActivityResult(1)
    void onResult(int resultCode) {
        appIdsStr = prefs.getSharedPreferences().getString("appIdsStr", "");
        buildAppIds();
        reflashUI();
        appStatus=0;
    }
    @OnActivityResult(11)
    void onResult11(int resultCode) {
        // Shows the chosen city if one is set, otherwise the located one.
        location.setText(JyApplication.cityname_sel.length()>0?JyApplication.cityname_sel:JyApplication.cityname);
    }

    /**
     * Linear search by id that returns the first match, or null when no app matches.
     */
    private App findApp(String id, ArrayList<App> apps) {
        App app = null;
        for (App a:apps) {
            if (a.id.equals(id)) {
                app = a;
                break;
            }
        }
        return app;
    }
    /**
     * Keeps appsbak at a whole number of 8-app pages. When the size n is not a multiple of 8, the
     * first entry of the last page decides: if it is padding, the n % 8 trailing entries are
     * removed, and if it is a real app, 8 - n % 8 blanks are added. So 11 entries grow to 16,
     * while 8 real apps followed by 7 blanks (15 entries after a delete) shrink to 8. Every app
     * name must be non-null.
     */
    private void adjAppList() {
        int appj=appsbak.size();
        if(appj%8>0){
            int appi=(appj-1)/8+1;
            App tmp=appsbak.get((appi-1)*8);
            if(tmp.name.length()==0) {
                for (int i=0;i<appj%8;i++)
                    appsbak.remove(appsbak.size()-1);
            } else {
                for (int i=0;i<8-appj%8;i++) {
                    App tmp1=new App();
                    tmp1.name="";
                    appsbak.add(tmp1);
                }
            }
        }
    }
    /**
     * Unregisters the listener and releases the proxy; the field is then nulled, so a second call
     * does nothing.
     */
    private void stopLocation() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(amapLocationListener);
            mLocationManagerProxy.destory();
        }
        mLocationManagerProxy = null;
    }

    @Override
    public void onDestroyView() {
        // Location updates stop before the view goes away.
        stopLocation();
        super.onDestroyView();
    }
    private void initLocation() {
        // JyApplication starts from the stored coordinates and city, or from fixed defaults when
        // none are stored, so the distance and city text work before any fix arrives.
        JyApplication.lat = Double.parseDouble(prefs.getSharedPreferences().getString("lat", "23.195376"));
        JyApplication.lng = Double.parseDouble(prefs.getSharedPreferences().getString("lng", "113.239548"));
        JyApplication.cityname = prefs.getSharedPreferences().getString("cityname", "广州");
        mLocationManagerProxy = LocationManagerProxy
                .getInstance(getActivity());
        // Requests network-based updates only, with GPS disabled; saveDisconnectLocation stops
        // them after the first usable fix.
        mLocationManagerProxy.requestLocationUpdates(
                "lbs", -1, 1, amapLocationListener);
        mLocationManagerProxy.setGpsEnable(false);
    }
    private AMapLocationListener amapLocationListener = new AMapLocationListener() {
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Only this AMapLocation callback does any work; the other callbacks are empty.
            if (aMapLocation != null) {
                saveDisconnectLocation(aMapLocation);
            }
        }
    };
    private void saveDisconnectLocation(AMapLocation amaplocation) {
        lng = amaplocation.getLongitude();
        lat = amaplocation.getLatitude();
        // A zero latitude or longitude counts as no fix, so nothing is saved and the updates keep
        // running.
        if (lng != 0 && lat != 0) {
            JyApplication.lat = lat;
            JyApplication.lng = lng;
            JyApplication.cityname = amaplocation.getCity();
            // The characters 省 and 市 are stripped from the city name before it is stored or shown.
            if(JyApplication.cityname!=null)
                JyApplication.cityname=JyApplication.cityname.replace("省","").replace("市","");
            // A city the user has already chosen is kept; only an empty choice is filled in from
            // the fix.
            if (JyApplication.cityname_sel.length()==0) {
                JyApplication.cityname_sel = JyApplication.cityname;
                location.setText(JyApplication.cityname_sel);
            }
            prefs.edit().lat().put(""+JyApplication.lat).apply();
            prefs.edit().lng().put(""+JyApplication.lng).apply();
            prefs.edit().cityname().put(JyApplication.cityname).apply();
            prefs.edit().city().put(amaplocation.getCity()).apply();
            prefs.edit().province().put(amaplocation.getProvince()).apply();
            prefs.edit().district().put(amaplocation.getDistrict()).apply();
            prefs.edit().adCode().put(amaplocation.getAdCode()).apply();
            String addr = amaplocation.getAddress();
            if (addr!=null) {
                // Keeps only the part of the address after the first 市; when that character is
                // absent or at index 0, the whole address is saved.
                int si = addr.indexOf("市");
                if (si>0) addr = addr.substring(si + 1);
                prefs.edit().userLocation().put(addr).apply();
            }
            // After one usable fix is saved, the updates stop.
            stopLocation();
        }
    }
}
