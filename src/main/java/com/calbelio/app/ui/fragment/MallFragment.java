/*
 * Builds the mall tab as one RecyclerView over a flat list of mixed ListModel items fetched from
 * /api/main/mall: a banner, then label rows, each followed by its content (product categories, one
 * row of service types, stores, service stations). A four-span grid puts product categories four
 * to a row and makes every other row full width. loadData runs when the tab first becomes visible
 * with nothing loaded and on each pull-to-refresh. Taps are routed in ListAdapter.onViewClick by
 * item class, and for labels by Label.type.
 */
package com.calbelio.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.MainBaseFragment;
import com.calbelio.app.model.ADInterface;
import com.calbelio.app.model.Banner;
import com.calbelio.app.model.BannerItem;
import com.calbelio.app.model.Label;
import com.calbelio.app.model.ListModel;
import com.calbelio.app.model.MainMallResponse;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.model.MemberServiceType;
import com.calbelio.app.model.MemberServiceTypeWrapper;
import com.calbelio.app.model.ProductType;
import com.calbelio.app.mymodel.Distance;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.MainActivity;
import com.calbelio.app.ui.ProductCategoryListActivity_;
import com.calbelio.app.ui.ProductListActivity_;
import com.calbelio.app.ui.StoreActivity;
import com.calbelio.app.ui.StoreListActivity_;
import com.calbelio.app.ui.view.MyOfferService_Detail_Activity_;
import com.calbelio.app.ui.view.Server2Floor_Activity_;
import com.calbelio.app.ui.view.Service_Detail_Activity_;
import com.calbelio.app.ui.viewholder.ProductTypeViewHolder;
import com.calbelio.app.ui.viewholder.ViewHolder;
import com.calbelio.app.ui.widget.BannerView;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.Image;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.util.DensityUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Mall tab from /api/main/mall: top banner, product categories (four per row), service types,
 * recommended stores and service stations. Label.type says where a label's "more" leads.
 */
@EFragment(R.layout.fragment_mall)
public class MallFragment extends MainBaseFragment {

    /**
     * Values stored in Label.type by label(); a label with type 0 or less shows no more link.
     */
    private static final int MORE_CATEGORY = 1, MORE_SERVICE = 2, MORE_STORE = 3, MORE_STATION = 4;

    public static MallFragment newInstance() {
        // The generated MallFragment_ subclass does the view and pref injection, so instances must
        // come from it rather than from MallFragment itself.
        MallFragment fragment = new MallFragment_();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @ViewById
    RecyclerView recyclerView;
    @ViewById(R.id.refresh_ptr_layout)
    PtrClassicFrameLayout ptrClassicFrameLayout;
    @Pref
    MemberPrefs_ prefs;

    /**
     * Read by the span lookup, the adapter and the click handler; each load clears and refills
     * this same list rather than replacing it.
     */
    ArrayList<ListModel> items = new ArrayList<>();

    @AfterViews
    void setupViews() {
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with six categories, their label fills one row, four categories fill
                // the next, and the remaining two share a row with two empty cells before the next
                // full-width item.
                return items.get(position).viewType == ListModel.PRODUCT_TYPE ? 1 : 4;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new ListAdapter());
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only while the list is empty, so returning to the tab keeps the shown data; later
        // reloads come from pull-to-refresh.
        if (isVisibleToUser && items.isEmpty()) {
            loadData();
        }
    }

    private static Label label(String name, int more) {
        Label label = new Label(name);
        label.type = more;
        return label;
    }

