/*
 * Shows member services as text-bubble markers on an AMap 2D map, with a custom info window for
 * the tapped marker. setupViews sets up the map, location updates and camera, then loads services
 * from the nearby-list request, the list-by-id request, or the list passed in. The same index in
 * mapdatas, latlngs and smarkers refers to the same service, so render, resetPoint and onClick
 * find the item through smarkers.indexOf. Tapping a marker hides it and shifts it down; tapping
 * the map or another marker puts it back at its stored position.
 */
package com.calbelio.app.ui.view;

import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.CustomCallDialogType;
import com.calbelio.app.model.CustomCallDialogTypeResponse;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.model.MemberServiceTrackTypeResponse;
import com.calbelio.app.model.MyCustomCallDialog;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.util.Image;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Acts as its own location source, location listener, info-window adapter and click listener for
 * markers, the map and views, so all callbacks share the fields below.
 */
@EActivity(R.layout.activity_gaodemap)
public class GaoDemap_Activity extends BaseToolbarActivity implements LocationSource,
        AMapLocationListener, AMap.OnInfoWindowClickListener,
		AMap.InfoWindowAdapter,AMap.OnMapLoadedListener, 
		AMap.OnMarkerClickListener, AMap.OnMapClickListener,
		OnClickListener{
	/**
	 * "1" selects the nearby request; setupViews turns any value other than "2" into "1".
	 */
	@Extra
	String type;
	/**
	 * Services handed in by the caller; used only when type is "2".
	 */
	@Extra
	ArrayList<MemberServiceTrackType> sItems;
	/**
	 * Id for the list-by-id request; null, empty or "0" makes requestData return without sending
	 * anything.
	 */
	@Extra
	String serviceType;
	@Extra
	String title;
	@ViewById
	MapView mapview;
	private AMap aMap;
	private LocationManagerProxy mAMapLocationManager;
	private LocationSource.OnLocationChangedListener mListener;
	private long member_id;
	private LatLng latlng;
	private ArrayList<LatLng> latlngs;
	private MarkerOptions markerOptions;
	private MarkerOptions bigmarkerOptions;
	private ArrayList<MemberServiceTrackType> mapdatas;
	private Bundle savedInstanceState;
	private ArrayList<Marker> smarkers;
	private ImageView infowinfowimage;
	@AfterViews
	void setupViews() {
		toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
		toolbar.setTitle(title);

		mapview.onCreate(savedInstanceState);
		aMap = mapview.getMap();
		
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);

		aMap.setMyLocationRotateAngle(0);

		aMap.getUiSettings().setMyLocationButtonEnabled(true);

		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);

		// Asks for fixes every 2000 ms or 10 m of movement, delivered to
		// onLocationChanged(AMapLocation).
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		mAMapLocationManager.requestLocationData(
                "lbs"
                , 2000, 10, this);

		// A last known fix overwrites the app-wide coordinates, which the camera and the nearby
		// request both read.
		AMapLocation loc=mAMapLocationManager.getLastKnownLocation("lbs");
		if(loc!=null){
			JyApplication.lat=loc.getLatitude();
			JyApplication.lng=loc.getLongitude();
		}
		// fall back to a default position when no location is known
		if (JyApplication.lat==0){
			JyApplication.lat=23.108329;
		}
		if (JyApplication.lng==0){
			JyApplication.lng=113.454133;
		}
		markerOptions=new MarkerOptions();
		smarkers=new ArrayList<>();
		// The bounds hold one point, so newLatLngBounds with 12 px padding centres on it, and
		// zoomBy then adds 5 levels for type "1" and 4 otherwise. Type is normalised only after
		// this, so a null type gets 4 levels here.
		LatLngBounds bounds = new LatLngBounds.Builder()
		.include(new LatLng(JyApplication.lat, JyApplication.lng)).build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 12));
		if ("1".equals(type)){
			aMap.moveCamera(CameraUpdateFactory.zoomBy(5));
		}else{
			aMap.moveCamera(CameraUpdateFactory.zoomBy(4));
		}
		MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_map_pin));
        aMap.setMyLocationStyle(myLocationStyle);
		// Normalise: null becomes "1", and any value other than "2" also becomes "1".
		if (type==null){
			type="1";
		}
		if (!type.equals("2")){
			type="1";
		}
		if (type.equals("1")) {
			requestData();
		}else{
			mapdatas=sItems;
			// Type "2" with no list passed in falls back to requestData, which still returns early
			// if serviceType is unusable.
			if (mapdatas==null){
				requestData();
			}else {
				// Fresh lists, so showMarkers fills latlngs and smarkers in step with mapdatas.
				markerOptions = new MarkerOptions();
				latlngs = new ArrayList<>();
				smarkers = new ArrayList<>();
				showMarkers();
			}
		}
	}

	/**
	 * Sends the nearby request (current lat/lng, n = 0.03) or the list-by-id request. On a
	 * non-null response it replaces mapdatas and parentService, removes the old markers and draws
	 * new ones. parentService is set before showMarkers so addMarkersToMap can highlight it.
	 */
	private void requestData(){
		Request headrequest;
		if (type.equals("1")) {
			headrequest = new Request("/api/memberservice/nearbylist");
			headrequest.addParam("lat", JyApplication.lat);
			headrequest.addParam("lng", JyApplication.lng);
			headrequest.addParam("n", 0.03);
		}else{
			if (serviceType==null||serviceType.length()==0||serviceType.equals("0")){
				return;
			}else {
				headrequest = new Request("/api/memberservice/list");
				headrequest.addParam("id", ""+serviceType);
			}
		}
		headrequest.setCacheable(true);
		headrequest.setShowProgressDialog(getActivity(),"正在读取数据，请稍候...");
		headrequest.execute(new ResponseListener<MemberServiceTrackTypeResponse>() {
			@Override
			public void onResponseEntity(int request_id, MemberServiceTrackTypeResponse rsp) {
				
				if (rsp!=null){
					mapdatas=rsp.memberservice;
					parentService=rsp.parentservice;
                    Log.d("mapdata====",""+rsp.memberservice.size());
                    markerOptions = new MarkerOptions();
	    			latlngs = new ArrayList<>();
	    			// Old markers leave the map before the list is replaced; otherwise they would
	    			// stay drawn with no matching item.
	    			for (Marker m : smarkers) {
	    				m.remove();
	    			}
	    			smarkers = new ArrayList<>();
	    			showMarkers();
				}
				
			}
			
		});
	}
    MemberServiceTrackType item=null;
	private MemberServiceTrackType parentService;

    /**
     * Adds one LatLng and one marker per item, in order, so index i lines up across mapdatas,
     * latlngs and smarkers. Callers must create latlngs and smarkers before calling it.
     */
    private void showMarkers() {    	
    	for (int i = 0; i < mapdatas.size(); i++) {
    		latlng = new LatLng(mapdatas.get(i).lat, mapdatas.get(i).lng);
    		latlngs.add(latlng);
    		addMarkersToMap(latlng, mapdatas.get(i).name, mapdatas.get(i).id, i);
		}
    	
	}
	/**
	 * Fills an info-window view for the marker. The item is found by the marker's index in
	 * smarkers; a marker not in that list leaves the view untouched. item is a field, so the
	 * posted image load and the call button read the item rendered last.
	 */
	public void render(Marker marker, View view) {
		final Handler handler=new Handler();
		item = null;
		int idx=smarkers.indexOf(marker);
		if (idx >= 0) {
			item = mapdatas.get(idx);
		}
        if (item!=null) {
            String title = marker.getTitle();
            view.setBackgroundResource(R.mipmap.custom_info_bubble);


			infowinfowimage=
			(ImageView) view.findViewById(R.id.amp_image);
			ImageView call=

			(ImageView) view.findViewById(R.id.amap_call);
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
            if (title != null) {
                titleUi.setTextSize(12);
				titleUi.setText(title);
				titleUi.setOnClickListener(this);
				// The icon load is posted to the main-thread handler, and the map is then
				// invalidated so the info window shows the image.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Glide.with(infowinfowimage.getContext()).load(Image.toUri(item.icon)).into(infowinfowimage);
						aMap.invalidate();
					}
				});
				call.setImageResource(R.mipmap.icon_quick_call);
				// With a phone number, fetches the products for the service id, shows the
				// recommended-products dialog, then starts a call to that number.
				call.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
							Log.d("phone", "" + item.telephone);
							// An empty or null telephone does nothing.
							if ("".equals(item.telephone)||item.telephone==null){
							} else {
								long service_id = item.id;
								Request newsquest = new Request("/api/memberservice/listProduct");
								newsquest.addParam("serviceId",service_id+"");
								newsquest.execute(new ResponseListener<CustomCallDialogTypeResponse>() {
									@Override
									public void onResponseEntity(int request_id, CustomCallDialogTypeResponse rsq) {
										if (rsq!=null){
											ArrayList<CustomCallDialogType> produtList = rsq.produtList;
											MyCustomCallDialog dialog = new MyCustomCallDialog(getActivity(), "推荐商品", produtList,item);
											dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
											dialog.show();


											if (item!=null) {
												String telno=item.telephone;
												if (telno != null && telno.length() > 0) {
													Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telno));
													getActivity().startActivity(intent);
												}
											}
										}

									}
								});
								return;

							}
					}
				});

            } else {
            	titleUi.setText("");
            }
            // Image, title and address all go to onClick, which opens the details for
            // currentMarker.
            infowinfowimage.setOnClickListener(this);
	      	TextView distanceUi = ((TextView) view
	                .findViewById(R.id.address));
	        distanceUi.setOnClickListener(this);
	        distanceUi.setText(item.address);
            
        }
        
    }

    
    
	/**
	 * Titles of 8 characters or fewer are kept whole. Longer ones drop everything past the eighth
	 * character, so "ABCDEFGHIJ" shows as "ABCD" over "EFGH".
	 */
	private void addMarkersToMap(LatLng latlng, String title,long id,int index) {
		TextView textview = new TextView(getApplicationContext());


		// long names are cut to two lines of four characters
		if (title.length()>8){
			String showText=title.substring(0,4)+"\n"+title.substring(4,8);
			textview.setText(showText);
		}else{
			textview.setText(title);
		}
		// the parent service is drawn larger and in yellow
		if (parentService!=null
			&&parentService.id>0
			&&id==parentService.id) {
			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textview.setPadding(10, 10, 10, 10);
			textview.setTextColor(0xFFFFFF00);
		}else{
			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textview.setPadding(0, 0, 0, 0);
			textview.setTextColor(0xFFFFFFFF);
		}
		textview.setBackgroundResource(R.mipmap.custom_info_bubble);
		// The styled TextView is baked into a bitmap, so the marker's look is fixed when it is
		// created. The shared markerOptions is reused, and each call overwrites its position,
		// icon, period and title before addMarker. period stores the item index, which
		// onMarkerClick logs.
		BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(textview);
		markerOptions.position(latlng).icon(markerIcon).period(index).title(title).draggable(true);

		Marker marker = aMap.addMarker(markerOptions);
		smarkers.add(marker);


	}
	/**
	 * Returns a fully custom window built by render; getInfoContents builds the same view.
	 */
	@Override
	public View getInfoWindow(final Marker marker) {

		final View view = this.getLayoutInflater().inflate(R.layout.amap_custom_info_window,  
                null);  
            render(marker, view);
            return view;  
	}
	@Override
	public View getInfoContents(final Marker marker) {
		final View view = this.getLayoutInflater().inflate(R.layout.amap_custom_info_window,
                null);
            render(marker, view);
            return view;
	}

	@Override
	public void onMapLoaded() {
		if (latlngs != null) {
			Log.d("latlngs===",""+latlngs.size());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapview.onResume();


	}

	@Override
	protected void onPause() {
		super.onPause();

		mapview.onPause();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapview.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// deactivate runs before the map view is destroyed, stopping location updates and dropping
		// the map's listener.
		deactivate();
		mapview.onDestroy();

	}

	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * Forwards each fix to the map so the my-location pin moves. Fixes are ignored before activate
	 * or after deactivate.
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {


        Toast.makeText(getActivity(), "point.3.", 0);

		if (mListener != null && aMapLocation != null) {
			mListener.onLocationChanged(aMapLocation);

		}

	}

	/**
	 * The map hands in its listener here. The manager is re-created only if deactivate has cleared
	 * it.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			Toast.makeText(getActivity(), "activate", 0);
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData(
			"lbs"
					, 2000, 10, this);
		}

	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	/**
	 * Closes the open info window and moves the selected marker back to its stored position.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		if (currentMarker != null) {

			currentMarker.hideInfoWindow();

			resetPoint(currentMarker);
			currentMarker.setVisible(true);
			aMap.invalidate();
			currentMarker = null;
		}
	}

	private Marker currentMarker = null;
	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.e("calll---===", "call" + marker.getPeriod());
		if (currentMarker != null) {
			resetPoint(currentMarker);
			currentMarker.setVisible(true);
		}

		marker.setVisible(false);
		if (aMap != null) {
			downPoint(marker);
			aMap.invalidate();
		}
		currentMarker = marker;
		return false;
	}

	/**
	 * Restores the original position from latlngs using the marker's index; markers not in
	 * smarkers are left as they are.
	 */
	public void resetPoint(Marker marker) {
		int idx=smarkers.indexOf(marker);
		if (idx>=0){
			LatLng latlng = latlngs.get(idx);
			marker.setPosition(latlng);
		}

	}
	// moves the marker 200 screen pixels down from its current position
	public void downPoint(final Marker marker) {
		final Handler handler = new Handler();
		final Projection proj = aMap.getProjection();

		// Screen y grows downward, so adding 200 to y moves the point lower on screen. The point
		// is converted back to a LatLng with the current projection before the move is posted.
		final Point startPoint = proj.toScreenLocation(marker.getPosition());
		startPoint.offset(0, 200);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		handler.post( new Runnable()
		{

			@Override
			public void run() {
				double lng = startLatLng.longitude;
				double lat = startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));

			}

		});

	}


	/**
	 * Loads again whenever no services are held, for example on returning to the screen after an
	 * empty response.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mapdatas==null||mapdatas.size() == 0) {
			requestData();
		}

	}

	/**
	 * Opens the details for the selected marker's service; with no marker selected, indexOf(null)
	 * gives -1 and nothing happens.
	 */
	@Override
	public void onClick(View v) {
		int idx = smarkers.indexOf(currentMarker);

		if (idx>=0){
			Intent intent=new Intent(getActivity(),Service_Detail_Activity_.class);
			MemberServiceTrackType chid = mapdatas.get(idx);
			intent.putExtra("chid",chid);
			intent.putExtra("title",chid.name);
			startActivity(intent);
		}


	}
}
