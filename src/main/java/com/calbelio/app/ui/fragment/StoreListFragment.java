/*
 * Shows a paged, pull-to-refresh list of member service entries for the station passed as a
 * fragment argument. Each row shows an icon, name, address, audit badge, visit count, and a
 * distance worked out from the entry's coordinates and the member preferences. loadData appends
 * each fetched page to items, and ListAdapter binds every entry through ServerTrackViewHolder.
 * Tapping a row opens StoreActivity. Tapping the call icon first fetches the entry's products,
 * shows them in a dialog, and then starts a phone call when a number is present.
 */
package com.calbelio.app.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseRefreshFragment;
import com.calbelio.app.model.CustomCallDialogType;
import com.calbelio.app.model.CustomCallDialogTypeResponse;
import com.calbelio.app.model.ListModel;
import com.calbelio.app.model.MallStoreListResponse;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.model.MyCustomCallDialog;
import com.calbelio.app.mymodel.Distance;
import com.calbelio.app.net.Request;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.StoreActivity;
import com.calbelio.app.util.Image;

import java.util.ArrayList;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_refresh)
public class StoreListFragment extends BaseRefreshFragment {
    /**
     * Created in setupViews and set on recyclerView, while createAdapter builds a separate
     * ListAdapter; loadData notifies whichever adapter the view currently holds.
     */
    ListAdapter recViewListAdapter;
    @FragmentArg
    int station;
    /**
     * Entries in display order, saved and restored with the fragment's instance state.
     */
    @InstanceState
    ArrayList<MemberServiceTrackType> items = new ArrayList<>();

    @FragmentArg
    int serviceType;
    @Pref
    MemberPrefs_ prefs;

    @AfterViews
    void setupViews() {

        recViewListAdapter = new ListAdapter();
        recyclerView.setAdapter(recViewListAdapter);
    }

    @Override
    protected void loadData(Long page, final boolean refresh) {

        if (refresh) {
            showLoading();
            recyclerView.scrollToPosition(0);
        }

        // 发起请求
        SwipeRefreshRequest request = new SwipeRefreshRequest("/api/memberservice/listServiceType1");
        if (refresh) {
            request.setCacheable(true);
        }
        request.addParam("station", station);
        request.addParam("page", page);
        request.execute(new com.calbelio.app.net.ResponseListener<MallStoreListResponse>() {
            @Override
            public void onResponseEntity(int code, MallStoreListResponse response) {
                // Unlike the share list, a refresh clears items before the result is checked, so
                // an empty first page empties the list and the notify shows that.
                if (refresh) {
                    items.clear();
                }
                if (response.page == null || response.page.content == null || response.page.content.isEmpty()) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                    return;
                }
                handleResponsePage(response.page);
                items.addAll(response.page.content);
                recyclerView.getAdapter().notifyDataSetChanged();

            }
        });

    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new ListAdapter();
    }

    /**
     * Base holder, generic over the row model; ListAdapter passes both the model and the position
     * to bind.
     */
    public abstract static class ViewHolder<T extends ListModel> extends RecyclerViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T item, int position);
    }


    class ListAdapter extends RecyclerAdapter<ViewHolder> {

        @Override
        public ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            return new ServerTrackViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.server_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // items.get throws for an out-of-range position here, while onViewClick catches the
            // same error.
            holder.bind(items.get(position), position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * A row tap is ignored when the fragment is detached or the position is invalid. Otherwise
         * it opens StoreActivity with the entry's member store id; the cast holds because items
         * only holds MemberServiceTrackType.
         */
        @Override
        public void onViewClick(View view, int position, long id) {

            if (getActivity() == null) {
                return;
            }

            ListModel item = null;
            try {
                item = items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (item == null) {
                return;
            }
            StoreActivity.lanuchActivity(getActivity(), ((MemberServiceTrackType) item).member.myStoreid);

        }
    }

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


        /**
         * Only the row itself gets the holder as listener; bind attaches a separate listener to
         * the call icon.
         */
        public ServerTrackViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * Loads the icon with Glide, then fills the text fields. The audit flag picks both label
         * and colour, so isAudit true gives [已认证] in primary_color1. A followCount of 12 reads
         * 已有12人访问. On every bind the entry is stored as the call icon's tag and a new listener is
         * attached, so a recycled row acts on the entry it currently shows.
         */
        @Override
        public void bind(MemberServiceTrackType item, int position) {
            Log.d("position=","" + position);
            Glide.with(server_list_item_img.getContext())
                    .load(Image.toUri(item.icon))
                    .into(server_list_item_img);

            name.setText(item.name);
            address.setText(item.address);
            distance.setText(Distance.GetDistance(item.lat,item.lng,prefs));
            if(item.isAudit) {
                isaudit.setText("[已认证]");
                isaudit.setTextColor(getResources().getColor(R.color.primary_color1));
            } else {
                isaudit.setText("[未认证]");
                isaudit.setTextColor(getResources().getColor(R.color.graytext));
            }
            hits.setText("已有" + item.followCount + "人访问");
            server_list_call.setTag(item);
            server_list_call.setOnClickListener(new onClickListener(position));

        }

        /**
         * Reads the entry back from the clicked view's tag, not from items, so it follows whatever
         * bind last stored on that icon.
         */
        private class onClickListener implements View.OnClickListener{
            private MemberServiceTrackType item;
            private int position;
            public onClickListener(int position) {
                this.position = position;
            }
            @Override
            public void onClick(View v) {
                item = (MemberServiceTrackType)v.getTag();
                if (item == null){return;}
                long service_id = item.id;
                // The product request sends the entry id as serviceId and the current uid, both
                // converted to strings.
                Request newsquest = new Request("/api/memberservice/listProduct");

                newsquest.addParam("serviceId", "" + service_id);
                newsquest.addParam("uid", "" + JyApplication.uid);
                newsquest.execute(new com.calbelio.app.net.ResponseListener<CustomCallDialogTypeResponse>(){

                     @Override
                     public void  onResponseEntity(int code, CustomCallDialogTypeResponse response) {

                         // A null response or a detached fragment drops the result, so neither the
                         // dialog nor the call happens.
                         if (response == null || getActivity() == null) {return;}

                         ArrayList<CustomCallDialogType> produtList = response.produtList;

                         MyCustomCallDialog dialog = new MyCustomCallDialog(getActivity(),"推荐商品",produtList,item);
                         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                         dialog.show();
                         // The call starts right after the dialog is shown, and only for a
                         // non-empty telephone; ACTION_CALL dials at once and needs the CALL_PHONE
                         // permission.
                         String telno = item.telephone;
                         if (telno != null && telno.length() > 0) {
                             Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telno));
                             getActivity().startActivity(intent);
                         }
                     }});
            }
        }
    }
}
