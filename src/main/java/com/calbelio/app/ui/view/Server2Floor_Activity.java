/*
 * Shows a service category screen with up to two three-column grids of subcategories, a top banner
 * and a list of service entries. The grids come from the children of the passed type and type1.
 * setupViews builds the grids and then calls loadData. loadData's response stores banner and
 * tracklist in fields, and setupBanner and setupServiceList then read those fields to build their
 * sections. Grid cells open the subcategory list screen with the child's id and title. List rows
 * open a store or detail screen, and each row's call button fetches products, shows them in a
 * dialog and dials the entry's number.
 */
package com.calbelio.app.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calbelio.app.ClickLog;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.ADInterface;
import com.calbelio.app.model.Banner;
import com.calbelio.app.model.BannerItem;
import com.calbelio.app.model.CustomCallDialogType;
import com.calbelio.app.model.CustomCallDialogTypeResponse;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.model.MemberServiceType;
import com.calbelio.app.model.MemberServiceTypeListResponse;
import com.calbelio.app.model.MyCustomCallDialog;
import com.calbelio.app.mymodel.Distance;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.StoreActivity;
import com.calbelio.app.ui.widget.BannerView;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.Image;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import me.k.lib.util.DensityUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_server2floor)
public class Server2Floor_Activity extends BaseToolbarActivity {
    /**
     * Grid for the children of type; server2floor1 below holds the children of type1 and is hidden
     * when there are none.
     */
    @ViewById(R.id.server_2floor_grid_layout)
    GridLayout server2floor;
    @ViewById(R.id.server_2floor_grid_layout1)
    GridLayout server2floor1;

    /**
     * Child lists taken by reference from type and type1 in setupViews; each cell's click listener
     * keeps a reference to the list its cell was built from.
     */
    ArrayList<MemberServiceType> children;
    ArrayList<MemberServiceType> children1;

    /**
     * loadData reads type.id without a check, so this extra is expected to be set; setupViews
     * itself skips the first grid when it is null.
     */
    @Extra
    MemberServiceType type;
    /**
     * Optional second category; when it is null or has no children its label and grid are cleared
     * and hidden, and typeid2 is sent as an empty string.
     */
    @Extra
    MemberServiceType type1;

    @ViewById
    LinearLayout layout_service;
    @ViewById
    TextView label;
    @ViewById
    TextView label1;
    @ViewById
    TextView label_service;
    /**
     * Toolbar title, taken from the intent extra of the same name.
     */
    @Extra
    String title;
    @ViewById(R.id.servicetopad)
    LinearLayout topad;
    /**
     * Top advertisement from the latest response; its width and height set the banner's displayed
     * aspect ratio.
     */
    Banner banner;
    /**
     * Held per instance and replaced by each response. List click listeners look entries up by
     * index in the list stored most recently for this screen.
     */
    private ArrayList<MemberServiceTrackType> tracklist;

    /**
     * Generated preferences accessor, passed to Distance.GetDistance when each row's distance text
     * is built.
     */
    @Pref
    MemberPrefs_ prefs;



