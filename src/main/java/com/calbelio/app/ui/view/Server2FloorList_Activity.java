/*
 * Shows a list of nearby member services, fetched from the server with the app's current
 * coordinates. A "farther" section follows the nearby one, introduced by a Label header row. The
 * outer items list feeds the adapter with both kinds of rows, and each row's viewType picks its
 * holder. The parallel data list holds only the services and is passed to the map screen. Tapping
 * a service opens a store or a detail screen, and a detail result of code 2 reloads the list. The
 * call icon fetches recommended products, shows them in a dialog and then dials the service.
 */
package com.calbelio.app.ui.view;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.CustomCallDialogType;
import com.calbelio.app.model.CustomCallDialogTypeResponse;
import com.calbelio.app.model.Label;
import com.calbelio.app.model.ListModel;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.model.MemberServiceTrackTypeResponse;
import com.calbelio.app.model.MyCustomCallDialog;
import com.calbelio.app.mymodel.Distance;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.StoreActivity;
import com.calbelio.app.util.Image;

import java.util.ArrayList;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_server2floorlist)
public class Server2FloorList_Activity extends BaseToolbarActivity {
	
	@ViewById(R.id.server_2floorlist_recycler_view)
	RecyclerView recyclerView;
	@ViewById
	ProgressBar progressBar;
	@ViewById
	View empty;
	@InstanceState
	ArrayList<ListModel> items = new ArrayList<>();
	
	@Pref
	MemberPrefs_ prefs;
	
	/**
	 * Created only in loadData; reloadData just notifies it, so it expects loadData to have run
	 * first.
	 */
	ListAdapter dataAdapter;
	
	@Extra
	String title;
	
	/**
	 * Sent as the "id" request parameter and passed to the map screen under the "serviceType" key.
	 */
	@Extra
	String id;
	
	/**
	 * A value of 2 selects the ".../list2" endpoint and a fixed toolbar title instead of the title
	 * extra.
	 */
	@Extra
	int serviceType;
	
	private long member_id;
	
