/*
 * Shows a pull-to-refresh list held in the single items field: an optional two-column grid of
 * service types, a footprint label and the service tracks. loadData rebuilds items from one
 * request, and reloadData keeps the rows up to the label and swaps in fresh tracks when a detail
 * screen returns result 2. ListAdapter maps viewType 4, 2 and 10 to the grid, label and track
 * holders, and any other value to an empty view. Grid cells open a second-level list for their
 * type, track rows open a store or detail screen, and a track's call button shows recommended
 * products and dials the service.
 */
package com.calbelio.app.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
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

import com.bumptech.glide.Glide;
import com.calbelio.app.ClickLog;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.MainBaseFragment;
import com.calbelio.app.event.LoginEvent;
import com.calbelio.app.event.LogoutEvent;
import com.calbelio.app.model.CustomCallDialogType;
import com.calbelio.app.model.CustomCallDialogTypeResponse;
import com.calbelio.app.model.Label;
import com.calbelio.app.model.ListModel;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.model.MemberServiceTrackTypeResponse;
import com.calbelio.app.model.MemberServiceType;
import com.calbelio.app.model.MemberServiceTypeResponse;
import com.calbelio.app.model.MemberServiceTypeWrapper;
import com.calbelio.app.model.MyCustomCallDialog;
import com.calbelio.app.model.RightSectionEntity;
import com.calbelio.app.model.leftEntity;
import com.calbelio.app.mymodel.Distance;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.ProductSearchActivity_;
import com.calbelio.app.ui.StoreActivity;
import com.calbelio.app.ui.view.GaoDemap_Activity_;
import com.calbelio.app.ui.view.MemberCheckinActivity_;
import com.calbelio.app.ui.view.MyOfferService_Detail_Activity_;
import com.calbelio.app.ui.view.Server2Floor_Activity_;
import com.calbelio.app.ui.view.Service_Detail_Activity_;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.Image;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_service)
public class ServiceFragment extends MainBaseFragment {

    /**
     * Static, so the last loaded tracks are shared by every instance of this fragment; loadData,
     * reloadData and getJsonData each replace it.
     */
    private static ArrayList<MemberServiceTrackType> tracklist;
    private static ArrayList<MemberServiceType> headlist;
    /**
     * The full service types used to find the type extra for a grid click. It keeps the previous
     * load's list when a response brings none.
     */
    private static ArrayList<MemberServiceType> servicetypelist;
    private static ArrayList<RightSectionEntity> gridDatas;
    @Pref
    MemberPrefs_ prefs;

    @ViewById
    RecyclerView recyclerView;

    ListAdapter listAdapter;
    private String info;
    private long member_id;
    @ViewById(R.id.refresh_ptr_layout)
    PtrClassicFrameLayout ptrClassicFrameLayout;

