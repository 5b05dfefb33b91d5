/*
 * Shows one mall store as a six-column grid: a header row, optional category cells, recommended
 * products or a placeholder, and optional coupons. All rows sit in the items list, which the
 * adapter reads by position. loadData rebuilds items from the store endpoint, records the store,
 * the follow flag and the service, then notifies the adapter and posts a view-tracking call. The
 * nested holders render each model type, and ListAdapter.onViewClick turns clicks into navigation,
 * coupon claiming or sharing. The host must be a BaseToolbarActivity and, once a store loads, a
 * StoreActivity, because titles and the store's mid are pushed to it by cast.
 */
package com.calbelio.app.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.UMSocialServiceHelper;
import com.calbelio.app.base.BaseRefreshFragment;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.GetCouponCodeResponse;
import com.calbelio.app.model.Label;
import com.calbelio.app.model.ListModel;
import com.calbelio.app.model.MallCoupon;
import com.calbelio.app.model.MallProduct;
import com.calbelio.app.model.MallStore;
import com.calbelio.app.model.MallStroeResponse;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.model.ProductType;
import com.calbelio.app.model.ServerTrack;
import com.calbelio.app.model.ServiceUpDownTypeResponse;
import com.calbelio.app.mymodel.MyFileUtils;
import com.calbelio.app.net.Request;
import com.calbelio.app.ui.ProductActivity_;
import com.calbelio.app.ui.ProductListActivity_;
import com.calbelio.app.ui.StoreActivity;
import com.calbelio.app.ui.view.MyOfferService_Detail_Activity_;
import com.calbelio.app.ui.view.Service_Detail_Activity_;
import com.calbelio.app.ui.view.Service_RecomendList_Activity_;
import com.calbelio.app.ui.viewholder.ProductTypeViewHolder;
import com.calbelio.app.ui.viewholder.ViewHolder;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.Image;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import me.k.lib.recyclerview.RecyclerAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;

@EFragment(R.layout.fragment_refresh)
public class StoreFragment extends BaseRefreshFragment {

    /**
     * Flat list of all rows. The adapter, the span lookup and the click handler all index it by
     * adapter position, so it must stay in step with what the adapter was last notified of. It is
     * kept across instance-state saves.
     */
    @InstanceState
    ArrayList<ListModel> items = new ArrayList<>();

    /**
     * Formats coupon validity dates as year, month and day with literal unit characters after each
     * part; only CouponViewHolder uses it.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Store id passed in as a fragment argument; it is sent as the id parameter of every load and
     * as storeId when a category's product list is opened.
     */
    @FragmentArg
    long id;

    /**
     * Last loaded store; the coupon rows read it for the store name, the header for its title and
     * the product_other click for its id.
     */
    @InstanceState
    MallStore store;

    /**
     * Follow state. It is first set from the store response, then overwritten from hitsIds
     * whenever the header binds, and flipped by the follow button's request callbacks.
     */
    @InstanceState
    boolean follow;

    /**
     * Share controller, created once per fragment in the instance initializer below and configured
     * by UMSocialServiceHelper.init in setup; the coupon share flow pushes four content variants
     * into it before opening the share panel.
     */
    final UMSocialService mController;

    {
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    }

    /**
     * Service record of the store's owner from the last response, null until a response carries
     * one. The header details, the label link texts, view tracking and the label link's click all
     * do nothing while it is null.
     */
    MemberServiceTrackType service;

