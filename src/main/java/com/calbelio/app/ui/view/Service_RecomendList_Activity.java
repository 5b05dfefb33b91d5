/*
 * Shows the comments posted for one service, identified by the serviceId extra, under a header
 * with the service icon and "name--company". setupViews runs after view injection. It wires the
 * toolbar action that opens Service_Recomend_Activity_ with the same four extras, then calls
 * loadData. loadData asks the server for the comment list, refills the shared items list and
 * attaches a fresh ListAdapter. onRestart repeats the load, so a comment posted on the next screen
 * appears on return. ServerTrackViewHolder draws each row: title, formatted creation time and
 * three rows of star images, one per score.
 */
package com.calbelio.app.ui.view;

import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.ListModel;
import com.calbelio.app.model.SRecomendListType;
import com.calbelio.app.model.SRecomendListTypeResponse;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.Image;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

//服务点评展示界面
@EActivity(R.layout.activity_service_recomendlist)
public class Service_RecomendList_Activity extends BaseToolbarActivity {
    @ViewById
    CircleImageView service_icon;
    @ViewById
    TextView service_name;
    /**
     * The four extras come from the launching Intent. serviceId is the key sent to the server and
     * is also compared with the user's own service id.
     */
    @Extra
    String serviceId;
    @Extra
    String name;
    @Extra
    String company;
    @Extra
    String icon;
    @ViewById
    RecyclerView server_recomend_recycler_view;
    @Pref
    MemberPrefs_ prefs;
    @InstanceState
    ArrayList<SRecomendListType> items = new ArrayList<>();

    /**
     * Replaced by a new adapter on every load that returns at least one comment.
     */
    private ListAdapter dataAdapter;