    @Override
    protected void loadData() {
        // The anonymous subclass ties the request's start and stop to the progress bar, the empty
        // view and the pull-to-refresh header. Each is null-checked because the view may be gone
        // when the request ends.
        Request request = new Request("/api/main/mall") {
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
                // Reflects items at the moment the request stops, so a failed refresh after an
                // earlier success keeps the old rows and shows no empty view.
                if (empty != null)
                    empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                if (ptrClassicFrameLayout != null)
                    ptrClassicFrameLayout.refreshComplete();
            }
        };
        request.execute(new ResponseListener<MainMallResponse>() {
            @Override
            public void onResponseEntity(int code, MainMallResponse response) {
                // Sections are appended in a fixed order, and a section whose list is null or
                // empty adds neither its label nor its rows.
                items.clear();
                if (response.topAd != null && response.topAd.ads != null && !response.topAd.ads.isEmpty()) {
                    items.add(response.topAd);
                }
                if (response.categoies != null && !response.categoies.isEmpty()) {
                    items.add(label("商品分类", MORE_CATEGORY));
                    items.addAll(response.categoies);
                }
                if (response.mstype != null && !response.mstype.isEmpty()) {
                    items.add(label("找服务 约上门", MORE_SERVICE));
                    // All service types become one wrapper item, drawn as a single full-width row.
                    items.add(new MemberServiceTypeWrapper(response.mstype));
                }
                if (response.memberserviceList != null && !response.memberserviceList.isEmpty()) {
                    items.add(label("推荐商家", MORE_STORE));
                    items.addAll(response.memberserviceList);
                }
                if (response.stationList != null && !response.stationList.isEmpty()) {
                    items.add(label("服务站", MORE_STATION));
                    // Marked so that a tap opens the station's stores.
                    for (MemberServiceTrackType station : response.stationList) {
                        station.station = true;
                        items.add(station);
                    }
                }
                // Null once the fragment's view is destroyed; items is still updated, so a later
                // view's adapter shows it.
                if (recyclerView != null)
                    recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    private View.OnClickListener serviceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects the tapped view's tag to hold a MemberServiceType; the title extra repeats
            // its name.
            MemberServiceType type = (MemberServiceType) v.getTag();
            Intent intent = new Intent(getActivity(), Server2Floor_Activity_.class);
            intent.putExtra("type", type);
            intent.putExtra("title", type.name);
            startActivity(intent);
        }
    };

    /**
     * station is 0 from the stores label, 1 from the stations label, and a station's own id from a
     * station row.
     */
    private void openStoreList(int station) {
        Intent intent = new Intent(getActivity(), StoreListActivity_.class);
        intent.putExtra("station", station);
        startActivity(intent);
    }

    class ListAdapter extends RecyclerAdapter<ViewHolder> {

        @Override
        public ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == ListModel.BANNER) {
                return new BannerViewHolder(inflater.inflate(R.layout.item_viewpager, parent, false));
            } else if (viewType == ListModel.LABEL) {
                return new LabelViewHolder(inflater.inflate(R.layout.item_index_label, parent, false));
            } else if (viewType == ListModel.PRODUCT_TYPE) {
                return new ProductTypeViewHolder(inflater.inflate(R.layout.item_mall_product_type, parent, false));
            } else if (viewType == ListModel.SERVICE) {
                return new ServiceViewHolder(inflater.inflate(R.layout.item_index_service_grid_layout, parent, false));
            } else if (viewType == ListModel.SERVER_TRACK) {
                return new TrackViewHolder(inflater.inflate(R.layout.server_list_item, parent, false));
            }
            // A view type not handled above gets an empty view that binds nothing.
            return new ViewHolder(new View(parent.getContext())) {
                @Override
                public void bind(ListModel item, int position) {
                }
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(items.get(position), position);
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onViewClick(View view, int position, long id) {
            // Ignores taps while detached, or with a position no longer inside items, as after a
            // reload has shrunk the list.
            if (getActivity() == null || position < 0 || position >= items.size()) return;
            ListModel item = items.get(position);
            if (item instanceof Label) {
                int more = ((Label) item).type;
                // Each more value opens its own list; MORE_SERVICE only switches MainActivity to
                // the service tab and does nothing under any other host.
                if (more == MORE_CATEGORY) {
                    startActivity(new Intent(getActivity(), ProductCategoryListActivity_.class));
                } else if (more == MORE_SERVICE && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).routeTab(R.id.tab_serivce);
                } else if (more == MORE_STORE) {
                    openStoreList(0);
                } else if (more == MORE_STATION) {
                    openStoreList(1);
                }
            } else if (item instanceof ProductType) {
                Intent intent = new Intent(getActivity(), ProductListActivity_.class);
                intent.putExtra("productCategoryId", item.id);
                startActivity(intent);
            } else if (item instanceof MemberServiceTrackType) {
                MemberServiceTrackType chid = (MemberServiceTrackType) item;
                // Checked in order: a station opens its stores; a row whose member has
                // storeServiceType 1 or more opens that member's store; a row whose id equals the
                // logged-in member's serviceid opens the own-offer page; anything else opens the
                // service detail with the whole row as an extra.
                if (chid.station) {
                    // The station's id is narrowed to int for the extra.
                    openStoreList((int) chid.id);
                } else if (chid.member != null && chid.member.storeServiceType >= 1) {
                    StoreActivity.lanuchActivity(getActivity(), chid.member.myStoreid);
                } else if (JyApplication.serviceid > 0 && JyApplication.serviceid == chid.id) {
                    startActivity(new Intent(getActivity(), MyOfferService_Detail_Activity_.class));
                } else {
                    Intent intent = new Intent(getActivity(), Service_Detail_Activity_.class);
                    intent.putExtra("chid", chid);
                    intent.putExtra("title", chid.name);
                    startActivity(intent);
                }
            }
        }
    }

