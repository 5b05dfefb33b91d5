/*
 * Paged coupon list with three row actions: claim a coupon, share it, or open its store. The store
 * argument picks between the member's stored coupons and the public list, and it also hides the
 * claim button. Claiming calls the server, marks the matching item as claimed, and reloads a
 * MemberCouponFragment if the fragment manager holds one. The share service is set up after views
 * bind, and activity results are passed to its single-sign-on handler.
 */
package com.calbelio.app.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calbelio.app.ClickLog;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.UMSocialServiceHelper;
import com.calbelio.app.base.BaseRefreshFragment;
import com.calbelio.app.model.GetCouponCodeResponse;
import com.calbelio.app.model.MallCoupon;
import com.calbelio.app.model.MallCouponResponse;
import com.calbelio.app.model.MallStore;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.ui.StoreActivity_;
import com.calbelio.app.util.AppUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;

/**
 * 免费劵
 */
@EFragment(R.layout.fragment_refresh)
public class CouponFragment extends BaseRefreshFragment {

    /**
     * True selects the member's stored coupons and hides the claim button in each row.
     */
    @FragmentArg
    boolean store;

    @InstanceState
    ArrayList<MallCoupon> items = new ArrayList<MallCoupon>();

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Share service instance used by setup, sharing and onActivityResult; it is created with the
     * fragment.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @AfterViews
    void setup() {
        UMSocialServiceHelper.init(mController, getActivity());
    }

    @Override
    protected void loadData(final Long page, final boolean refresh) {
        // The endpoint is chosen per request, so the store argument decides which list every page
        // comes from.
        SwipeRefreshRequest request = new SwipeRefreshRequest(store ? "/api/member/coupon/store" : "/api/coupon/list");
        request.addParam("page", page);
        if (refresh) {
            request.setCacheable(true);
        }
        request.execute(new ResponseListener<MallCouponResponse>() {
            @Override
            public void onResponseEntity(int code, MallCouponResponse response) {
                if (refresh) {
                    items.clear();
                }
                handleResponsePage(response.page);
                // Rows are appended only when the page carries content; an empty page still
                // updates paging through handleResponsePage.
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
        public ItemViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int position) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false));
        }

        @Override
        public void onViewClick(View view, int position, long id) {
            MallCoupon coupon = items.get(position);
            if (coupon != null) {
                // Clicks are dispatched by view id; these four ids are the views the holder
                // listens to.
                if (view.getId() == R.id.get) {
                    getCouponCode(coupon.id);
                    ClickLog.e("bao", new String[]{"id"}, new String[]{String.valueOf(coupon.id)});
                } else if (view.getId() == R.id.fabao) {
                    // Builds the share link from the coupon id and the current user id; for coupon
                    // 42 and uid 7 the query becomes id=42&uid=7.
                    String targetUrl = String.format("http://www.app.example/invite/coupon?id=%d&uid=%d", coupon.id, JyApplication.uid);
                    // Passes the coupon name as title, a message built from the user name and
                    // coupon name, a fixed image URL and the link.
                    UMSocialServiceHelper.share(getActivity(), mController, coupon.name, JyApplication.username + "给你发来" + coupon.name + ",不拿白不拿哟", "http://www.app.example/resources/bao3.png", targetUrl);
                    ClickLog.e("fabao", new String[]{"id"}, new String[]{String.valueOf(coupon.id)});
                } else if (view.getId() == R.id.name || view.getId() == R.id.storename) {
                    MallStore store = coupon.store;
                    if (store != null) {
                        // A serviceid of 0 opens the in-app store screen with the store id; any
                        // other value redirects to a service URL carrying that serviceid, for
                        // example id=5.
                        if (store.serviceid == 0) {
                            Intent intent = new Intent(getActivity(), StoreActivity_.class);
                            intent.putExtra("id", store.id);
                            startActivity(intent);
                        } else {
                            AppUtils.redirect(getActivity(), "http://www.app.example?action=service&id=" + store.serviceid);
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }


    private void getCouponCode(final long couponId) {
        Request request = new Request("/api/member/coupon/getcoupon");
        request.addParam("couponId", couponId);
        // Shows a blocking progress dialog while the claim request runs.
        request.setShowProgressDialog(getActivity(), "请稍候……");
        request.execute(new ResponseListener<GetCouponCodeResponse>() {
            @Override
            public void onResponseEntity(int code, GetCouponCodeResponse response) {
                // TextUtils.isEmpty also covers null; any result other than "success" leaves the
                // list and other fragments unchanged.
                if (!TextUtils.isEmpty(response.result) && response.result.equals("success")) {
                    Toast.makeText(getActivity(), "成功领取优惠券", Toast.LENGTH_SHORT).show();
                    // Only the first coupon with the matching id is marked, and only its row is
                    // redrawn.
                    for (int i = 0; i < items.size(); i++) {
                        MallCoupon coupon = items.get(i);
                        if (coupon.id == couponId) {
                            coupon.get = true;
                            recyclerView.getAdapter().notifyItemChanged(i);
                            break;
                        }
                    }

                    // After a claim, the first MemberCouponFragment found in the same manager is
                    // refreshed so it reloads its own list.
                    FragmentManager fm = getFragmentManager();
                    if (fm != null) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns a handler only for request codes that belong to the share service's login flows;
        // other results are ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    class ItemViewHolder extends RecyclerViewHolder {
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

        /**
         * After binding, the holder registers itself as the click listener on the four views that
         * onViewClick dispatches on.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            get.setOnClickListener(this);
            fabao.setOnClickListener(this);
            name.setOnClickListener(this);
            storename.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            MallCoupon item = items.get(position);
            if (item != null) {
                name.setText(item.name);
                if (item.store != null) {
                    storename.setText(item.store.name);
                } else {
                    storename.setText("");
                }
                // The field read here is the fragment's store argument, not a coupon's store.
                if (store) {
                    get.setVisibility(View.GONE);
                } else {
                    get.setVisibility(View.VISIBLE);
                }
                // Reflects the item's claimed flag, which getCouponCode sets before redrawing the
                // row.
                get.setText(item.get ? "已抢" : "抢");

                introduction.setText("说明：" + item.introduction);
                // beginDate and endDate are read as epoch milliseconds and shown as a from–to
                // validity line in the day-level pattern.
                String t = "有效期：" + dateFormat.format(new Date(item.beginDate)) + " 至 " + dateFormat.format(new Date(item.endDate));
                time.setText(t);
            }
        }
    }
}