    @AfterViews
    void setupViews() {
        setTitleName(getResources().getString(R.string.recomend_titlestr));
        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        toolbar.inflateMenu(R.menu.menu_servicerecomend_appear);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // When the user is not logged in the click is ignored, but it still counts as
                // handled.
                if (AppUtils.isLogin(getActivity())) {
                    if (item.getItemId() == R.id.action_servicerecomend_appear) {
                        //判断是否是自己
                        if (JyApplication.serviceid>0 && serviceId.equals(""+JyApplication.serviceid)) {
                            Toast.makeText(getActivity(), "不能对自己评论。", Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(getActivity(), Service_Recomend_Activity_.class);
                            intent.putExtra("serviceId", "" + serviceId);
                            intent.putExtra("name", name);
                            intent.putExtra("company", company);
                            intent.putExtra("icon", icon);
                            startActivity(intent);
                        }
                    }
                }
                return true;
            }
        });
        // Header text joins the two extras, e.g. name "A" and company "B" show "A--B".
        service_name.setText(name+"--"+company);
        Glide.with(Service_RecomendList_Activity.this.getActivity()).load(Image.toUri(icon)).into(service_icon);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        server_recomend_recycler_view.setLayoutManager(layoutManager);
        server_recomend_recycler_view.setHasFixedSize(false);
        server_recomend_recycler_view.getContext();
        // Loading starts only after the RecyclerView has its layout manager.
        loadData();
    }

    private void loadData(){
        final Request trackrequest = new Request("/api/memberservice/commentlist");
        trackrequest.setShowProgressDialog(getActivity(), "正在读取数据，请稍候...");
        trackrequest.addParam("serviceId", serviceId);
        trackrequest.setCacheable(false);
        // The listener receives the parsed response. Only a non-null response changes the list; a
        // null one leaves the current rows as they are.
        trackrequest.execute(new ResponseListener<SRecomendListTypeResponse>() {
            @Override
            public void onResponseEntity(int code, SRecomendListTypeResponse response) {
                SRecomendListTypeResponse servertrackresponse = response;
                if (servertrackresponse != null) {
                    // Clearing first means a reload from onRestart replaces the rows rather than
                    // appending duplicates.
                    items.clear();
                    if (servertrackresponse.commentList.size() > 0) {
                        items.addAll(servertrackresponse.commentList);
                        // Each non-empty result gets a new adapter bound to the refilled items
                        // list.
                        dataAdapter = new ListAdapter();
                        server_recomend_recycler_view.setAdapter(dataAdapter);
                    } else {
                        // With no comments, items is now empty. Notifying an existing adapter
                        // removes the old rows; on the first load there is no adapter yet, so only
                        // the toast appears.
                        if (dataAdapter != null) {
                            dataAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(getActivity(), "没有任何评论", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Runs when this activity comes back after being stopped, for example after finishing the
     * comment screen, so the list is fetched again.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        loadData();
    }

    /**
     * Common base for row holders. onBindViewHolder calls bind with the item and its position, and
     * each subclass decides how to draw it.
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

            // Only viewType 10 gets the real comment row. Any other type gets an empty plain View
            // whose bind does nothing, so such items show no content.
            return  viewType == 10?new ServerTrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.server_recomendlist_item, parent, false)):
                    new ViewHolder(new View(parent.getContext())) {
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
            // The row type comes from each item's own viewType field, so the server data chooses
            // which holder is created.
            return items.get(position).viewType;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * A row click only writes the position and the item's title to the log.
         */
        @Override
        public void onViewClick(View view, int position, long id) {
            Log.d("position===", position + items.get(position).title);
        }

    }

    public  class ServerTrackViewHolder extends ViewHolder<SRecomendListType> {
        @Bind(R.id.service_recommendlist_item_title)
        TextView title;
        @Bind(R.id.service_recommendlist_item_createdate)
        TextView createdate;
        @Bind(R.id.service_recommendlist_item_scorelay)
        LinearLayout scorelay;
        @Bind(R.id.service_recommendlist_item_scorelay2)
        LinearLayout scorelay2;
        @Bind(R.id.service_recommendlist_item_scorelay3)
        LinearLayout scorelay3;

        public ServerTrackViewHolder(View itemView) {
            super(itemView);
            // Uses the generated ViewBinder to fill the @Bind fields from this row's views.
            ButterKnife.bind(this, itemView);

            // The holder itself is registered as the click listener for the whole row.
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(SRecomendListType item, int position) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            title.setText(item.title);
            // createDate is read as epoch milliseconds. For example, "1000" becomes one second
            // after the epoch and is shown in the device's time zone with the pattern above.
            Long createdatelong = Long.valueOf(item.createDate);
            createdate.setText("发表于：" + dateFormat.format(new Date(createdatelong)));
            // Holders are recycled across items, so the star rows are emptied first. Without this,
            // stars from the previously bound item would pile up.
            scorelay.removeAllViews();
            scorelay2.removeAllViews();
            scorelay3.removeAllViews();
            // The score string is parsed as an integer and that many star2 images are added. For
            // example, "3" adds three images; "0" or a negative value adds none.
            if(Integer.valueOf(item.score)>0){
                for(int i=0;i<Integer.valueOf(item.score);i++){
                    ImageView scoreimage=new ImageView(Service_RecomendList_Activity.this);
                    ViewGroup.LayoutParams param=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    scoreimage.setLayoutParams(param);
                    scoreimage.setImageResource(R.mipmap.star2);
                    scorelay.addView(scoreimage);
                }
            }
            // Second score, same rule, drawn into scorelay2.
            if(Integer.valueOf(item.score2)>0){
                for(int i=0;i<Integer.valueOf(item.score2);i++){
                    ImageView scoreimage=new ImageView(Service_RecomendList_Activity.this);
                    ViewGroup.LayoutParams param=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    scoreimage.setLayoutParams(param);
                    scoreimage.setImageResource(R.mipmap.star2);
                    scorelay2.addView(scoreimage);
                }
            }
            // Third score, same rule, drawn into scorelay3.
            if(Integer.valueOf(item.score3)>0){
                for(int i=0;i<Integer.valueOf(item.score3);i++){
                    ImageView scoreimage=new ImageView(Service_RecomendList_Activity.this);
                    ViewGroup.LayoutParams param=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    scoreimage.setLayoutParams(param);
                    scoreimage.setImageResource(R.mipmap.star2);
                    scorelay3.addView(scoreimage);
                }
            }
        }

    }

}