    class LabelViewHolder extends ViewHolder<Label> {
        TextView label, labelmore;

        public LabelViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label);
            labelmore = (TextView) itemView.findViewById(R.id.labelmore);
            // Only the more text gets the holder as its click listener; the rest of the label row
            // is not wired here.
            labelmore.setOnClickListener(this);
        }

        @Override
        public void bind(Label item, int position) {
            label.setText(item.name);
            // type comes from label(): values 1 to 4 show the more link.
            labelmore.setVisibility(item.type > 0 ? View.VISIBLE : View.GONE);
        }
    }

    class BannerViewHolder extends ViewHolder<Banner> {
        BannerView banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            banner = (BannerView) itemView.findViewById(R.id.banner_splash_pager);
        }

        @Override
        public void bind(Banner item, int position) {
            if (item.width > 0) {
                // Scales the row to screen width while keeping the banner's aspect ratio, and the
                // float cast avoids integer division. Example: a 1080 px screen and a 750×300
                // banner give 1080/750×300 = 432 px, where int division would give 300.
                itemView.getLayoutParams().height = (int) ((float) DensityUtil.screenWidth / item.width * item.height);
            }
            ArrayList<ADInterface> ads = new ArrayList<>();
            // Copied into a new list because a list of BannerItem is not a list of ADInterface,
            // even though each item is one.
            for (BannerItem ad : item.ads) {
                ads.add(ad);
            }
            banner.setData(ads);
            // Each bind sets a fresh listener; a banner tap hands the ad's URL to
            // AppUtils.redirect.
            banner.setOnClickListener(new BannerView.OnClickListener() {
                @Override
                public void onClick(int position, ADInterface ad) {
                    AppUtils.redirect(getActivity(), ad.getUrl());
                }
            });
        }
    }

    /**
     * Service types two per row; a tap opens that type's page.
     */
    class ServiceViewHolder extends ViewHolder<MemberServiceTypeWrapper> {
        GridLayout gridLayout;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            gridLayout = (GridLayout) itemView.findViewById(R.id.grid_layout);
        }

        @Override
        public void bind(MemberServiceTypeWrapper item, int position) {
            // ServiceFragment.fill lays the wrapper's types into the grid, with serviceClick as
            // their tap handler.
            ServiceFragment.fill(gridLayout, item, serviceClick);
        }
    }

    /**
     * A store or service station row.
     */
    class TrackViewHolder extends ViewHolder<MemberServiceTrackType> {
        ImageView img;
        TextView name, address, isaudit, hits, distance;

        public TrackViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.server_list_item_img);
            name = (TextView) itemView.findViewById(R.id.server_list_item_title);
            address = (TextView) itemView.findViewById(R.id.server_list_item_address);
            isaudit = (TextView) itemView.findViewById(R.id.server_list_item_isaudit);
            hits = (TextView) itemView.findViewById(R.id.server_list_item_hits);
            distance = (TextView) itemView.findViewById(R.id.server_list_item_distance);
            // The whole row takes taps through the holder; the call button in the shared row
            // layout is hidden in this list.
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.server_list_call).setVisibility(View.GONE);
        }

        @Override
        public void bind(MemberServiceTrackType item, int position) {
            Glide.with(img.getContext()).load(Image.toUri(item.icon)).into(img);
            name.setText(item.name);
            address.setText(item.address);
            // Empty text when either the row's position or the user's position is unknown.
            distance.setText(Distance.GetDistance(item.lat, item.lng, prefs));
            if (item.isAudit) {
                isaudit.setText("[已认证]");
                isaudit.setTextColor(getResources().getColor(R.color.primary_color1));
            } else {
                isaudit.setText("[未认证]");
                isaudit.setTextColor(getResources().getColor(R.color.graytext));
            }
            // followCount is shown as the visit count.
            hits.setText("已有" + item.followCount + "人访问");
        }
    }
}