    /**
     * Both grids are laid out the same way: three columns, with cell i placed at row i / 3 and
     * column i % 3, so child 7 lands in row 2, column 1. Divider lines are trimmed so only the
     * first row keeps its top line and only the third column loses its right line. The network
     * request starts only after both grids are built.
     */
    @AfterViews
    void setupViews() {
        setTitleName(title);
        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));

        // With no type, the first label and grid keep whatever the layout declares.
        if (type != null) {

            children = type.children;

            label.setText(type.name);
            server2floor.removeAllViews();
            int count = 3;
            server2floor.setColumnCount(count);

            Context context = server2floor.getContext();
            // A type without children leaves the first grid empty but still sets its label.
            if(children!=null) {
                for (int i = 0; i < children.size(); i++) {
                    View item = LayoutInflater.from(context).inflate(R.layout.server_grid_list_item2, server2floor, false);
                    TextView title = (TextView) item.findViewById(R.id.grid_list_title);
                    title.setText(children.get(i).name);
                    LinearLayout line_top = (LinearLayout) item.findViewById(R.id.grid_item_line_top);
                    LinearLayout line_right = (LinearLayout) item.findViewById(R.id.grid_item_line_right);

                    // Only cells in the first row, indices 0 to 2, keep the top divider.
                    if(i >= 3) {
                        line_top.setVisibility(View.GONE);
                    }
                    // Indices 2, 5, 8 and so on form the last column, which drops its right
                    // divider; for example i = 5 is row 1, column 2, so both its lines are hidden.
                    if(i%3 == 2) {
                        line_right.setVisibility(View.GONE);
                    }


                    // Weight 1 on every column spec makes the three columns share the grid's width
                    // equally; the row spec carries no weight.
                    GridLayout.Spec columnSpec = GridLayout.spec(i % count, 1, 1);
                    GridLayout.Spec rowSpec = GridLayout.spec(i / count);
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams(rowSpec, columnSpec);
                    server2floor.addView(item, param);

                    // The listener keeps both the index and the list, so the click resolves
                    // against the list this cell was built from.
                    item.setOnClickListener(new onClickListener(i, children) );
                }
            }
        }

        if (type1 != null) {
            children1 = type1.children;
            // A null or empty child list hides the second section the same way a null type1 does
            // below.
            if(children1 != null && children1.size() > 0) {
                label1.setVisibility(View.VISIBLE);
                server2floor1.setVisibility(View.VISIBLE);
                label1.setText(type1.name);
                server2floor1.removeAllViews();
                int count = 3;
                server2floor1.setColumnCount(count);

                Context context = server2floor1.getContext();
                for (int i = 0; i < children1.size(); i++) {
                    View item = LayoutInflater.from(context).inflate(R.layout.server_grid_list_item2, server2floor, false);
                    TextView title = (TextView) item.findViewById(R.id.grid_list_title);
                    title.setText(children1.get(i).name);
                    LinearLayout line_top = (LinearLayout) item.findViewById(R.id.grid_item_line_top);
                    LinearLayout line_right = (LinearLayout) item.findViewById(R.id.grid_item_line_right);

                    if(i >= 3) {
                        line_top.setVisibility(View.GONE);
                    }
                    if(i%3 == 2) {
                        line_right.setVisibility(View.GONE);
                    }



                    GridLayout.Spec columnSpec = GridLayout.spec(i % count, 1, 1);
                    GridLayout.Spec rowSpec = GridLayout.spec(i / count);
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams(rowSpec, columnSpec);
                    server2floor1.addView(item, param);

                    item.setOnClickListener(new onClickListener(i, children1) );
                }
            }else {
                label1.setText("");
                label1.setVisibility(View.GONE);
                server2floor1.removeAllViews();
                server2floor1.setVisibility(View.GONE);
            }
        }else{
            label1.setText("");
            label1.setVisibility(View.GONE);
            server2floor1.removeAllViews();
            server2floor1.setVisibility(View.GONE);
        }
        // Called last; the banner and service list stay empty until the response arrives.
        loadData();
    }
    /**
     * Requests the top advertisement and service entries for the current city and both type ids.
     * The selected city is used, falling back to the app's default city when the selection is null
     * or empty. Each response replaces banner and tracklist and rebuilds both sections, so
     * repeated calls show only the latest result.
     */
    protected void loadData() {
        com.calbelio.app.net.Request request = new com.calbelio.app.net.Request("/api/memberservice/topAd") {

            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void onStop() {
                super.onStop();
            }
        };
        String city = JyApplication.cityname_sel;
        if (null == city || city.length() == 0) {
            city = JyApplication.cityname;
        }
        request.addParam("city", city);
        request.addParam("typeid", type.id);
        // An empty string when there is no second category, so the parameter is always sent.
        request.addParam("typeid2",type1==null?"":type1.id);

        request.setCacheable(true);

        request.execute(new ResponseListener<MemberServiceTypeListResponse>() {
            @Override
            public void onResponseEntity(int code, MemberServiceTypeListResponse resp) {

                // The fields are assigned before the setup calls because setupBanner and
                // setupServiceList read banner and tracklist instead of taking arguments.
                banner = resp.topAd;
                tracklist = resp.memberservice;
                setupBanner();
                setupServiceList();
            }
        });
    }

    /**
     * Rebuilds the banner area only when a banner was returned; a null banner leaves topad as it
     * was.
     */
    public void setupBanner() {
        if (banner != null) {
            topad.removeAllViews();
            final View itemView = LayoutInflater.from(this).inflate(R.layout.item_viewpager, topad, false);
            topad.addView(itemView);

            final BannerView bannerview;
            bannerview = (BannerView) itemView.findViewById(R.id.banner_splash_pager);
            int screenwidth = DensityUtil.screenWidth;
            // Keeps the banner's aspect ratio at full screen width: a 750 x 300 banner on a
            // 1080-pixel screen gives 1080 / 750 * 300 = 432. The float cast stops the width ratio
            // from being truncated to a whole number.
            int height = (int) ((float) screenwidth / banner.width * banner.height);
            itemView.getLayoutParams().height = height;

            final ArrayList<Banner> banners = new ArrayList<>();
            // Without ads, the view is still added at the computed height but receives no data or
            // click handling.
            if (banner != null && banner.ads != null && !banner.ads.isEmpty()) {

                ArrayList<ADInterface> bannerItems = new ArrayList<>();
                // Copied into an ADInterface list, the element type handed to setData.
                for (final BannerItem b : banner.ads) {
                    bannerItems.add(b);
                }
                bannerview.setData(bannerItems);
                bannerview.setOnClickListener(new BannerView.OnClickListener() {
                    @Override
                    public void onClick(int postion, ADInterface item) {
                        // Tapping an ad passes its URL to AppUtils.redirect with this activity.
                        AppUtils.redirect(getActivity(), item.getUrl());
                    }
                });
            }
        }

    }

    /**
     * Clears the container first so each response replaces the rows rather than appending to them;
     * a null or empty tracklist leaves the area empty.
     */
    public void setupServiceList() {
        layout_service.removeAllViews();
        if(tracklist != null && tracklist.size()>0) {
            for (int i = 0; i < tracklist.size(); i++) {
                setupServiceItem(i);
            }
        }
    }

    /**
     * Inflates one row for tracklist entry i and appends it, so rows appear in list order. The
     * call button carries the entry itself as its tag, while the row's listener keeps only the
     * index and resolves it against tracklist at click time.
     */
    public void setupServiceItem(int i) {
        final MemberServiceTrackType item = tracklist.get(i);

        final View itemView = LayoutInflater.from(this).inflate(R.layout.server_list_item, layout_service, false);
        layout_service.addView(itemView);

        CircleImageView server_list_item_img = (CircleImageView) itemView.findViewById(R.id.server_list_item_img);
        TextView title = (TextView) itemView.findViewById(R.id.server_list_item_title);
        TextView address = (TextView) itemView.findViewById(R.id.server_list_item_address);
        TextView hits = (TextView) itemView.findViewById(R.id.server_list_item_hits);
        TextView distance = (TextView) itemView.findViewById(R.id.server_list_item_distance);
        ImageView server_list_call = (ImageView) itemView.findViewById(R.id.server_list_call);

        // Icons of 10 characters or fewer are skipped and nothing is loaded into the image view;
        // longer values go through Image.toUri before Glide loads them.
        if(item.icon != null && item.icon.length()>10)
        Glide.with(server_list_item_img.getContext())
                .load(Image.toUri(item.icon))
                .into(server_list_item_img);

        title.setText(item.name);
        address.setText(item.address);
        // Distance text is derived from the entry's coordinates together with the stored
        // preferences.
        distance.setText(Distance.GetDistance(item.lat, item.lng, prefs));
        hits.setText("已有" + item.followCount + "人访问");

        // onCallClickListener reads the entry back from this tag when the button is clicked.
        server_list_call.setTag(item);
        server_list_call.setOnClickListener(new onCallClickListener(i));

        itemView.setOnClickListener(new onListClickListener(i));

    }

    /**
     * Fetches the tapped entry's products, then shows them in a dialog and, when the entry has a
     * telephone number, also dials it and logs the call. Nothing happens if the tag is empty or
     * the response body is null.
     */
    private class onCallClickListener implements View.OnClickListener {
        private int position;
        private MemberServiceTrackType item;
        public onCallClickListener(int i) {
            this.position = i;
        }
        public void onClick(View v) {
            item = (MemberServiceTrackType) v.getTag();
            if (item != null) {
                long serviceid = item.id;
                // The service id is sent as a decimal string.
                Request newsquest = new Request("/api/memberservice/listProduct");
                newsquest.addParam("serviceId", serviceid + "");
                newsquest.execute(new ResponseListener<CustomCallDialogTypeResponse>() {
                    @Override
                    public void onResponseEntity(int code, CustomCallDialogTypeResponse resp) {
                        if (resp != null) {
                            ArrayList<CustomCallDialogType> produtList = resp.produtList;

                            // The dialog is shown with the tapped entry and its product list; the
                            // call below starts right after, in the same callback.
                            MyCustomCallDialog dialog = new MyCustomCallDialog(getActivity(), "推荐商品", produtList, item);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();

                            if(item!=null) {
                                String telno = item.telephone;
                                if (null != telno && telno.length() > 0) {
                                    // ACTION_CALL places the call directly instead of opening the
                                    // dialer with the number filled in. The click is logged with
                                    // the entry id and number only after the call activity has
                                    // been started.
                                    Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telno));
                                    getActivity().startActivity(intent1);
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
     * Looks the entry up in this screen's tracklist at click time, using the index captured when the
     * row was built.
     */
    private class onListClickListener implements View.OnClickListener {
        private MemberServiceTrackType item;

        public onListClickListener(int i) {
            this.position = i;
        }

        private int position;

        public void onClick(View v) {
            MemberServiceTrackType chid = tracklist.get(position);
            // Only a positive JyApplication.serviceid can match, so a value of 0 or less always
            // takes the second branch. In both branches, an entry whose member has a
            // storeServiceType of 1 or more opens the store by myStoreid.
            if (JyApplication.serviceid > 0 && JyApplication.serviceid == chid.id) {
                if(chid.member != null && chid.member.storeServiceType >= 1){
                    //店铺
                    StoreActivity.lanuchActivity(getActivity(), chid.member.myStoreid);
                } else {
                    // For the matching entry, the detail screen starts without extras and without
                    // a request code.
                    Intent intent = new Intent(getActivity(), MyOfferService_Detail_Activity_.class);
                    startActivity(intent);
                }

            } else {
                if(chid.member != null && chid.member.storeServiceType >= 1){
                    //店铺
                    StoreActivity.lanuchActivity(getActivity(), chid.member.myStoreid);
                } else {
                    // Other entries pass the whole entry as chid and its name as title, and start
                    // with request code 2.
                    Intent intent = new Intent(getActivity(), Service_Detail_Activity_.class);
                    intent.putExtra("chid", chid);
                    intent.putExtra("title", chid.name);
                    startActivityForResult(intent, 2);
                }
            }


}
    }
    /**
     * Opens the subcategory list screen for one grid cell. The id and name become strings by
     * prefixing an empty string, so a null name arrives as the text null.
     */
    private class onClickListener implements View.OnClickListener {

        private int position;
        private ArrayList<MemberServiceType> data;
        public onClickListener( int position, ArrayList<MemberServiceType> dat ) {
            this.data = dat;
            this.position = position;
        }

        @Override
        public void onClick( View arg0 ) {
            Intent intent = new Intent();

            intent.putExtra( "id", "" + data.get(position).id);
            intent.putExtra( "title", "" + data.get(position).name);
            intent.setClass( Server2Floor_Activity.this, Server2FloorList_Activity_.class );
            Server2Floor_Activity.this.startActivity( intent);
        }
    }
}
