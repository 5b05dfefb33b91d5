/*
 * Lists the services a member follows, optionally filtered by a search keyword, and lets the user
 * open a service or call it. setKeyword stores the keyword and can start a refresh; loadData sends
 * the page, the location when known and the keyword to the api path, then merges the response into
 * the saved items list and redraws. A row tap opens the service detail screen for that item. A tap
 * on a row's call icon runs a second request for the service's products, shows them in a dialog
 * and then dials the service's phone number.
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
import com.calbelio.app.ClickLog;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseRefreshFragment;
import com.calbelio.app.model.CustomCallDialogType;
import com.calbelio.app.model.CustomCallDialogTypeResponse;
import com.calbelio.app.model.ListModel;
import com.calbelio.app.model.MemberServiceFollowResponse;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.model.MyCustomCallDialog;
import com.calbelio.app.mymodel.Distance;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.ProductSearchActivity;
import com.calbelio.app.ui.view.Service_Detail_Activity_;
import com.calbelio.app.util.Image;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_refresh)
public class MemberServiceFollowFragment extends BaseRefreshFragment implements ProductSearchActivity.SearchKeywordListener {
    /**
     * Passed to Distance.GetDistance when each row's distance is computed.
     */
    @Pref
    MemberPrefs_ prefs;

    // 搜索关键词
    @FragmentArg
    String keyword;

    /**
     * Endpoint for the list, used as given when no argument overrides it.
     */
    @FragmentArg
    String api = "/api/member/memberservice/followlist";

    /**
     * Read by the adapter, the holders and the row click, and saved with the instance state.
     */
    @InstanceState
    ArrayList<MemberServiceTrackType> items = new ArrayList<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void setKeyword(String keyword, boolean refresh) {
        // The keyword is stored even without a refresh, so the next page load sends it.
        this.keyword = keyword;
        if (refresh) {
            // Re-enables pull-to-refresh before reloading, so the list can be refreshed again
            // after the search.
            refreshLayout.setEnabled(true);
            this.onRefresh();
        }
    }

    @AfterViews
    void setup() {
        onRefresh();
    }

    @Override
    protected void loadData(Long page, final boolean refresh) {
        // A refresh load is cacheable and paged loads are not; the keyword is sent with each page
        // so paging keeps the same search.
        SwipeRefreshRequest request = new SwipeRefreshRequest(api);
        if (refresh) {
            request.setCacheable(true);
        }

        request.addParam("page", page);

        // Coordinates are only sent when the latitude is above zero; for example, a latitude of 0
        // sends neither lat nor lng.
        if (JyApplication.lat > 0) {
            request.addParam("lat", JyApplication.lat);
            request.addParam("lng", JyApplication.lng);
        }

        request.addParam("keyword", keyword);

        request.execute(new ResponseListener<MemberServiceFollowResponse>() {
            @Override
            public void onResponseEntity(int code, MemberServiceFollowResponse response) {
                // Items are replaced only once the first page has arrived, so the old rows stay
                // visible while it loads.
                if (refresh) {
                    items.clear();
                }

                handleResponsePage(response.page);
                // A null page, null content or empty content adds no rows.
                if (response.page != null && response.page.content != null && !response.page.content.isEmpty()) {
                    items.addAll(response.page.content);
                }
                // Each response notifies the adapter over the same items list, installing a
                // ListAdapter only when none is set yet.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(new ListAdapter());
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
        public ItemViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R
                    .layout.server_list_item, parent, false));
        }

        @Override
        public void onViewClick(View view, int position, long id) {
            // A callback that arrives after the fragment has detached is ignored, because the
            // Intent needs an activity.
            if (getActivity() != null) {
                Log.d("position===", "" + position);
                Intent intent = null;
                intent = new Intent(getActivity(), Service_Detail_Activity_.class);
                // The row's item is used as a ListModel, passed whole as the chid extra with its
                // name as the title; request code 2 marks the result.
                ListModel chid = items.get(position);
                intent.putExtra("chid", chid);
                intent.putExtra("title", chid.name);
                startActivityForResult(intent, 2);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }
    }

    class ItemViewHolder extends RecyclerViewHolder {
        @Bind(R.id.server_list_item_img)
        CircleImageView server_list_item_img;
        @Bind(R.id.server_list_item_title)
        TextView name;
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

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            MemberServiceTrackType item = items.get(position);
            try {
                if (item != null) {
                    // The icon string is turned into a URI by Image.toUri before Glide loads it.
                    Glide.with(server_list_item_img.getContext()).load(Image.toUri(item.icon)).into(server_list_item_img);
                    name.setText(item.name);
                    address.setText(item.address);
                    // Distance is computed from the item's coordinates together with prefs.
                    distance.setText(Distance.GetDistance(item.lat, item.lng, prefs));
                    // The audit flag picks one of two labels and a matching color: primary_color1
                    // when audited, graytext when not.
                    if (item.isAudit) {
                        isaudit.setText("[\u5df2\u8ba4\u8bc1]");
                        isaudit.setTextColor(getResources().getColor(R.color.primary_color1));

                    } else {
                        isaudit.setText("[\u672a\u8ba4\u8bc1]");
                        isaudit.setTextColor(getResources().getColor(R.color.graytext));

                    }
                    // Shows followCount inside the visit text.
                    hits.setText("已有" + item.followCount + "人访问");

                    // The tag carries the bound item, and onClick reads it from the view, so a
                    // recycled row always calls the service it currently shows; each bind also
                    // installs a new listener.
                    server_list_call.setTag(item);
                    server_list_call.setOnClickListener(new onClickListener(position));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Handles taps on the call icon by reading the service from the view's tag, then running
         * the product request, the dialog and the phone call in sequence.
         */
        private class onClickListener implements View.OnClickListener {
            private int position;
            private MemberServiceTrackType item;

            public onClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View arg0) {
                // Taken from the tag when tapped, not when bound; the response callback uses this
                // field.
                item = (MemberServiceTrackType) arg0.getTag();
                if (item != null) {
                    long service_id = item.id;
                    // The service id is sent as a string parameter.
                    Request newsquest = new Request("/api/memberservice/listProduct");
                    newsquest.addParam("serviceId", service_id + "");
                    newsquest.execute(new ResponseListener<CustomCallDialogTypeResponse>() {
                        @Override
                        public void onResponseEntity(int code, CustomCallDialogTypeResponse response) {
                            // No dialog and no call happen when the response is null or the
                            // fragment has detached.
                            if (response != null && getActivity() != null) {
                                ArrayList<CustomCallDialogType> produtList = response.produtList;
                                // The dialog shows the product list together with the service
                                // item.
                                MyCustomCallDialog dialog = new MyCustomCallDialog(getActivity(), "推荐商品", produtList, item);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();

                                if (item != null) {
                                    String telno = item.telephone;
                                    // A null or empty phone number skips the call and its log
                                    // entry.
                                    if (telno != null && telno.length() > 0) {
                                        // The call starts right after the dialog is shown;
                                        // ACTION_CALL dials without a confirmation screen, and the
                                        // call is logged with the service id and number.
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telno));
                                        getActivity().startActivity(intent);
                                        ClickLog.e("service_call", new String[]{"id", "telno"}, new String[]{String.valueOf(item.id), telno});
                                    }
                                }
                            }


                        }
                    });


                }


            }
        }
    }
}
