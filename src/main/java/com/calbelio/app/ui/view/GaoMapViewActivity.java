/*
 * Shows one marker, titled with the title extra, at the lat/lng passed in, with the camera centred
 * on it. Location updates are requested in setupViews. activate keeps no listener, so mListener
 * stays null and onLocationChanged passes nothing to the map. onCreate stores the saved Bundle so
 * setupViews can give it to the map view, and the lifecycle methods forward each stage to the
 * MapView.
 */
package com.calbelio.app.ui.view;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.MemberServiceTrackType;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gaodemap)
public class GaoMapViewActivity extends BaseToolbarActivity implements LocationSource,
        AMapLocationListener, AMap.OnMapLoadedListener, AMap.OnMapClickListener,
        OnClickListener{
	/**
	 * Position to show; both the camera centre and the single marker use it.
	 */
	@Extra double lat;
	@Extra double lng;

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
	@Extra
	String type;
	@Extra
	String title;
	MemberServiceTrackType item = null;
	private Marker currentMarker;
	@AfterViews
	void setupViews() {
		toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
		toolbar.setTitle(title);

		mapview.onCreate(savedInstanceState);
		aMap = mapview.getMap();
		aMap.setLocationSource(this);

		aMap.setMyLocationRotateAngle(0);

		aMap.getUiSettings().setMyLocationButtonEnabled(true);

		aMap.setOnMapLoadedListener(this);
		aMap.setOnMapClickListener(this);

		// Asks for fixes every 2000 ms or 10 m of movement, delivered to
		// onLocationChanged(AMapLocation).
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		mAMapLocationManager.requestLocationData(
                "lbs"
                , 2000, 10, this);


		markerOptions=new MarkerOptions();
		smarkers=new ArrayList<>();
		// Single-point bounds centre the camera with 12 px padding; zoomBy(5) then zooms in five
		// more levels.
		LatLngBounds bounds = new LatLngBounds.Builder()
		.include(new LatLng(lat, lng)).build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 12));

		aMap.moveCamera(CameraUpdateFactory.zoomBy(5));
		MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_map_pin));
        aMap.setMyLocationStyle(myLocationStyle);
		// single marker at the position passed in
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(new LatLng(lat, lng));
		markerOption.title(title);
		markerOption.draggable(true);
		// This marker is not added to any list, so no later code in this class moves or removes
		// it.
		aMap.addMarker(markerOption);

	}

	@Override
	public void onMapLoaded() {
		if(latlngs!=null){
			Log.d("latlngs===",""+latlngs.size());
        }

	}

	/**
	 * The Bundle is stored before super.onCreate, so it is already set when setupViews passes it
	 * to mapview.onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);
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
		// The map view is destroyed first, then the location manager is released if one was
		// created.
		mapview.onDestroy();
		 if (mAMapLocationManager != null) {
            mAMapLocationManager.destroy();
        }
	}

	/**
	 * Keeps no reference to the map's listener, so mListener is never set in this class.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {	
		
	}

	@Override
	public void deactivate() {
		
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}


	/**
	 * Forwards a fix only when mListener and the fix are both non-null.
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {


        Toast.makeText(getActivity(), "point.3.", 0);

		if (mListener != null && aMapLocation != null) {
			mListener.onLocationChanged(aMapLocation);

		}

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
	public void onMapClick(LatLng latLng) {
	}

	@Override
	public void onStart() {
		super.onStart();

	}


	@Override
	public void onClick(View view) {

	}
}
