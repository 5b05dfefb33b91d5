/*
 * Loads a store's service types from the server, flattens each top-level type and then its
 * children into one list, and lets the user tick up to five child entries. The request callback
 * fills items and refreshes the adapter. Row binding reads items and positions to pick the
 * background and show the check mark. Row clicks toggle entries in positions and show limit
 * messages through showMsg. The toolbar's confirm action then publishes positions in a static
 * field and closes the screen.
 */
package com.calbelio.app.ui.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.ListModel;
import com.calbelio.app.model.MemberServiceType;
import com.calbelio.app.model.MemberServiceTypeResponse;
import com.calbelio.app.model.ServerTrack;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;

import java.util.ArrayList;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(value = R.layout.activity_servicetype
)
public class OfferServiceTypeActivity extends BaseToolbarActivity{


    @ViewById
    RecyclerView recyclerView;
    @InstanceState
    ArrayList<ListModel> items = new ArrayList<>();

    ListAdapter listAdapter;
    @Extra
    String store;
    @ViewById
    TextView msg;
    private ArrayList<MemberServiceType> servicetype;

    private int newposition;
    public static  ArrayList<ListModel> staticpositions;
    private ArrayList<ListModel> positions;
    private int oldposition;

    @AfterViews
    void setup() {

        setTitleName("类别");
        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        toolbar.inflateMenu(R.menu.offerservicemenu_main);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.d("item===",""+item.getItemId());
                if (item.getItemId() == R.id.action_offertype) {
                    // This assigns the same list object, not a snapshot, so code reading
                    // staticpositions sees exactly what was selected here.
                    staticpositions = positions;
                    finish();
                }
                // Returns true for every menu item, so each click counts as handled even when it
                // is not the confirm action.
                return true;
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        newposition = -1;

      // An empty store extra falls back to store "1" before it is sent as the request parameter.
      if(store.length()==0){
        store="1";
      }
        // The selection starts empty on every setup, so nothing is preselected when the screen
        // opens.
        positions = new ArrayList<ListModel>();
        final Request headrequest = new Request("/api/memberservicetype/list");
        headrequest.addParam("store",store);
        headrequest.setShowProgressDialog(this.getActivity(), "正在读取数据，请稍候...");
        headrequest.execute(new ResponseListener<MemberServiceTypeResponse>(){
            @Override
            public void onResponseEntity(int code, MemberServiceTypeResponse response) {
                // A null response leaves the current list unchanged.
                if (response != null) {
                    servicetype=response.memberservicetype;
                    // Clearing first keeps a repeated response from duplicating rows.
                    items.clear();
                    // Headers are added without an id, and children carry their server id. Type A
                    // with children x and y, followed by type B with none, gives rows A, x, y, B.
                    for (int i=0;i<servicetype.size();i++){
                        ServerTrack trackitem=new ServerTrack();
                        trackitem.name=servicetype.get(i).name;
                        items.add(trackitem);
                        if(servicetype.get(i).children.size()>0){
                            for (int childi=0;childi<servicetype.get(i).children.size();childi++){
                                ServerTrack trackchilditem=new ServerTrack();
                                trackchilditem.name=servicetype.get(i).children.get(childi).name;
                                trackchilditem.id=servicetype.get(i).children.get(childi).id;
                                items.add(trackchilditem);
                            }
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
        // The adapter is assigned after the request is started, and the callback's
        // notifyDataSetChanged relies on listAdapter being set by the time the response arrives.
        listAdapter = new ListAdapter();
        recyclerView.setAdapter(listAdapter);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    private boolean match;

    /**
     * Base holder for every row, which receives both the model and its adapter position so that
     * subclasses can look the entry up in items.
     */
    public abstract static class ViewHolder<T extends ListModel> extends RecyclerViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T item, int position);

    }

    class ListAdapter extends RecyclerAdapter<ViewHolder> {

        /**
         * 当前数据的条目
         */
        @Override
        public int getItemCount() {
            // A null items list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int type) {
            // Every view type inflates the same row layout and ServerTrackViewHolder.
            return new ServerTrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.offerservice_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(items.get(position), position);
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from the model's viewType field, although onCreateRecyclerViewHolder
            // ignores it.
            return items.get(position).viewType;
        }

        private ImageView select;
        @Override
        public void onViewClick(View v, int itemPosition, long id) {
            if (getActivity() != null) {
                Log.d("position===",""+itemPosition);

                // The check mark is looked up inside the tapped row view v, so only that row
                // changes immediately.
                select = (ImageView)v.findViewById(R.id.offerservice_item_select);

                // match is reset on each click and records whether the tapped id was already in
                // the selection.
                match = false;
                // Rows with id 0 are the headers and cannot be selected.
                if(items.get(itemPosition).id==0){
                    return;
                }
                if(!positions.isEmpty()) {
                    for (int i = 0; i < positions.size(); i++) {
                        if (positions.get(i).id == items.get(itemPosition).id) {
                            select.setVisibility(View.GONE);
                            positions.remove(i);
                            match = true;
                            break;
                        }
                    }
                    if(!match) {
                        if (positions.size() >= 5) {
                            showMsg("最多可选5个类别");
                        } else {
                            // Adding an entry clears any earlier message, such as the five-entry
                            // limit.
                            showMsg("");
                            select.setVisibility(View.VISIBLE);
                            positions.add(items.get(itemPosition));
                        }
                    }
                }else{
                    select.setVisibility(View.VISIBLE);
                    positions.add(items.get(itemPosition));
                    showMsg("");
                }

                // Removing the last selected entry shows the prompt that at least one must be
                // chosen.
                if(positions.size()==0){
                    showMsg("至少要选1个类别");

                }

            }
        }
    }
    /**
     * 显示提示，为空时隐藏
     */
    public void showMsg(String str) {

        if (str.length() > 0) {
            msg.setText(str);
            msg.setVisibility(View.VISIBLE);
        } else {
            msg.setText("");
            msg.setVisibility(View.GONE);
        }
    }

    /**
     * Inner, not static, so binding can read the activity's items and positions lists directly.
     */
    public class ServerTrackViewHolder extends OfferServiceTypeActivity.ViewHolder<ServerTrack> {
        @Bind(R.id.offerservice_item_title)
        TextView name;
        @Bind(R.id.offerservice_item_select)
        ImageView select;
        @Bind(R.id.offerservice_item_lay)
        RelativeLayout lay;

        public ServerTrackViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Registers the holder itself as the row's click listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(ServerTrack item, int position) {
            name.setText(item.name);

            // Headers get the gray-blue background and children get white.
            if(item.id==0){
                lay.setBackgroundColor(getResources().getColor(R.color.app_right_graybluebackcolor));
            }else{
                lay.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // The check-mark visibility is recomputed on bind because rows are reused. The loop
            // stops at the first selected id that matches this row and hides the mark otherwise.
            if(positions.size()>0){
                for (int i=0;i<positions.size();i++){
                    select=(ImageView)lay.findViewById(R.id.offerservice_item_select);
                    if(positions.get(i).id==items.get(position).id){
                        select.setVisibility(View.VISIBLE);
                        break;
                    }else{
                        select.setVisibility(View.GONE);
                    }
                }

            }
        }
    }
}