	@AfterViews
	void setupViews() {
		// For serviceType 2 the title extra is ignored.
		if(serviceType == 2)
			toolbar.setTitle("批发市场");
		else
			toolbar.setTitle(title);
		toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
		toolbar.inflateMenu(R.menu.menu_main);
    	// Returns true for every item, so each toolbar menu click is consumed even though only
    	// action_map acts.
    	toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Log.d("item===",""+item.getItemId());
				if (item.getItemId() == R.id.action_map) {
					
					// The map screen gets type "2", the title, this screen's id under
					// "serviceType", and the data list, which has services from both sections but
					// no header rows.
					Intent intent = new Intent();
					intent.setClass(Server2FloorList_Activity.this, GaoDemap_Activity_.class);
					intent.putExtra("type", "2");
					intent.putExtra("title",title);
					intent.putExtra("serviceType", id);
					intent.putExtra("sItems", data);
					startActivity(intent);
				}					
				return true;
			}
		});
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The row count changes with every load, so the size is not fixed.
        recyclerView.setHasFixedSize(false);
        recyclerView.getContext();
        // Runs last, so the adapter it sets lands on a recycler that already has its layout
        // manager.
        loadData();
	}
	
	/**
	 * Request code 2 matches the startActivityForResult call in onViewClick; only result code 2
	 * triggers a reload.
	 */
	@OnActivityResult(2)
	void onResult(int resultCode){
		if(resultCode == 2){
			reloadData();
		}
	}
	
	/**
	 * Services only, in display order across both sections; items holds the same services plus
	 * headers.
	 */
	private ArrayList<MemberServiceTrackType> data = new ArrayList<MemberServiceTrackType>();
	
	public void loadData(){
		// For example, serviceType 2 gives "/api/memberservice/list2" and any other value gives
		// "/api/memberservice/list".
		Request trackrequest = new Request("/api/memberservice/list" + (serviceType == 2 ? "2" : "")){
			@Override
			protected void onStart() {
				super.onStart();
				progressBar.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
			}
			@Override
			protected void onStop() {
				super.onStop();
				progressBar.setVisibility(View.GONE);
				if (empty != null) {
					if (recyclerView != null
							&& recyclerView.getAdapter() != null
							&& recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() == 0) {
						empty.setVisibility(View.VISIBLE);
					} else {
						empty.setVisibility(View.GONE);
					}
				}
			}
		};

		trackrequest.addParam("id", id);
		trackrequest.addParam("lat", JyApplication.lat);
		trackrequest.addParam("lng", JyApplication.lng);
		// The first load skips the cache and shows a blocking progress dialog, whereas reloadData
		// allows caching and shows none.
		trackrequest.setCacheable(false);
		trackrequest.setShowProgressDialog(getActivity(), "正在读取数据，请稍候...");
		trackrequest.execute(new ResponseListener<MemberServiceTrackTypeResponse>() {
			@Override
			public void onResponseEntity(int code, MemberServiceTrackTypeResponse response) {
				// A null response leaves both lists and the adapter unchanged. For example, 3
				// nearby and 2 farther services give 6 rows (3 services, header, 2 services) and 5
				// data entries. No nearby and 2 farther give 4 rows (the "none nearby" header, the
				// "farther" header, 2 services).
				if (response != null ) {
					items.clear();
					data.clear();
					if(response.memberservice != null && response.memberservice.size()>0){
						items.addAll(response.memberservice);		
						data.addAll(response.memberservice);
					}else{
						// With no nearby services, this header row takes the place of the first
						// section, so items is never empty after a non-null response.
						Label label = new Label();
						label.id = 2131558589L;
				    	label.name = "很抱歉，您附近没有相关的服务";
				    	items.add(label);
					}
					if(response.memberservice1 != null && response.memberservice1.size()>0){
						Label label = new Label();
						label.id = 2131558589L;
				    	label.name = "稍远的服务";
				    	items.add(label);
				    	items.addAll(response.memberservice1);
				    	data.addAll(response.memberservice1);
					}
					
					// A new adapter is attached on each full load; it reads the outer items list,
					// so nothing is passed in.
					dataAdapter = new ListAdapter();
					recyclerView.setAdapter(dataAdapter);	
					dataAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Repeats loadData's request and list building, but reuses the existing adapter and shows no
	 * progress dialog.
	 */
	public void reloadData(){
		Request trackrequest = new Request("/api/memberservice/list" + (serviceType == 2 ? "2" : "")){
			@Override
			protected void onStart() {
				super.onStart();
				progressBar.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
			}
			@Override
			protected void onStop() {
				super.onStop();
				progressBar.setVisibility(View.GONE);
				if (empty != null) {
					if (recyclerView != null
							&& recyclerView.getAdapter() != null
							&& recyclerView.getAdapter().getItemCount() == 0) {
						empty.setVisibility(View.VISIBLE);
					} else {
						empty.setVisibility(View.GONE);
					}
				}
			}
		};
		trackrequest.addParam("id", id);
		trackrequest.addParam("lat", JyApplication.lat);
		trackrequest.addParam("lng", JyApplication.lng);
		trackrequest.setCacheable(true);
		trackrequest.execute(new ResponseListener<MemberServiceTrackTypeResponse>() {
			@Override
			public void onResponseEntity(final int code, final MemberServiceTrackTypeResponse response) {
				if (response != null ) {
					items.clear();
					data.clear();
					if(response.memberservice != null && response.memberservice.size()>0){
						items.addAll(response.memberservice);		
						data.addAll(response.memberservice);
					}else{
						Label label = new Label();
						label.id = 2131558589L;
				    	label.name = "很抱歉，您附近没有相关的服务";
				    	items.add(label);
					}
					if(response.memberservice1 != null && response.memberservice1.size()>0){
						Label label = new Label();
						label.id = 2131558589L;
				    	label.name = "稍远的服务";
				    	items.add(label);
				    	items.addAll(response.memberservice1);
				    	data.addAll(response.memberservice1);
					}
					
					// Only notifies the adapter attached by loadData.
					dataAdapter.notifyDataSetChanged();
				}
			}
		});
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The same menu is also inflated onto the toolbar in setupViews.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// action_settings is consumed without any action.
		if (item.getItemId() == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Row types come from each model's viewType field, so a model's viewType must match a case in
	 * onCreateRecyclerViewHolder.
	 */
	class ListAdapter extends RecyclerAdapter<ViewHolder>{

		@Override
		public ViewHolder onCreateRecyclerViewHolder(ViewGroup viewGroup, int viewType) {
			// Type 10 is a service row and type 2 a header. Any other type gets an empty
			// placeholder whose bind does nothing, so such rows render blank.
			if (viewType == 10) {
				return new ServerTrackViewHolder(LayoutInflater.from(viewGroup.getContext())
						.inflate(R.layout.server_list_item, viewGroup, false));
			} else if (viewType == 2) {
				return new LabelViewHolder(LayoutInflater.from(viewGroup.getContext())
						.inflate(R.layout.item_service_label, viewGroup, false));
			}
			return new ViewHolder(new View(viewGroup.getContext())){
				@Override
				public void bind(ListModel item, int position) {
					
				}
			};
		}

		@Override
		public void onBindViewHolder(ViewHolder vh, int i) {
			// The holder was chosen from this same item's viewType, so the raw bind call receives
			// the model type the holder expects.
			vh.bind(items.get(i),i);
			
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
		 * Only ServerTrackViewHolder sets a row click listener, so clicked positions are service
		 * rows and the cast holds.
		 */
		@Override
		public void onViewClick(View view, int position, long id) {
			MemberServiceTrackType chid = (MemberServiceTrackType)items.get(position);
			// A service whose id equals a positive JyApplication.serviceid opens the store or
			// MyOfferService_Detail_Activity_. Any other service opens the store or
			// Service_Detail_Activity_ with the item. Either way, storeServiceType of at least 1
			// sends the tap to the store.
			if(JyApplication.serviceid > 0 && JyApplication.serviceid == chid.id){
				
				if(chid.member != null && chid.member.storeServiceType >= 1){
					StoreActivity.lanuchActivity(getActivity(),chid.member.myStoreid);
				}else {
					
				Intent intent = new Intent(getActivity(), 
  	    				MyOfferService_Detail_Activity_.class);
				startActivity(intent);
				}
			}else {
				
				if(chid.member != null && chid.member.storeServiceType >= 1){
					StoreActivity.lanuchActivity(getActivity(),chid.member.myStoreid);
				}else {
					Intent intent = new Intent();
					intent.putExtra("chid", chid);
			    	intent.putExtra("title",items.get(position).name);
					intent.setClass(getActivity(), 
			    				Service_Detail_Activity_.class);
					// Request code 2 brings the result back to onResult, which reloads the list on
					// result code 2.
					startActivityForResult(intent,2);
				}
			}
		}
	}
	
	public static abstract class ViewHolder<T extends ListModel> extends RecyclerViewHolder {
	    public ViewHolder(View itemView) {
	        super(itemView);
	    }
	    public abstract void bind(T item, int position);
		
	}
	
	/**
	 * Static and without a click listener, so header taps do nothing.
	 */
	public static class LabelViewHolder extends ViewHolder<Label> {
        @Bind(R.id.label_service)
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
	 * Non-static because bind uses the activity's prefs and resources and the click handler uses
	 * getActivity.
	 */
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
        
        public ServerTrackViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }
		@Override
		public void bind(MemberServiceTrackType item, int position) {
			Log.d("position=",""+position);
			Glide.with(server_list_item_img.getContext()).load(Image.toUri(item.icon)).into(server_list_item_img);
			name.setText(item.name);
			address.setText(item.address);
			// The distance text is computed from the item's coordinates together with the member
			// prefs.
			distance.setText(Distance.GetDistance(item.lat, item.lng,prefs));
			// The audit flag picks both the bracketed text and its color.
			if(item.isAudit){
				isaudit.setText("[已认证]");
				isaudit.setTextColor(getResources().getColor(R.color.primary_color1));
			}else{
				isaudit.setText("[未认证]");
				isaudit.setTextColor(getResources().getColor(R.color.graytext));
			}
			hits.setText("已有"+item.followCount+"人访问");
			// The item is stored as the call icon's tag, so the listener reads the row's current
			// item when clicked rather than at bind time.
			server_list_call.setTag(item);
			server_list_call.setOnClickListener(new onClickListener(position));
		}
		
		private class onClickListener implements View.OnClickListener {
			private int position;
			private MemberServiceTrackType item;
			public onClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Reads the tag set in bind; a null tag makes the click do nothing.
				item = (MemberServiceTrackType) v.getTag();
				if (item != null) {
					long service_id = item.id;
					Request newsquest = new Request(
							"/api/memberservice/listProduct");
					// The product request is keyed by the tapped service's id and the app-wide
					// uid.
					newsquest.addParam("serviceId", "" + service_id);
					newsquest.addParam("uid", ""+ JyApplication.uid);
					newsquest.execute(new ResponseListener<CustomCallDialogTypeResponse>() {
								@Override
								public void onResponseEntity(final int code, final CustomCallDialogTypeResponse response) {
							// The dialog is shown and dialing starts in the same callback, so the
							// call intent launches right after the dialog appears. A null response
							// does neither.
							if (response != null) {
										ArrayList<CustomCallDialogType> produtList = response.produtList;
										MyCustomCallDialog dialog = new MyCustomCallDialog(
												getActivity(), "推荐商品", produtList,
												item);
										dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										dialog.show();

										String telno = item.telephone;
										// A null or empty telephone skips dialing; ACTION_CALL
										// needs the CALL_PHONE permission to place the call.
										if (telno != null && telno.length() > 0) {
											Intent intent = new Intent(
													"android.intent.action.CALL",
													Uri.parse("tel:" + telno));
											getActivity().startActivity(intent);
										}
									}
								}
							});

				}
			}
		}
	}
}
