/*
 * Lets the user pick up to five service types from a two-level list loaded from the server for a
 * store. setup fetches the types and flattens them into items: one label row per top-level type,
 * followed by one grid row holding its children. ListAdapter turns these rows into LabelViewHolder
 * and GridViewHolder views. Clicks on grid cells edit the static positions list, and the confirm
 * menu copies positions into staticpositions. The next setup starts from staticpositions, so a
 * confirmed choice carries over between openings, while back discards the edits.
 */
package com.calbelio.app.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.calbelio.app.model.ServiceTypeGrid;
import com.calbelio.app.model.ServiceTypeLabel;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_servicetype)
public class MyOfferServiceTypeActivity extends BaseToolbarActivity{
    @ViewById
    TextView msg;
    @ViewById
    RecyclerView recyclerView;
    @Extra
    String store;
    @Extra
    ArrayList<MemberServiceType> myservicetype;
    /**
     * Flat display list of label and grid rows, in server order; it is rebuilt on each response
     * and read by position in every adapter method.
     */
    @InstanceState
    ArrayList<ListModel> items = new ArrayList<>();
    private ArrayList<MemberServiceType> servicetype;
    private int oldposition, newposition;
    /**
     * Last confirmed selection. Because it is static it outlives this activity, and the next setup
     * starts positions from a copy of it.
     */
    public static ArrayList<MemberServiceType> staticpositions;
    ListAdapter listAdapter;
    /**
     * Working selection that clicks edit. It is static so the static GridViewHolder can read it
     * when it draws the ticks.
     */
    public static ArrayList<MemberServiceType> positions;
    /**
     * Set by onViewClick when the clicked type was already selected and has been removed, which
     * skips the add checks.
     */
    private boolean match;

