/*
 * A form to add or edit a delivery receiver: consignee, phone, address and an area chosen through
 * linked province and city spinners. When the views are bound, it requests the province list. If a
 * receiver extra was passed, it also fills the text fields and works out the province and city ids
 * to preselect. Picking a province requests that province's cities, and picking the placeholder
 * resets the city spinner. The toolbar add action validates the form, sends the city id (or the
 * province id if no city is chosen) to the save endpoint, then returns RESULT_OK and finishes.
 */
package com.calbelio.app.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.Area;
import com.calbelio.app.model.AreaResponse;
import com.calbelio.app.model.BaseModel;
import com.calbelio.app.model.MallReceiver;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.util.AppUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_receiver_add)
public class MemberReceiverAddActivity extends BaseToolbarActivity {

    @ViewById
    EditText consignee;
    @ViewById
    EditText phone;
    @ViewById
    EditText address;
    @ViewById
    Spinner provinceSelect;
    @ViewById
    Spinner citySelect;
    @Extra
    MallReceiver receiver;

    /**
     * The province id to preselect when the province list arrives. If no list entry matches, the
     * placeholder stays selected.
     */
    long provinceId;
    /**
     * The city id to preselect when a city list arrives. It is 0 for a new receiver.
     */
    long cityId;
    /**
     * Set when a real city is picked, but setAddress recomputes it from the spinners before
     * sending.
     */
    long areaId;
    
    @AfterViews
    void setupViews() {
        // The province callback reads provinceId and cityId, which the lines below fill from the
        // receiver being edited.
        loadProvince();

        if (receiver != null) {
            consignee.setText(receiver.consignee);
            phone.setText(receiver.phone);
            address.setText(receiver.address);

            Area area = receiver.area;
            if (area != null) {
                cityId = area.id;
                // A parent id of 0 means the stored area is top-level, so it serves as both
                // province and city. For example, area {id 12, pId 3} gives provinceId 3 and
                // cityId 12, while {id 5, pId 0} gives 5 for both.
                if (area.pId == 0) {
                    provinceId = area.id;
                } else {
                    provinceId = area.pId;
                }
            }
        }
    }