    /**
     * Runs once the views exist: sets the default shop title, adds the grid divider decoration and
     * initialises sharing with the host activity.
     */
    @AfterViews
    void setup() {
        ((BaseToolbarActivity) getActivity()).setTitleName("商铺");
        // Divider lines are drawn only around category cells. For each visible child the
        // decoration resolves the holder at that child's adapter position and, for a
        // ProductTypeViewHolder, draws a line along the bottom edge and one down the right edge.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getChildCount();
                Paint dividerPaint = new Paint();
                dividerPaint.setColor(0xffcfcfcf);
                for (int i = 0; i < childCount; ++i) {
                    View child = parent.getChildAt(i);
                    // A child with no adapter position yields NO_POSITION, for which
                    // findViewHolderForAdapterPosition returns null, so the check below skips it.
                    int position = parent.getChildAdapterPosition(child);
                    RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(position);
                    if (holder != null && holder instanceof ProductTypeViewHolder) {
                        c.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), dividerPaint);
                        // The right-edge line is skipped when the child's right edge sits at x =
                        // 0.
                        if (child.getRight() != 0) {
                            c.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), dividerPaint);
                        }
                    }
                }
            }
        });
        UMSocialServiceHelper.init(mController, getActivity());

    }

    /**
     * Reports that the current user viewed this service. It is sent only when a user id is set
     * (uid > 0) and a service came with a response, and the reply is ignored. It is called after
     * each successful load, so every refresh posts another view.
     */
    private void view() {
        if (JyApplication.uid > 0 && this.service != null) {
            Request quest = new Request("/api/member/memberservice/serviceview");
            quest.addParam("serviceId", "" + this.service.id);
            quest.execute(new com.calbelio.app.net.ResponseListener<ServerTrack>() {

                @Override
                public void onResponseEntity(int entity_start, ServerTrack response) {

                }
            });
        }
    }

    /**
     * Six spans let category cells sit three to a row while every other row fills the full width.
     */
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads items directly, so the lookup assumes items matches the adapter's count.
                // Example: viewType 7 (category) gets 2 of 6 spans, so five categories lay out as
                // a row of three and then a row of two; viewType 70 (product) and any other type
                // take all 6 spans.
                ListModel model = items.get(position);
                if (model.viewType == 7) {
                    return 2;
                } else if (model.viewType == 70) {
                    return 6;
                }
                return layoutManager.getSpanCount();
            }
        });
        return layoutManager;
    }

    /**
     * Fetches one page of the store and appends its rows; with refresh the list is cleared first
     * and the request may use the cache. The rows come in this order: store header, category label
     * and categories, products label with products or a placeholder, then coupons label and
     * coupons.
     */
    @Override
    protected void loadData(Long page, final boolean refresh) {
        SwipeRefreshRequest request = new SwipeRefreshRequest("/api/mall/store");
        if (refresh)
            request.setCacheable(true);
        request.addParam("id", id);
        request.addParam("page", page);
        request.execute(new com.calbelio.app.net.ResponseListener<MallStroeResponse>() {
            @Override
            public void onResponseEntity(int entity_start, MallStroeResponse response) {
                // Clearing inside the callback keeps the old rows on screen until the new ones
                // arrive.
                if (refresh) items.clear();
                // This value is only provisional; StoreViewHolder.bind replaces it from the
                // service's hitsIds.
                follow = response.storeFollow;
                store = response.store;
                // Without a store, no header row is added and the title stays as it was. With a
                // store, serviceType 2 gives the wholesaler title and any other value the shop
                // title, and the store's mid is handed to the StoreActivity host.
                if (response.store != null) {
                    if(response.store.serviceType==2){
                        ((BaseToolbarActivity) getActivity()).setTitleName("批发商");
                    }else{
                        ((BaseToolbarActivity) getActivity()).setTitleName("商铺");
                    }
                    items.add(response.store);
                    ((StoreActivity) getActivity()).setMid(response.store.mid);
                }
                // A response without a service keeps the previous one rather than clearing it.
                if (response.service != null) {
                    service = response.service;
                }
                if (response.categoies != null && !response.categoies.isEmpty()) {
                    items.add(new Label("类别"));
                    items.addAll(response.categoies);
                }
                // The products label is added in both branches, so that section always appears.
                // With no products, a second Label set to viewType 23 renders through
                // StoreLabelBlankViewHolder as the empty-state line.
                if (response.products != null && !response.products.isEmpty()) {
                    items.add(new Label("推荐商品"));
                    items.addAll(response.products);
                } else {
                    items.add(new Label("推荐商品"));
                    Label l = new Label("Ta有点懒，没有商品上架");
                    l.viewType = 23;
                    items.add(l);
                }
                if (response.coupons != null && !response.coupons.isEmpty()) {
                    items.add(new Label("优惠券"));
                    items.addAll(response.coupons);
                }
                // A full data-set change is posted, then view() runs with the service just stored,
                // if there is one.
                recyclerView.getAdapter().notifyDataSetChanged();
                view();
            }
        });
    }


    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new ListAdapter();
    }


    /**
     * Claims a coupon for the logged-in user behind a progress dialog. Only a result equal to
     * success gives feedback: a toast and a refresh of the first MemberCouponFragment found in
     * this fragment's manager. Any other result is silent.
     */
    private void getCouponCode(long couponId) {
        Request request = new Request("/api/member/coupon/getcoupon");
        request.addParam("couponId", couponId);
        request.setShowProgressDialog(getActivity(), "请稍候……");
        request.execute(new com.calbelio.app.net.ResponseListener<GetCouponCodeResponse>() {
            @Override
            public void onResponseEntity(int entity_start, GetCouponCodeResponse response) {
                if (!TextUtils.isEmpty(response.result) && response.result.equals("success")) {
                    Toast.makeText(getActivity(), "成功领取优惠券", Toast.LENGTH_SHORT).show();
                    FragmentManager fm = getFragmentManager();
                    if (fm != null) {
                        // getFragments may return null or contain null slots, hence the checks;
                        // the loop stops after the first coupon fragment is refreshed.
                        List<Fragment> fragments = fm.getFragments();
                        if (fragments != null && !fragments.isEmpty()) {
                            for (Fragment fragment : fragments) {
                                if (fragment != null && fragment instanceof MemberCouponFragment) {
                                    ((MemberCouponFragment) fragment).onRefresh();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Row showing a single line of text, used for the no-products placeholder.
     */
    class StoreLabelBlankViewHolder extends ViewHolder<Label> {

        @Bind(R.id.label)
        TextView label;

        public StoreLabelBlankViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(Label item, int position) {
            label.setText(item.name);
        }
    }

    /**
     * Section header row. Its productOther link text and the time label depend on the service's
     * store type, and the link's click is handled by the R.id.product_other branch in
     * ListAdapter.onViewClick.
     */
    class StoreLabelViewHolder extends ViewHolder<Label> {

        @Bind(R.id.label)
        TextView label;

        @Bind(R.id.label_time)
        TextView labelTime;

        @Bind(R.id.label_div)
        View label_div;

        @Bind(R.id.product_other)
        TextView productOther;

        public StoreLabelViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(Label item, int position) {
            label.setText(item.name);
            // With storeServiceType 2 the link reads as the product library and the time label
            // shows; otherwise it reads as store details and the time label is hidden. When
            // service or its member is null neither is touched, so a recycled holder keeps its
            // previous state.
            if (service != null && service.member != null) {
                if (service.member.storeServiceType == 2) {
                    productOther.setText("产品库");
                    labelTime.setVisibility(View.VISIBLE);
                } else {
                    productOther.setText("店铺详情");
                    labelTime.setVisibility(View.GONE);
                }
            }
            // The holder is registered as the link's listener again on every bind, for every
            // section label, including the category and coupon headers.
            productOther.setOnClickListener(this);
        }
    }

    /**
     * Coupon row. Both the get (claim) view and the fabao (share) view use the holder as listener,
     * and onViewClick tells them apart by view id.
     */
    class CouponViewHolder extends ViewHolder<MallCoupon> {

        @Bind(R.id.name)
        TextView name;

        @Bind(R.id.time)
        TextView time;

        @Bind(R.id.get)
        TextView get;

        @Bind(R.id.fabao)
        TextView fabao;

        @Bind(R.id.storename)
        TextView storename;

        @Bind(R.id.introduction)
        TextView introduction;

        public CouponViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            get.setOnClickListener(this);
            fabao.setOnClickListener(this);
        }

        @Override
        public void bind(MallCoupon item, int position) {
            // A null coupon leaves the row showing whatever it last held.
            if (item != null) {
                name.setText(item.name);
                introduction.setText("说明：" + item.introduction);
                // The validity text joins the begin and end dates with a separator, each converted
                // with new Date and formatted by the shared dateFormat.
                String t = "有效期：" + dateFormat.format(new Date(item.beginDate)) + " 至 " +
                        dateFormat.format(new Date(item.endDate));
                time.setText(t);
                // The store name comes from the fragment's store, which loadData sets from the
                // same response that supplied the coupons; without a store the previous text
                // remains.
                if (store != null) {
                    storename.setText(store.name);
                }
                // item.get marks a coupon as already claimed, and only this label reflects it.
                get.setText(item.get ? "已抢" : "抢");
            }
        }
    }

    /**
     * Product cell filling a whole row; the entire item view is the click target, and onViewClick
     * opens the product by id.
     */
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

        @Bind(R.id.price1_lab)
        TextView price1Lab;

        public ProductViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(MallProduct item, int position) {
            // The image URI is built by Image.toUri and loaded with Glide tied to the activity.
            Glide.with(getActivity()).load(Image.toUri(item.image)).into(icon);
            name.setText(item.name);
            // The price caption follows the product's serviceType: 2 gives the wholesale caption,
            // 1 the direct-purchase caption and any other value the discount caption.
            if(item.serviceType==2){
                pricename.setText("批发价：");
            }else if(item.serviceType==1){
                pricename.setText("直购价：");
            }else{
                pricename.setText("优惠价：");
            }
            price.setText("￥" + item.price);
            price1.setText("￥" + item.marketPrice);
            // The market price and its caption are hidden at 10000 and above and shown otherwise.
            // Both branches set visibility, so recycled rows do not carry over the previous state.
            // Example: a marketPrice of 12000 hides them and 9999.5 shows them.
            if (item.marketPrice.floatValue() >= 10000) {
                price1Lab.setVisibility(View.GONE);
                price1.setVisibility(View.GONE);
            } else {
                price1Lab.setVisibility(View.VISIBLE);
                price1.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Header row for the store: title, owner info, ratings, audit badge, follow button and
     * recommend button.
     */
    class StoreViewHolder extends ViewHolder<MallStore> {

        @Bind(R.id.service_detail_icon)
        CircleImageView service_detail_icon;

        @Bind(R.id.service_detail_ower)
        TextView service_detail_ower;

        @Bind(R.id.service_detail_type)
        TextView service_detail_type;

        @Bind(R.id.service_detail_v)
        ImageView service_detail_v;

        @Bind(R.id.service_detail_notaudit)
        TextView service_detail_notaudit;

        @Bind(R.id.comment_score1)
        TextView comment_score1;

        @Bind(R.id.comment_score2)
        TextView comment_score2;

        @Bind(R.id.comment_score3)
        TextView comment_score3;

        @Bind(R.id.comment_lab1)
        TextView comment_lab1;

        @Bind(R.id.comment_lab2)
        TextView comment_lab2;

        @Bind(R.id.comment_lab3)
        TextView comment_lab3;

        @Bind(R.id.service_detail_follow)
        TextView service_detail_follow;

        @Bind(R.id.service_detail_recommend_bt)
        LinearLayout service_detail_recommend_bt;


        public StoreViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Repeats loadData's title choice each time the header binds, so the title follows the
         * store that is currently loaded.
         */
        @Override
        public void bind(MallStore item, int position) {
            // Reads store fields without checks, so store must be set before the header is bound.
            // The rest waits until a service has loaded.
            if(store.serviceType==2){
                ((BaseToolbarActivity) getActivity()).setTitleName("批发商");
            }else{
                ((BaseToolbarActivity) getActivity()).setTitleName("商铺");
            }
            if (service == null) {
                return;
            }
            service_detail_ower.setText(service.company);
            comment_lab1.setText("商品质量");
            comment_lab2.setText("商品价格");
            comment_lab3.setText("送货响应");
            Glide.with(service_detail_icon.getContext()).load(com.calbelio.app.util.Image.toUri(store.img)).into(service_detail_icon);
            service_detail_ower.setText(store.name);
            // The type label is set INVISIBLE rather than GONE, so it still takes up its space in
            // the layout.
            service_detail_type.setVisibility(View.INVISIBLE);
            // Scores show only when at least one comment exists; with a commentCount of 0, each
            // score shows a dash instead of a number.
            if (service.commentCount > 0) {
                comment_score1.setText(service.commentScore1 + "");
                comment_score2.setText(service.commentScore2 + "");
                comment_score3.setText(service.commentScore3 + "");
            } else {
                comment_score1.setText("-");
                comment_score2.setText("-");
                comment_score3.setText("-");
            }
            // Exactly one of the verified badge and the not-audited label is visible.
            if (service.isAudit) {
                service_detail_v.setVisibility(View.VISIBLE);
                service_detail_notaudit.setVisibility(View.GONE);
            } else {
                service_detail_v.setVisibility(View.GONE);
                service_detail_notaudit.setVisibility(View.VISIBLE);
            }
            // Membership test on the comma-separated follower list. The user id is wrapped in
            // commas so that a partial id cannot match. Example: hitsIds ",5,12," with uid 12
            // finds ",12,", while uid 1 looks for ",1," and finds nothing. hitsIds must be
            // non-null here.
            boolean f = service.hitsIds.indexOf("," + JyApplication.uid + ",") >= 0 ? true : false;
            // Writes the shared follow flag, so the click listener below starts from the state
            // this label shows.
            follow = f;
            if (f) {
                service_detail_follow.setText("已关注");
            } else {
                service_detail_follow.setText("+关注");
            }
            // The label above and the click branch both follow hitsIds. Both branches call the
            // same hit endpoint; only unfollowing asks for confirmation.
            service_detail_follow.setOnClickListener(new View.OnClickListener() {

                // Nothing happens unless AppUtils.isLogin reports a logged-in user.
                @Override
                public void onClick(View paramView) {
                    if (AppUtils.isLogin(getActivity())) {
                        if (AppUtils.isLogin(getActivity())) {
                            if (follow) {
                                // Unfollowing goes through a confirmation dialog, and the request
                                // is sent only from its positive button.
                                AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                                build.setTitle("关注");
                                build.setMessage(getResources().getString(R.string.service_detail_attentioncancelconfirm));
                                build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int paramAnonymousInt) {
                                        Request newsquest = new Request("/api/member/memberservice/hit");
                                        newsquest.addParam("serviceId", "" + service.id);
                                        newsquest.execute(new com.calbelio.app.net.ResponseListener<ServiceUpDownTypeResponse>() {
                                            @Override
                                            public void onResponseEntity(int entity_start, ServiceUpDownTypeResponse response) {
                                                // State changes only when a response arrives, so the
                                                // dialog stays up until then. setResult(2) is handed
                                                // to the host activity on both follow and unfollow.
                                                if (response != null) {
                                                    dialog.dismiss();
                                                    follow = false;
                                                    service_detail_follow.setText("+关注");
                                                    getActivity().setResult(2);
                                                }
                                            }
                                        });
                                    }
                                });
                                // Cancel only closes the dialog; the follow flag and the label
                                // stay unchanged.
                                build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        dialog.dismiss();
                                    }
                                });
                                build.create().show();
                            } else {
                                Request newsquest = new Request("/api/member/memberservice/hit");
                                newsquest.addParam("serviceId", "" + service.id);
                                newsquest.execute(new com.calbelio.app.net.ResponseListener<ServiceUpDownTypeResponse>() {
                                    @Override
                                    public void onResponseEntity(int entity_start, ServiceUpDownTypeResponse response) {
                                        // On success, the local flag and the label flip to
                                        // followed without reloading the page.
                                        if (response != null) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.service_detail_attentiongo), Toast.LENGTH_SHORT).show();
                                            follow = true;
                                            service_detail_follow.setText("已关注");
                                            getActivity().setResult(2);
                                        }
                                    }
                                });

                            }
                        }
                    }
                }
            });

            // Opens the recommendation list for this service, passing its id as a string plus its
            // name, company and icon; it requires login like the follow button. service is read
            // from the fragment at click time, not at bind time.
            service_detail_recommend_bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    if (AppUtils.isLogin(getActivity())) {
                        Intent intent = new Intent();
                        intent.putExtra("serviceId", "" + service.id);
                        intent.putExtra("name", service.name);
                        intent.putExtra("company", service.company);
                        intent.putExtra("icon", service.icon);
                        intent.setClass(getActivity(), Service_RecomendList_Activity_.class);
                        startActivity(intent);
                    }

                }
            });
        }
    }

    /**
     * Maps each model's viewType to a holder and layout, and handles the clicks its holders
     * report.
     */
    class ListAdapter extends RecyclerAdapter<ViewHolder> {

        @Override
        public ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            // Type mapping: 8 is the store header, 7 a category cell, 70 a product, 2 a section
            // label, 23 the empty-state line and 84 a coupon.
            if (viewType == 8) {
                return new StoreViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_store, parent, false));
            } else if (viewType == 7) {
                return new ProductTypeViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mall_product_type, parent, false));
            } else if (viewType == 70) {
                return new ProductViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_index_product, parent, false));
            } else if (viewType == 2) {
                return new StoreLabelViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_store_label, parent, false));
            } else if (viewType == 23) {
                return new StoreLabelBlankViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_label_blank, parent, false));
            } else if (viewType == 84) {
                return new CouponViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_coupon, parent, false));
            }
            // Any other viewType gets an empty View with a bind that does nothing, so an unmapped
            // model renders nothing instead of failing.
            return new ViewHolder(new View(parent.getContext())) {
                @Override
                public void bind(ListModel model, int position) {

                }
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Each holder receives the model at its position; the holders' typed bind methods rely
            // on getItemViewType having chosen the matching holder.
            viewHolder.bind(items.get(position), position);
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * Dispatches clicks by view id first, then by the class of the item at position. Nothing
         * runs once the fragment has no activity.
         */
        @Override
        public void onViewClick(View v, int position, long hashcode) {
            if (getActivity() != null) {
                if (v.getId() == R.id.product_other) {
                    if (service != null && service.member != null) {
                        // storeServiceType 2 opens this store's product list with the filter
                        // hidden. Otherwise, when JyApplication.serviceid is positive and equals
                        // this service's id, MyOfferService_Detail_Activity_ opens with no extras.
                        // Any other service opens its detail page for a result with request code
                        // 2.
                        if (service.member.storeServiceType == 2) {
                            Intent intent = new Intent(getActivity(), ProductListActivity_.class);
                            // Uses store.id from the loaded store, while category clicks below use
                            // the id argument.
                            intent.putExtra("storeId", store.id);
                            intent.putExtra("hideFilter", true);
                            intent.putExtra("other", true);
                            intent.putExtra("title", "产品库");
                            startActivity(intent);
                        } else {
                            if (JyApplication.serviceid > 0 && JyApplication.serviceid == service.id) {
                                Intent intent = new Intent(getActivity(), MyOfferService_Detail_Activity_.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("chid", service);
                                intent.putExtra("title", service.name);
                                intent.setClass(getActivity(), Service_Detail_Activity_.class);
                                startActivityForResult(intent, 2);
                            }
                        }
                    }
                } else {
                    // Clicks other than product_other come from category, product and coupon rows,
                    // so the item's type decides the target.
                    ListModel model = items.get(position);
                    if (model instanceof ProductType) {
                        Intent intent = new Intent(getActivity(), ProductListActivity_.class);
                        intent.putExtra("productCategoryId", model.id);
                        intent.putExtra("storeId", id);
                        startActivity(intent);
                    } else if (model instanceof MallProduct) {
                        Intent intent = new Intent(getActivity(), ProductActivity_.class);
                        intent.putExtra("id", model.id);
                        startActivity(intent);
                    } else if (model instanceof MallCoupon) {
                        // Coupon actions need login: get claims the coupon, and fabao builds and
                        // opens a share of it.
                        if (AppUtils.isLogin(getActivity())) {
                            if (v.getId() == R.id.get) {
                                getCouponCode(model.id);
                            } else if (v.getId() == R.id.fabao) {
                                // The share link carries the coupon id and the current user id.
                                // The WeChat and Moments targets append "&wx" to it, URL-encode it
                                // and substitute it for REDIRECT_URL in JyApplication.WeChat_URL;
                                // the QQ and QZone targets append "&qq" and use it directly.
                                String targetUrl = String.format("http://www.shop.example/invite/coupon?id=%d&uid=%d", model.id, JyApplication.uid);
                                UMImage urlImage = new UMImage(getActivity(), "http://www.shop.example/resources/bao3.png");
                                String title = ((MallCoupon) model).name;
                                String introduction = ((MallCoupon) model).introduction;
                                //微信
                                WeiXinShareContent weixinContent = new WeiXinShareContent();
                                weixinContent.setShareContent(introduction);
                                weixinContent.setTitle(title);
                                weixinContent.setTargetUrl(JyApplication.WeChat_URL.replace("REDIRECT_URL", MyFileUtils.urlEncode(targetUrl + "&wx")));
                                weixinContent.setShareMedia(urlImage);
                                // The four content objects are pushed into the controller one
                                // after another, all before openShare is called.
                                mController.setShareMedia(weixinContent);
                                //微信朋友圈
                                CircleShareContent circleMedia = new CircleShareContent();
                                circleMedia.setTitle(title + "," + introduction);
                                circleMedia.setTargetUrl(JyApplication.WeChat_URL.replace("REDIRECT_URL", MyFileUtils.urlEncode(targetUrl + "&wx")));
                                circleMedia.setShareMedia(urlImage);
                                mController.setShareMedia(circleMedia);
                                //qq分享
                                QQShareContent qqShareContent = new QQShareContent();
                                qqShareContent.setShareContent(introduction);
                                qqShareContent.setTitle(title);
                                qqShareContent.setTargetUrl(targetUrl + "&qq");
                                qqShareContent.setShareMedia(urlImage);
                                mController.setShareMedia(qqShareContent);
                                //qq空间分享
                                QZoneShareContent qzone = new QZoneShareContent();
                                qzone.setShareContent(introduction);
                                qzone.setTitle(title);
                                qzone.setTargetUrl(targetUrl + "&qq");
                                qzone.setShareMedia(urlImage);
                                mController.setShareMedia(qzone);
                                // Only a completed share is reported, through
                                // UMSocialServiceHelper.reportSpread with the platform and status
                                // code; the start callback is ignored.
                                mController.openShare(getActivity(), new SocializeListeners.SnsPostListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {
                                        UMSocialServiceHelper.reportSpread(share_media, i);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }
}