    @AfterViews
    void setup() {
        setTitleName("类别");
        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));

        toolbar.inflateMenu(R.menu.offerservicemenu_main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.d("item===","" + item.getItemId());
                if(item.getItemId() == R.id.action_offertype){
                    // ArrayList.clone copies the list but not its elements, so later adds and
                    // removes on positions leave the confirmed list unchanged.
                    staticpositions = (ArrayList<MemberServiceType>) positions.clone();
                    finish();
                }
                return true;
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        newposition = -1;

        // 恢复上次保存的选择，否则从传入的类别开始
        if(staticpositions != null) {
            positions = (ArrayList<MemberServiceType>) staticpositions.clone();
        }else{
            positions = new ArrayList<MemberServiceType>();
            addmyservicetype();
        }

        if(store.length() == 0)
            store = "1";

        Request headrequest = new Request("/api/memberservicetype/list");
        headrequest.addParam("store", store);
        headrequest.setShowProgressDialog(getActivity(), "正在读取数据，请稍候...");
        headrequest.execute(new ResponseListener<MemberServiceTypeResponse>() {
            @Override
            public void onResponseEntity(int errCode, MemberServiceTypeResponse entity) {
                if(entity != null) {

                    // Rebuild example: parent A with four children and parent B with none gives
                    // items = [label A, grid A (4 types, parentid A), label B]. A parent with no
                    // children gets only its label.
                    items.clear();
                    MyOfferServiceTypeActivity.this.servicetype = entity.memberservicetype;

                    for (int i = 0; i < servicetype.size(); i++) {
                        ServiceTypeLabel label = new ServiceTypeLabel();
                        label.name = servicetype.get(i).name;
                        label.id = servicetype.get(i).id;

                        items.add(label);

                        if (servicetype.get(i).children.size() > 0) {
                            ServiceTypeGrid childlist = new ServiceTypeGrid();
                            childlist.typelist = servicetype.get(i).children;
                            childlist.parentid = servicetype.get(i).id;

                            items.add(childlist);
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                }


            }
        });

        listAdapter = new ListAdapter();
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back empties positions but keeps staticpositions, so unconfirmed clicks are lost and the
        // next setup restores the last confirmed set.
        positions = new ArrayList<>();
        super.onBackPressed();
    }

    /**
     * An empty message clears and hides msg; any other message is shown. Every click outcome calls
     * this, so an old warning is cleared or replaced each time.
     */
    public void showMsg(String message){
        if(message.length() > 0) {
            msg.setText(message);
            msg.setVisibility(View.VISIBLE);
        }else{
            msg.setText("");
            msg.setVisibility(View.GONE);
        }
    }

    /**
     * Seeds the working selection from the types passed in as an extra. This runs only when
     * nothing has been confirmed before.
     */
    private void addmyservicetype() {
        Log.d("servicetypesize ====", "" + myservicetype.size());
        for (int i = 0; i < myservicetype.size(); i++) {
            positions.add(myservicetype.get(i));
        }
    }

    /**
     * Adapter over items. It chooses a holder by each row's viewType, and onViewClick applies the
     * selection rules to positions.
     */
    class ListAdapter extends RecyclerAdapter<ViewHolder> {

        /**
         * Tick image of the cell clicked most recently; onViewClick shows or hides it to match the
         * result of the click.
         */
        private ImageView select;

        @Override
        public ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            // viewType 18 builds a LabelViewHolder and 19 builds a GridViewHolder. Any other value
            // gets an empty placeholder view whose bind does nothing.
            return
                    viewType == 18 ? new LabelViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_servicetype_label, parent, false))
                            : viewType == 19 ? new GridViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_servicetype_grid, parent, false))
                            : new ViewHolder(new View(parent.getContext())) {
                        @Override
                        public void bind(ListModel item, int position) {

                        }
                    };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The holder is typed raw here, so the row goes to bind unchecked; its viewType must
            // match the holder chosen in onCreateRecyclerViewHolder.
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

            if(getActivity() != null ) {
                Log.d("position===", "" + position);
                MemberServiceType item = (MemberServiceType)view.getTag();
                select = (ImageView) view.findViewById(R.id.type_sel);

                match = false;
                // Types with id 0 are ignored, and the selection stays as it was.
                if(item.id != 0){
                if(!positions.isEmpty()){


                // Clicking an already selected type toggles it off, and the scan stops at the
                // first match.
                for(int j=0;j<positions.size();j++) {
                    if(positions.get(j).id == item.id){
                        showMsg("");
                        select.setVisibility(View.GONE);
                        positions.remove(j);
                        match = true;
                        break;
                    }
                }

                // 已有选择时，只能选择同一上级类别下的服务类别
                if(!match) {
                    boolean isenabled = true;
                    for (int j = 0; j < positions.size(); j++) {
                        // Example: two selections with parentid 7. Clicking a type with parentid 9
                        // blocks it with the cross-category message, while parentid 7 passes. A
                        // type whose parentid is 0 or less skips this check.
                        if ((item.parentid > 0) && (positions.get(j).parentid.longValue() != item.parentid.longValue())) {
                            isenabled = false;
                            break;
                        }
                    }

                    if(isenabled){
                        // Five is the cap, so a sixth valid pick shows the limit message and is
                        // not added.
                        if(positions.size() >= 5){
                            showMsg("最多可选5个类别");
                        }else {
                            showMsg("");
                            select.setVisibility(View.VISIBLE);

                            positions.add(item);
                        }

                    }else {
                        showMsg("不能跨类别选择");
                    }
                }
                }else {
                    // With nothing selected yet, the first valid click is added without the parent
                    // or limit checks.
                    select.setVisibility(View.VISIBLE);
                    positions.add(item);
                    showMsg("");
                }



                    // The list can only be empty here after the last selection was toggled off, so
                    // the user is asked to keep at least one.
                    if(positions.size() == 0){
                        showMsg("至少要选1个类别");
                    }
                }

            }
        }
    }


    /**
     * Base holder for both row kinds; onBindViewHolder passes each row of items and its position
     * to bind.
     */
    public abstract static class ViewHolder<T extends ListModel> extends RecyclerViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T item, int position);

    }

    /**
     * Draws a parent's children as a three-column grid of tappable cells.
     */
    public static class GridViewHolder extends ViewHolder<ServiceTypeGrid> {

        @Bind(R.id.grid_layout)
        GridLayout grid_layout;


        public GridViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        @Override
        public void bind(ServiceTypeGrid item, int position) {
            List<MemberServiceType> typelist = item.typelist;
            // Old cells are removed first, because a recycled holder gets bound to a different
            // parent's children.
            grid_layout.removeAllViews();
            grid_layout.setColumnCount(3);
            Context context = grid_layout.getContext();
            if (typelist != null) {
                for (int i = 0; i < typelist.size(); i++) {
                    LinearLayout childView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.server_grid_list_item2, grid_layout, false);
                    TextView grid_list_title = (TextView) childView.findViewById(R.id.grid_list_title);
                    grid_list_title.setText(typelist.get(i).name);
                    ImageView select = (ImageView) childView.findViewById(R.id.type_sel);

                    LinearLayout lineTop = (LinearLayout) childView.findViewById(R.id.grid_item_line_top);
                    LinearLayout lineRight = (LinearLayout) childView.findViewById(R.id.grid_item_line_right);
                    // Only the first row keeps its top divider, and the third column drops its
                    // right divider. For example, i=4 sits in row 1, column 1: its top line is
                    // hidden and its right line is kept.
                    if(i >= 3){
                        lineTop.setVisibility(View.GONE);
                    }
                    if(i%3 == 2){
                        lineRight.setVisibility(View.GONE);
                    }



                    // The tick shows when any selected id matches this child. If positions is
                    // empty, the tick keeps whatever visibility the layout gives it.
                    if(positions.size()>0) {
                        for (int j = 0; j < positions.size(); j++) {
                            if (positions.get(j).id == typelist.get(i).id) {
                                select.setVisibility(View.VISIBLE);
                                break;
                            } else {
                                select.setVisibility(View.GONE);
                            }
                        }
                    }

                    GridLayout.Spec rowSpec = GridLayout.spec(i / 3);
                    // The column weight of 1 spreads the three columns evenly across the grid's
                    // width.
                    GridLayout.Spec columnSpec = GridLayout.spec(i % 3, 1f);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
                    grid_layout.addView(childView, layoutParams);

                    // The tag carries the type that onViewClick reads back, and the holder acts as
                    // the cell's click listener.
                    childView.setTag(typelist.get(i));
                    childView.setOnClickListener(this);
                }
            }
        }

    }

    public static class LabelViewHolder extends ViewHolder<ServiceTypeLabel> {

        @Bind(R.id.label)
        TextView label;

        public LabelViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(ServiceTypeLabel item, int position) {
            label.setText(item.name);
        }
    }

    /**
     * Inner, not static, so it can reach getResources and items. Its fields are filled by its
     * ViewBinder.
     */
    public class ServerTrackViewHolder extends ViewHolder<ServerTrack>{
        @Bind(R.id.offerservice_item_title)
        TextView name;
        @Bind(R.id.offerservice_item_select)
        ImageView select;

        @Bind(R.id.offerservice_item_lay)
        RelativeLayout lay;
        public ServerTrackViewHolder(View convertView){
            super(convertView);
            ButterKnife.bind(this, convertView);
            convertView.setOnClickListener(this);
        }
        @Override
        public void bind(ServerTrack item, int position) {
            name.setText(item.name);
            // Rows with id 0 get the gray-blue background; all other rows are white.
            if(item.id == 0){
                lay.setBackgroundColor(getResources().getColor(R.color.app_right_graybluebackcolor));
            }else{
                lay.setBackgroundColor(getResources().getColor(R.color.white));
            }
            if(positions.size() > 0) {

                for (int j = 0; j < positions.size(); j++) {
                    select = (ImageView) lay.findViewById(R.id.offerservice_item_select);
                    // The selection is matched against items.get(position).id, not against the
                    // item passed to bind.
                    if (positions.get(j).id == items.get(position).id) {
                        select.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        select.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