    /**
     * Requests top-level areas (no id parameter) and installs the province adapter and its
     * selection listener. A null or empty list returns early, leaving the province spinner unset
     * and no city request made.
     */
    void loadProvince() {
        Request request = new Request("/api/area/list");
        request.setShowProgressDialog(getActivity(), "请稍候");
        request.execute(new ResponseListener<AreaResponse>() {
            @Override
            public void onResponseEntity(int statusCode, final AreaResponse response) {
                if (response.areas == null || response.areas.isEmpty()) {
                    return;
                }

                // The placeholder at index 0 shifts every server entry down by one, so spinner
                // positions index straight into response.areas.
                Area defaultArea = new Area();
                defaultArea.name = "==请选择省==";
                response.areas.add(0, defaultArea);

                int selectedProvence = 0;
                // Finds the index of the preselected province. If none matches, the index stays 0,
                // the placeholder.
                for (int i = 0; i < response.areas.size(); i++) {
                    if(response.areas.get(i).id==provinceId){
                        selectedProvence = i;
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
                        // Item ids are unused. Selection works by position into response.areas.
                        return 0;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                        // A new row is inflated on every call, and convertView is never reused.
                        convertView = inflater.inflate(R.layout.item_area, null);
                        TextView name = (TextView) convertView.findViewById(R.id.name);
                        name.setText(response.areas.get(position).name);
                        return convertView;
                    }
                });

                provinceSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Area item = null;
                        // A position outside the list throws here, leaving item null, so the city
                        // spinner is reset instead of the listener crashing.
                        try {
                            item = response.areas.get(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (item == null) {
                            setDefaultCity();
                        } else {
                            // An id of 0 marks the placeholder. Any other province triggers a city
                            // request for it.
                            if(item.id==0){
                                setDefaultCity();
                            }else {
                                loadCity(item.id);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Setting the selection makes the listener above fire, which loads cities for the
                // preselected province or resets the city spinner when none is chosen.
                provinceSelect.setSelection(selectedProvence);
            }
        });
    }

    /**
     * Requests the child areas of the given province and rebuilds the city spinner in the same way
     * as the province list. A null or empty result leaves only the city placeholder.
     */
    void loadCity(Long provenceId) {
        Request request = new Request("/api/area/list");
        request.setShowProgressDialog(getActivity(), "请稍候");
        request.addParam("id", provenceId);
        request.execute(new ResponseListener<AreaResponse>() {
            @Override
            public void onResponseEntity(int statusCode, final AreaResponse response) {
                if (response.areas == null || response.areas.isEmpty()) {
                    setDefaultCity();
                    return;
                }
                Area defaultArea = new Area();
                defaultArea.name = "==请选择市==";
                response.areas.add(0, defaultArea);

                int selectedCity = 0;
                for (int i = 0; i < response.areas.size(); i++) {
                    // Preselects the edited receiver's city when it appears in this province's
                    // list. Otherwise the placeholder stays selected.
                    if(response.areas.get(i).id==cityId){
                        selectedCity = i;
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
                        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                        convertView = inflater.inflate(R.layout.item_area, null);
                        TextView name = (TextView) convertView.findViewById(R.id.name);
                        name.setText(response.areas.get(position).name);
                        return convertView;
                    }
                });

                citySelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Area item = null;
                        try {
                            item = response.areas.get(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The placeholder or a failed lookup leaves areaId unchanged.
                        if (item != null && item.id != 0) {
                            areaId = item.id;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                citySelect.setSelection(selectedCity);
            }
        });
    }

    /**
     * Replaces the city adapter with a one-entry list holding just the placeholder. It is used
     * when no province is chosen or a province has no cities.
     */
    void setDefaultCity(){
        final ArrayList<Area> areas = new ArrayList<>();
        Area defaultArea = new Area();
        defaultArea.name = "==请选择市==";
        areas.add(0, defaultArea);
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
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.item_area, null);
                TextView name = (TextView) convertView.findViewById(R.id.name);
                name.setText(areas.get(position).name);
                return convertView;
            }
        });
    }

    void setAddress() {
        // Fields are checked in order: consignee, address, phone filled, then phone format. The
        // first failure marks the field and takes focus. Only the phone is trimmed, so a consignee
        // or address of spaces passes the check.
        String consigneeTxt = consignee.getText().toString();
        String phoneTxt = phone.getText().toString().trim();
        String addressTxt = address.getText().toString();

        if (TextUtils.isEmpty(consigneeTxt)) {
            consignee.setError("不可为空");
            consignee.requestFocus();
        } else if (TextUtils.isEmpty(addressTxt)) {
            address.setError("不可为空");
            address.requestFocus();
        } else if (TextUtils.isEmpty(phoneTxt)) {
            phone.setError("不可为空");
            phone.requestFocus();
        } else if (!AppUtils.isPhoneNumber(phoneTxt)) {
            phone.setError("号码填写不正确");
            phone.requestFocus();
        } else {
            // The area is read from the current spinner selections, and the city is preferred. For
            // example, province 3 with the city placeholder gives areaId 3. Both placeholders give
            // 0, which shows a toast and sends nothing.
            Area item = (Area) citySelect.getSelectedItem();
            areaId = item == null ? 0 : item.id;
            if(areaId == 0){
                Area item2 = (Area) provinceSelect.getSelectedItem();
                areaId = item2 == null ? 0 : item2.id;
            }
            if (areaId == 0) {
                Toast.makeText(getActivity(), "选择地区", Toast.LENGTH_SHORT).show();
                return;
            }

            // method 1: POST
            Request request = new Request(1, "/api/member/save_receiver");
            // Values are read again from the fields, so the phone is sent untrimmed even though
            // the check above used the trimmed value.
            request.addParam("consignee", consignee.getText().toString());
            request.addParam("phone", phone.getText().toString());
            request.addParam("address", address.getText().toString());
            // The id is null when no receiver extra was given. Otherwise it is the edited
            // receiver's id.
            request.addParam("id", receiver == null ? null : receiver.id);
            request.addParam("areaId", areaId);
            request.execute(new ResponseListener<BaseModel>() {
                @Override
                public void onResponseEntity(int statusCode, BaseModel response) {
                    // The response body is not examined. Whenever this callback runs, the toast is
                    // shown, RESULT_OK is set and the screen closes.
                    Toast.makeText(getActivity(), "添加地址成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    @Override
    public int getToolbarInflateMenu() {
        return R.menu.menu_receiver_add;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        // The add action returns true whether or not validation passes.
        if (item.getItemId() == R.id.action_add) {
            setAddress();
        } else {
            result = super.onMenuItemClick(item);
        }
        return result;
    }

}
