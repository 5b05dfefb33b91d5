/*
 * Lets the user choose a city and reports the choice through static fields on JyApplication, not
 * through an Intent. It finishes with result code 11. A province spinner is filled from
 * /api/area/list, and choosing a province loads its cities into the second spinner; picking a real
 * city, or tapping one of ten fixed city labels, writes the name and ids to JyApplication and
 * closes the screen. The location icon starts a network-only AMap location request. A usable fix
 * stores the coordinates and city name in JyApplication and MemberPrefs, updates the city label,
 * then stops the request.
 */
package com.calbelio.app.ui;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.Area;
import com.calbelio.app.model.AreaResponse;
import com.calbelio.app.model.MallReceiver;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_area_sel)
public class AreaSelActivity extends BaseToolbarActivity implements View.OnClickListener {
    @ViewById
    Spinner provinceSelect;
    @ViewById
    Spinner citySelect;
    @Extra
    MallReceiver receiver;
    /**
     * These three ids are filled in setupViews from the receiver's area, or, for areaId, in the
     * city listener and setAddress.
     */
    long provinceId;
    long cityId;
    long areaId;
    @ViewById
    TextView city;
    @ViewById
    TextView city1;
    @ViewById
    TextView city2;
    @ViewById
    TextView city3;
    @ViewById
    TextView city4;
    @ViewById
    TextView city5;
    @ViewById
    TextView city6;
    @ViewById
    TextView city7;
    @ViewById
    TextView city8;
    @ViewById
    TextView city9;

    @ViewById
    ImageView location_icon;
    @Pref
    MemberPrefs_ prefs;
    /**
     * Holds the city name that JyApplication had when the screen opened; a later location fix
     * updates the label but not this field.
     */
    String cityStr = "";

    /**
     * When set, the first real city selection (the one restoring the saved city) is absorbed
     * instead of closing the screen. With cityid_sel 5, restoring city 5 clears the flag, and only
     * the user's next pick finishes.
     */
    boolean isFirstRun = false;

    @AfterViews
    void setupViews() {
        // The flag is raised only when a city was already chosen earlier, which is when a restored
        // selection can occur.
        if (JyApplication.cityid_sel > 0) {
            isFirstRun = true;
        }

        loadProvince();
        if (receiver != null && receiver.area != null) {
            cityId = receiver.area.id;
            // An area with no parent (pId 0) is itself the province; otherwise its parent id is
            // the province.
            if (receiver.area.pId == 0) {
                provinceId = receiver.area.id;
            } else {
                provinceId = receiver.area.pId;
            }

        }
        cityStr = JyApplication.cityname;
        // The top label shows the last located or stored city name and also acts as one of the
        // tappable city choices.
        city.setText(JyApplication.cityname);

        city.setOnClickListener(this);
        city1.setOnClickListener(this);
        city2.setOnClickListener(this);
        city3.setOnClickListener(this);
        city4.setOnClickListener(this);
        city5.setOnClickListener(this);
        city6.setOnClickListener(this);
        city7.setOnClickListener(this);
        city8.setOnClickListener(this);
        city9.setOnClickListener(this);
        location_icon.setOnClickListener(this);
    }