    /**
     * Returns the ServiceFragment_ subclass with an empty argument bundle; a plain ServiceFragment
     * would lack the view, preference and state wiring done by that subclass.
     */
    public static ServiceFragment newInstance() {
        ServiceFragment fragment = new ServiceFragment_();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs once views are injected: it sets check-in visibility, empties the rows, and wires the
     * adapter and a pull-to-refresh handler whose pull calls loadData.
     */
    @AfterViews
    void setupViews() {
        if (checkin != null) {
            checkin.setVisibility(JyApplication.serviceid > 0 ? View.VISIBLE : View.GONE);
        }
        // An empty list makes the next setUserVisibleHint(true) call loadData.
        items.clear();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        listAdapter = new ListAdapter();
        recyclerView.setAdapter(listAdapter);

        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });
    }

    /**
     * Opens the map with type given as the string "1" and a fixed title; the null check skips the
     * click when the fragment has no activity.
     */
    @Click
    void map(View v) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), GaoDemap_Activity_.class);
            intent.putExtra("type", "1");
            intent.putExtra("title", "附近的服务");
            startActivity(intent);
        }
    }

    /**
     * Passes type as the int 1, unlike map's string extra, so the search screen must read it as an
     * int.
     */
    @Click
    void search(View v) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(),
                    ProductSearchActivity_.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

    /**
     * Opens check-in only when AppUtils.isLogin reports a logged-in user; otherwise the click does
     * nothing.
     */
    @Click
    void checkin(View v) {
        if (getActivity() != null) {
            if (AppUtils.isLogin(getActivity())) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MemberCheckinActivity_.class);
                startActivity(intent);
            }
        }
    }

    @ViewById
    TextView checkin;

    /**
     * After login, check-in visibility is recomputed from serviceid and the whole list reloads.
     */
    public void onEventMainThread(LoginEvent event) {
        if (checkin != null) {
            checkin.setVisibility(JyApplication.serviceid > 0 ? View.VISIBLE : View.GONE);
        }
        loadData();
    }

    /**
     * After logout the check-in button is hidden whatever serviceid holds, then the list reloads.
     */
    public void onEventMainThread(LogoutEvent event) {
        if (checkin != null) {
            checkin.setVisibility(View.GONE);
        }
        loadData();
    }

    /**
     * Loads lazily, only when the fragment becomes visible with no rows, so returning to a filled
     * tab sends no request.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (items.isEmpty()) {
                loadData();
            }
        }
    }

    /**
     * Fetches /api/main/service and rebuilds items in the order grid wrapper (if any), footprint
     * label, tracks. reloadData depends on the label closing that header.
     */
    @Override
    protected void loadData() {
        Request request = new Request("/api/main/service") {
            @Override
            protected void onStart() {
                super.onStart();
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (empty != null) {
                    empty.setVisibility(View.GONE);
                }
            }

            // Runs when the request finishes: empty shows only if the adapter ends with zero rows,
            // and the pull-to-refresh animation always ends.
            @Override
            protected void onStop() {
                super.onStop();
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (empty != null) {
                    if (recyclerView != null
                            && recyclerView.getAdapter() != null
                            && recyclerView.getAdapter().getItemCount() == 0) {
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        empty.setVisibility(View.GONE);
                    }
                }
                ptrClassicFrameLayout.refreshComplete();

            }
        };
        request.execute(new ResponseListener<MemberServiceTypeResponse>() {
            @Override
            public void onResponseEntity(int resultCode, MemberServiceTypeResponse response) {
                // A null response leaves the current rows untouched.
                if (response != null) {
                    items.clear();
                    // The grid row is added only for a non-empty mstype, so the label can be the
                    // first row.
                    if (response.mstype != null && !response.mstype.isEmpty()) {
                        items.add(new MemberServiceTypeWrapper(response.mstype));
                    }
                    // Only a non-empty list replaces servicetypelist; otherwise grid clicks keep
                    // using the previous one.
                    if (response.memberservicetype != null && !response.memberservicetype.isEmpty()) {
                        servicetypelist = response.memberservicetype;
                    }
                    // A new label with the fixed footprint title is added on every response, even
                    // when no tracks follow.
                    label = new Label();
                    label.name = "足迹";
                    items.add(label);
                    tracklist = response.memberservice;
                    items.addAll(tracklist);
                    // The whole list is rebuilt, so every row is redrawn.
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Request code 2 is the one onViewClick uses for Service_Detail_Activity_, and only result
     * code 2 from it refreshes the tracks.
     */
    @OnActivityResult(2)
    void onResult(int resultCode) {
        if (resultCode == 2) {
            reloadData();
        }
    }

    /**
     * Refreshes only the footprint rows. The entries up to and including the label (the optional
     * grid wrapper and the label) are kept, and the new tracks are appended after them.
     */
    void reloadData() {
        Request trackrequest = new Request("/api/member/memberservice/hitlist");
        trackrequest.execute(new ResponseListener<MemberServiceTrackTypeResponse>() {

            @Override
            public void onResponseEntity(int resultCode, MemberServiceTrackTypeResponse response) {

                if (response != null) {
                    tracklist = response.memberservice;

                    ArrayList<ListModel> newItems = new ArrayList<>();
                    // Without a label there is no header to keep, so the new list holds
                    // tracks only.
                    int headerEnd = 0;
                    // Example: items [wrapper, label, t1, t2] give headerEnd 2, so the new list is
                    // [wrapper, label] followed by the fetched tracks; [label, t1] gives headerEnd
                    // 1.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof Label) {
                            headerEnd = i + 1;
                            break;
                        }
                    }
                    for (int i = 0; i < headerEnd; i++) {
                        newItems.add(items.get(i));
                    }
                    newItems.addAll(tracklist);
                    // Swapping in a new list works because ListAdapter reads the items field on
                    // every call instead of keeping its own copy.
                    items = newItems;
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Click handler for grid cells; the tag set in fill is the clicked MemberServiceType.
     */
    private View.OnClickListener serviceClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                MemberServiceType item = (MemberServiceType) v.getTag();
                // With no service types loaded yet, a click does nothing.
                if (servicetypelist != null) {
                    Intent intent = new Intent();
                    // Scans the full type list for the same id. With duplicates the last match
                    // wins, and with no match the type extra is left out while the screen still
                    // opens.
                    for (int i = 0; i < servicetypelist.size(); i++) {
                        if (servicetypelist.get(i).id == item.id) {
                            intent.putExtra("type", (Serializable) servicetypelist.get(i));
                        }
                    }
                    // Title joins name and sub with a space, e.g. "Food" and "Nearby" give "Food
                    // Nearby".
                    intent.putExtra("title", item.name + " " + item.sub);
                    intent.setClass(getActivity(), Server2Floor_Activity_.class);
                    startActivity(intent);
                }
            }
        }
    };


    /**
     * Rows in display order, saved with the fragment state. Each entry is a ListModel whose
     * viewType picks its holder.
     */
    @InstanceState
    ArrayList<ListModel> items = new ArrayList<>();
    private Label label;

    /**
     * Adapter over the fragment's items field; view types pick holders, and row clicks are handled
     * in onViewClick.
     */
    class ListAdapter extends RecyclerAdapter<ViewHolder> {

        @Override
        public ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            // 10 is a track row, 4 the service grid and 2 the footprint label.
            if (viewType == 10) {
                return new ServerTrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.server_list_item, parent, false));
            } else if (viewType == 4) {

                return new ServiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_index_service_grid_layout, parent, false));
            } else if (viewType == 2) {
                return new LabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.server_list_track_label, parent, false));

            } else {
                // Any other viewType gets a bare View whose bind does nothing, so such models
                // render nothing instead of failing.
                return new ViewHolder(new View(parent.getContext())) {
                    @Override
                    public void bind(ListModel item, int position) {
                    }
                };
            }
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
            return items == null ? 0 : items.size();
        }


        /**
         * Casts the row to MemberServiceTrackType, so it relies on clicks coming only from track
         * rows. ServerTrackViewHolder is the only holder here that listens on its item view.
         */
        @Override
        public void onViewClick(View view, int position, long id) {

            if (getActivity() != null) {
                MemberServiceTrackType chid = (MemberServiceTrackType) items.get(position);
                // Own service (serviceid positive and equal to the track id): a store-type member
                // (storeServiceType 1 or more) opens the store, otherwise the offer screen opens
                // without extras. E.g. serviceid 7, track id 7 and storeServiceType 0 open
                // MyOfferService_Detail_Activity_.
                if (JyApplication.serviceid > 0 && JyApplication.serviceid == chid.id) {
                    if (chid.member != null && chid.member.storeServiceType >= 1) {
                        StoreActivity.lanuchActivity(getActivity(), chid.member.myStoreid);
                    } else {
                        Intent intent = new Intent(getActivity(),
                                MyOfferService_Detail_Activity_.class);
                        startActivity(intent);
                    }
                } else {
                    // Other services: store-type members open their store, and the rest open
                    // Service_Detail_Activity_ with the track and its name.
                    if (chid.member != null && chid.member.storeServiceType >= 1) {
                        StoreActivity.lanuchActivity(getActivity(), chid.member.myStoreid);
                    } else {
                        Intent intent = new Intent(getActivity(),
                                Service_Detail_Activity_.class);
                        intent.putExtra("chid", chid);
                        intent.putExtra("title", chid.name);
                        // Request code 2 pairs with onResult, which reloads the tracks when this
                        // screen returns result 2.
                        startActivityForResult(intent, 2);
                    }
                }
            }
        }
    }

    /**
     * Base holder typed by the model it shows. onBindViewHolder passes the raw ListModel, so each
     * holder's model type must match the viewType that created it.
     */
    public abstract static class ViewHolder<T extends ListModel> extends RecyclerViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T item, int position);

    }

    private ArrayList<leftEntity> rightDatas;   //右边数据集合


    /**
     * Static because it needs nothing from the fragment; ButterKnife.bind fills label through
     * LabelViewHolder's binder.
     */
    public static class LabelViewHolder extends ViewHolder<Label> {

        @Bind(R.id.server_list_track_label)
        TextView label;

        public LabelViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(Label item, int position) {
            label.setText(item.name);
        }
    }

    /**
     * Inner class because bind hands the fragment's serviceClick to fill.
     */
    public class ServiceViewHolder extends ViewHolder<MemberServiceTypeWrapper> {

        @Bind(R.id.grid_layout)
        GridLayout gridLayout;


        public ServiceViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(MemberServiceTypeWrapper item, int position) {
            fill(gridLayout, item, serviceClick);
        }

    }

    /**
     * Lays types out two per row, e.g. five types give rows 0–2, with index 4 at row 2, column
     * 0. Each column has weight 1, so both share the width equally. Each cell carries its type as
     * tag and opens through click.
     */
    static void fill(GridLayout gridLayout, MemberServiceTypeWrapper item, View.OnClickListener click) {
        // Clearing first keeps a recycled holder from stacking cells from an earlier bind.
        gridLayout.removeAllViews();
        int columnCount = 2;
        gridLayout.setColumnCount(columnCount);
        Context context = gridLayout.getContext();
        ArrayList<MemberServiceType> types = item.serviceTypes;
        if (types != null) {
            for (int i = 0; i < types.size(); i++) {
                MemberServiceType type = types.get(i);
                LinearLayout layout = (LinearLayout) (LayoutInflater.from(context)
                        .inflate(R.layout.item_index_service, gridLayout, false));
                LinearLayout lineTop = (LinearLayout) layout.findViewById(R.id.grid_item_line_top);
                LinearLayout lineRight = (LinearLayout) layout.findViewById(R.id.grid_item_line_right);
                // Only the first row (indexes 0 and 1) keeps a top divider, and only the left
                // column (even indexes) keeps a right divider, so index 3 shows neither.
                if (i >= 2) {
                    lineTop.setVisibility(View.GONE);
                }
                if (i % 2 == 1) {
                    lineRight.setVisibility(View.GONE);
                }
                layout.setTag(type);
                layout.setOnClickListener(click);
                ImageView icon = (ImageView) layout.findViewById(R.id.icon);
                TextView name = (TextView) layout.findViewById(R.id.name);
                name.setText(type.name);
                Glide.with(context).load(Image.toUri(type.icon)).into(icon);
                GridLayout.Spec columnSpec = GridLayout.spec(i % columnCount, 1, 1f);
                GridLayout.Spec rowSpec = GridLayout.spec(i / columnCount);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                gridLayout.addView(layout, params);
            }
        }
    }

    /**
     * Inner class because bind reads the fragment's prefs and resources, and the call button needs
     * getActivity.
     */
    public class ServerTrackViewHolder extends ViewHolder<MemberServiceTrackType> {
        @Bind(R.id.server_list_item_title)
        TextView name;
        @Bind(R.id.server_list_item_img)
        CircleImageView server_list_item_img;
        @Bind(R.id.server_list_item_address)
        TextView address;
        @Bind(R.id.server_list_item_hits)
        TextView hits;
        @Bind(R.id.server_list_item_isaudit)
        TextView isaudit;
        @Bind(R.id.server_list_item_distance)
        TextView distance;

        @Bind(R.id.server_list_call)
        ImageView server_list_call;

        public ServerTrackViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The holder itself handles taps on the whole row, which the cast in onViewClick
            // relies on.
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(final MemberServiceTrackType item, int position) {


            // Any exception from the image load is printed and binding goes on, so the text fields
            // are still set.
            try {
                Glide.with(server_list_item_img.getContext()).load(Image.toUri(item.icon)).into(server_list_item_img);

            } catch (Exception e) {
                e.printStackTrace();
            }
            name.setText(item.name);
            address.setText(item.address);

            // The distance text comes from the track's lat and lng together with the saved
            // preferences.
            distance.setText(Distance.GetDistance(item.lat, item.lng, prefs));
            // The audit flag picks both the verified or unverified tag text and its colour.
            if (item.isAudit) {
                isaudit.setText("[已认证]");
                isaudit.setTextColor(getResources().getColor(R.color.primary_color1));
            } else {
                isaudit.setText("[未认证]");
                isaudit.setTextColor(getResources().getColor(R.color.graytext));
            }
            // Puts followCount inside the visit text, e.g. 12 gives 已有12人访问.
            hits.setText("已有" + item.followCount + "人访问");
            // The tag holds this bind's track, so a recycled holder's button acts on the track it
            // last showed.
            server_list_call.setTag(item);
            server_list_call.setOnClickListener(new onClickListener(position));


        }


        /**
         * Call button handler: loads the service's products, shows them in a dialog, then dials
         * the service's phone.
         */
        private class onClickListener implements View.OnClickListener {

            private MemberServiceTrackType item;
            private int position;

            public onClickListener(int position) {

                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Reads the track from the tag at click time; a button without a tag does nothing.
                item = (MemberServiceTrackType) v.getTag();
                if (item == null) {
                    return;
                }
                long service_id = item.id;
                Request newsquest = new Request("/api/memberservice/listProduct");
                // serviceId is sent as the decimal text of the track id.
                newsquest.addParam("serviceId", "" + service_id);
                newsquest.execute(new ResponseListener<CustomCallDialogTypeResponse>() {

                    @Override
                    public void onResponseEntity(int resultCode, CustomCallDialogTypeResponse response) {
                        // Nothing is shown or dialled if the product request yields no response.
                        if (response != null) {
                            ArrayList<CustomCallDialogType> produtList = response.produtList;
                            MyCustomCallDialog dialog = new MyCustomCallDialog(
                                    getActivity(), "推荐商品", produtList, item);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();

                            if (item != null) {
                                String telno = item.telephone;
                                // Dialling follows straight after the dialog is shown, and only
                                // for a non-empty telephone.
                                if (telno != null && telno.length() > 0) {
                                    Intent intent = new Intent(
                                            Intent.ACTION_CALL,
                                            Uri.parse("tel:" + telno));
                                    // Without CALL_PHONE granted, a toast appears and no call
                                    // starts, while the dialog stays shown.
                                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        Toast.makeText(getActivity(), "没有权限", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    getActivity().startActivity(intent);
                                    // Each placed call is logged under service_call with the track
                                    // id and number.
                                    ClickLog.e("service_call", new String[]{"id", "telno"}, new String[]{String.valueOf(item.id), telno});
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Replaces tracklist and writes each track's name and icon, then the count, to the debug log.
     */
    private void getJsonData(ArrayList<MemberServiceTrackType> memberserviceTrack) {
        tracklist = memberserviceTrack;
        for (int i = 0; i < tracklist.size(); i++) {
            Log.d("name===", "" + tracklist.get(i).name);
            Log.d("name===", "" + tracklist.get(i).icon);
        }
        Log.d("intcode====", "" + tracklist.size());
    }

    /**
     * Adds nothing to the base onStart.
     */
    @Override
    public void onStart() {
        super.onStart();

    }

}
