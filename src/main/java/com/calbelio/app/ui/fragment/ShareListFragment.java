/*
 * Shows a pull-to-refresh list of share entries fetched from the share list endpoint. Each entry
 * is a string map read by keys such as sharename, sharedesc, sharebt and sharetype. loadData fills
 * the shared items list, the Adapter sizes itself from it, and the ViewHolder reads one map per
 * row. A click on a row's action button is dispatched on the sharetype value stored in that
 * button's tag. The share controller is set up once the views exist, and it also receives activity
 * results so its single sign-on handler can finish authorization.
 */
package com.calbelio.app.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.UMSocialServiceHelper;
import com.calbelio.app.base.BaseRefreshFragment;
import com.calbelio.app.model.ShareListResponse;
import com.calbelio.app.ui.HongBaoActivity_;
import com.calbelio.app.ui.MemberCouponActivity_;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_refresh)
public class ShareListFragment extends BaseRefreshFragment {

    /**
     * Rows in display order. They are cleared only when a refresh returns shares, so a refresh
     * that returns no shares leaves the old rows on screen.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<>();

    /**
     * Share controller obtained once per fragment under a fixed service key; setupViews, the share
     * action and onActivityResult all use this instance.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Runs once the layout is in place and ties the share controller to the hosting activity
     * before any share click can reach it.
     */
    @AfterViews
    void setupViews() {

        UMSocialServiceHelper.init(mController,getActivity());
    }

    @Override
    protected void loadData(Long page, final boolean refresh) {

        // A refresh shows the loading state and jumps back to the top before the new rows replace
        // the old ones.
        if (refresh) {
            showLoading();
            recyclerView.scrollToPosition(0);
        }

        // 发起请求
        SwipeRefreshRequest request = new SwipeRefreshRequest("/api/share/list");
        // Only refresh requests are marked cacheable; requests for later pages keep the request's
        // default caching.
        if (refresh){
            request.setCacheable(true);
        }
        request.execute(new com.calbelio.app.net.ResponseListener<ShareListResponse>() {
            @Override
            public void onResponseEntity(int code, ShareListResponse response) {
                // A null or empty share list skips both the clearing and the change notice, so the
                // current rows stay as they are.
                if (response.shares != null && !response.shares.isEmpty()) {
                    if (refresh) {
                        items.clear();
                    }
                    items.addAll(response.shares);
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
     * Row adapter over items. onViewClick receives the clicked view and the row position, and
     * tells the row apart from its action button by view id.
     */
    class Adapter extends RecyclerAdapter<ViewHolder> {

        @Override
        public ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_share, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            super.onBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Ignores the click once the fragment is detached. It also ignores a position outside
         * items; that index error is caught and logged, and item stays null.
         */
        @Override
        public void onViewClick(View view, int position, long id) {

            if (getActivity() == null) {
                return;
            }

            HashMap<String,String> item = null;
            try {
                item = items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (item == null) {
                return;
            }

            // The button's tag holds the sharetype set in bind. Tag "4" builds an invite link with
            // the current uid and type 4 and opens the share panel. "2" opens
            // MemberCouponActivity_ and "3" opens HongBaoActivity_. "5" opens an SMS composer
            // prefilled with the uid as invite code. A null tag or any other value does nothing.
            if (view.getId() == R.id.fabao) {
                final String type = (String)view.getTag();
                if (type==null) {return;}

                // Types 1 and 4 share the same title, text and image; only the type value inside
                // the link differs.
                if (type.equals("1") || type.equals("4")) {
                    String sharename = item.get("sharename");
                    String sharedesc = "哇哦！水果批发市场直接卖水果啦\n";
                    String strUrl = String.format("http://share.example/invite/u?uid=%d&type=%s",JyApplication.uid, type);

                    UMSocialServiceHelper.share(getActivity(),mController,sharename,sharedesc,"http://share.example/resources/bao3.png",strUrl);

                } else if (type.equals("2")) {
                    Intent intent = new Intent(ShareListFragment.this.getActivity(),MemberCouponActivity_.class);
                    startActivity(intent);
                } else if (type.equals("3")) {
                    Intent intent = new Intent(ShareListFragment.this.getActivity(),HongBaoActivity_.class);
                    startActivity(intent);
                } else if (type.equals("5")) {
                    // An smsto: URI with no number leaves the recipient to the user, and sms_body
                    // carries the prefilled message text.
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
                    sendIntent.putExtra("sms_body", "亲！推荐“U帮手”给您，请到应用宝下载。邀请码：" + JyApplication.uid );
                    startActivity(sendIntent);
                }
            } else if (view.getId() == R.id.introduction) {

            }
        }
    }

    /**
     * Holds one share row. The constructor binds the four views, then registers the holder as
     * click listener on both the whole row and the action button.
     */
    public class ViewHolder extends RecyclerViewHolder {

        @Bind(R.id.sharename)
        TextView sharename;

        @Bind(R.id.sharedesc)
        TextView sharedesc;

        @Bind(R.id.fabao)
        TextView fabao;

        @Bind(R.id.introduction)
        TextView introduction;

        public ViewHolder(View itemView) {

            super(itemView);

            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);

            fabao.setOnClickListener(this);
        }

        /**
         * Fills the row from the map at position. An out-of-range position is logged and leaves
         * the row unchanged. sharetype goes into the button's tag, where onViewClick reads it
         * back.
         */
        @Override
        public void bind(int position) {

            HashMap<String,String> item = null;
            try {
                item = items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (item == null) {
                return;
            }

            sharename.setText(item.get("sharename"));

            sharedesc.setText(item.get("sharedesc"));

            fabao.setText(item.get("sharebt"));
            fabao.setTag(item.get("sharetype"));

        }
    }

    // 将授权结果交给友盟SSO处理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getSsoHandler returns null for a request code it has no handler for, so an unrelated
        // result reaches only the superclass.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