    void loadProvince() {
        // No id is sent here, unlike loadCity, which passes the province id to get that province's
        // children.
        final Request request = new Request("/api/area/list");
        request.setShowProgressDialog(getActivity(), "请稍候");
        request.execute(new ResponseListener<AreaResponse>() {
            @Override
            public void onResponseEntity(int statusCode, final AreaResponse response) {
                // A null or empty list returns early and leaves the spinner with no adapter.
                if (response.areas == null || response.areas.isEmpty()) {
                    return;
                }
                Area area_sel = new Area();
                area_sel.name = "==请选择省==";
                // The placeholder at index 0 shifts every server entry up by one, so spinner
                // positions match list indexes only after this insert.
                response.areas.add(0, area_sel);
                // The saved province is restored by the first entry whose id equals
                // provinceid_sel; with provinces [placeholder, A(3), B(7)] and provinceid_sel 7,
                // selIndex becomes 2. With no match, the placeholder stays selected.
                int selIndex = 0;
                for (int i = 0; i < response.areas.size(); ++i) {

                    if (response.areas.get(i).id == JyApplication.provinceid_sel) {
                        selIndex = i;
                        break;
                    }
                }
                provinceSelect.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return response.areas.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return response.areas.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return 0;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Each call inflates a new item_area row and shows only the area's name.
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, null);
                        TextView name = (TextView) view.findViewById(R.id.name);
                        name.setText(response.areas.get(position).name);
                        return view;
                    }
                });
                // The listener is attached before setSelection below, so restoring the saved
                // province can load its cities without user input.
                provinceSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Area province = null;
                        // An index outside the list is caught and treated like the placeholder,
                        // which resets the city spinner.
                        try {
                            province = response.areas.get(position);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (province == null) {
                            setDefaultCity();
                        } else if (province.id == 0) {
                            setDefaultCity();
                        } else {
                            loadCity(province.id);
                            // The province is saved as provinceid_sel for the next time the screen
                            // opens.
                            JyApplication.provinceid_sel = province.id;
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                provinceSelect.setSelection(selIndex);
            }
        });
    }

    void loadCity(Long id) {

        final Request request = new Request("/api/area/list");
        request.setShowProgressDialog(getActivity(), "请稍候");
        // The province id asks the server for that province's child areas.
        request.addParam("id", id);
        request.execute(new ResponseListener<AreaResponse>() {
            @Override
            public void onResponseEntity(int statusCode, final AreaResponse response) {
                if (response.areas == null || response.areas.isEmpty()) {
                    return;
                }
                Area area_sel = new Area();
                area_sel.name = "==请选择市==";
                response.areas.add(0, area_sel);

                int selIndex = 0;
                for (int i = 0; i < response.areas.size(); ++i) {

                    // The saved city is restored in the same way as the province: the first id
                    // equal to cityid_sel, or the placeholder at index 0.
                    if (response.areas.get(i).id == JyApplication.cityid_sel) {
                        selIndex = i;
                        break;
                    }
                }

                citySelect.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return response.areas.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return response.areas.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return 0;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, null);
                        TextView name = (TextView) view.findViewById(R.id.name);
                        name.setText(response.areas.get(position).name);
                        return view;
                    }
                });
                citySelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        Area city = null;
                        try {
                            city = response.areas.get(position);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // A null entry or the placeholder (id 0) does nothing, so the screen stays
                        // open until a real city is picked.
                        if (city != null) {
                            if (city.id != 0) {
                                areaId = city.id;
                                // The chosen city's name and id are written to static fields,
                                // where the caller reads them after result code 11.
                                JyApplication.cityname_sel = city.name;
                                JyApplication.cityid_sel = city.id;
                                // The first real selection after opening with a saved city is
                                // treated as the restore, not as a user choice, so it does not
                                // close the screen.
                                if (isFirstRun) {
                                    isFirstRun = false;
                                } else {
                                    getActivity().setResult(11);
                                    finish();
                                }
                            }

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                citySelect.setSelection(selIndex);
            }
        });

    }

    /**
     * Replaces the city list with only its placeholder. This runs when no real province is
     * selected, so no city from another province can be chosen.
     */
    void setDefaultCity() {

        final ArrayList<Area> areas = new ArrayList<Area>();
        Area area_sel = new Area();
        area_sel.name = "==请选择市==";
        areas.add(0, area_sel);
        citySelect.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return areas.size();
            }

            @Override
            public Object getItem(int position) {
                return areas.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, null);
                TextView name = (TextView) view.findViewById(R.id.name);
                name.setText(areas.get(position).name);
                return view;
            }
        });
    }

    /**
     * Prefers the selected city's id and falls back to the province's; if the city spinner shows
     * its placeholder and province 7 is selected, areaId becomes 7. If both are 0, a prompt is
     * shown instead.
     */
    void setAddress() {

        areaId = ((Area) citySelect.getSelectedItem()).id;
        if (areaId == 0) {
            areaId = ((Area) provinceSelect.getSelectedItem()).id;
        }
        if (areaId == 0) {
            Toast.makeText(getActivity(), "选择地区", Toast.LENGTH_SHORT).show();
            return;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.city:
            case R.id.city1:
            case R.id.city2:
            case R.id.city3:
            case R.id.city4:
            case R.id.city5:
            case R.id.city6:
            case R.id.city7:
            case R.id.city8:
            case R.id.city9:
                // A fixed label supplies only a name. The province and city ids are reset to 0, so
                // the next visit restores nothing and isFirstRun stays false.
                JyApplication.cityname_sel = ((TextView) view).getText().toString();
                JyApplication.provinceid_sel = 0;
                JyApplication.cityid_sel = 0;
                getActivity().setResult(11);
                finish();
                break;
            case R.id.location_icon:
                initLocation();
                break;
        }
    }

    private LocationManagerProxy mLocationManagerProxy;

    /**
     * Removes the listener and releases the proxy, then sets it to null so a second call, such as
     * from onDestroy after a successful fix, does nothing.
     */
    private void stopLocation() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(amapLocationListener);
            mLocationManagerProxy.destory();
        }
        mLocationManagerProxy = null;
    }

    @Override
    protected void onDestroy() {
        // Location updates stop if the screen closes before a fix arrives.
        stopLocation();
        super.onDestroy();
    }

    private void initLocation() {
        //初始化定位，只采用网络定位

        mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
        mLocationManagerProxy.requestLocationUpdates(
                "lbs", -1, 1, amapLocationListener);
        mLocationManagerProxy.setGpsEnable(false);
    }

    double lng, lat;

    /**
     * Only the AMapLocation callback acts; the plain Location and provider status callbacks are
     * left empty.
     */
    private AMapLocationListener amapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }

        //定位成功回调信息，设置相关消息
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null location is ignored and updates keep running.
            if (aMapLocation != null) {
                saveDisconnectLocation(aMapLocation);
            }
        }
    };


    private void saveDisconnectLocation(AMapLocation aMapLocation) {
        lng = aMapLocation.getLongitude();
        lat = aMapLocation.getLatitude();
        // A zero longitude or latitude is treated as no fix: nothing is saved, and the request
        // stays active for the next callback.
        if (lng == 0 || lat == 0) {
            return;
        } else {
            JyApplication.lat = lat;
            JyApplication.lng = lng;
            JyApplication.cityname = aMapLocation.getCity();
            if (JyApplication.cityname != null) {
                // Every "省" and "市" is removed from the city name, so "杭州市" becomes "杭州".
                JyApplication.cityname = JyApplication.cityname.replace("省", "");
                JyApplication.cityname = JyApplication.cityname.replace("市", "");
            }
            // Coordinates are stored as strings by concatenating the double with an empty string.
            prefs.edit().lat().put(JyApplication.lat + "").apply();
            prefs.edit().lng().put(JyApplication.lng + "").apply();
            prefs.edit().cityname().put(JyApplication.cityname).apply();
            Toast.makeText(getActivity(), "定位成功", Toast.LENGTH_SHORT).show();
            String tmpLocation = aMapLocation.getAddress();
            if (tmpLocation != null) {
                // Keeps only the text after the first "市", so "浙江省杭州市西湖区" becomes "西湖区". When "市"
                // is missing or is the first character, the whole address is kept.
                int index = tmpLocation.indexOf("市");
                if (index > 0) {
                    tmpLocation = tmpLocation.substring(index + 1);
                }
                prefs.edit().userLocation().put(tmpLocation).apply();
            }
            // The located city appears on the top label, where one tap selects it; location then
            // stops after this single usable fix.
            city.setText(JyApplication.cityname);
            stopLocation();
        }
    }

}
