/*
 * Tests the receiver address list and form, and the area picker. Address tests log in member 1,
 * whose store holds one receiver. The list opens in edit mode to reach the form, or in pick mode
 * to return a MallReceiver. Spinners fill from area requests, so pick waits for the expected row
 * count before selecting. The area test sets the selected city three ways: two spinners, a
 * quick-pick button and a location fix.
 */
package com.calbelio.app.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.model.MallReceiver;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.AreaSelActivity_;
import com.calbelio.app.ui.MemberReceiverAddActivity_;
import com.calbelio.app.ui.MemberReceiverListActivity_;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends AccountTest {

    /** Picks row pos of the spinner once it holds n rows. */
    static void pick(Activity a, int id, int n, int pos) {
        Spinner s = (Spinner) a.findViewById(id);
        // Waiting on the count avoids selecting in a list not yet loaded; idling after
        // setSelection lets the listener, and any request it starts, run.
        waitFor(() -> s.getAdapter() != null && s.getAdapter().getCount() == n);
        s.setSelection(pos);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    MemberReceiverListActivity_ list(boolean edit) {
        login(1);
        return start(MemberReceiverListActivity_.class,
                new Intent(app, MemberReceiverListActivity_.class).putExtra("edit", edit));
    }

    @Test
    public void addAddressWithProvinceAndCityNoAreaRefused() {
        MemberReceiverListActivity_ l = list(true);
        RecyclerView rv = rows(l, 1);
        assertEquals("张三  13800000001 \n广东省广州市江南大道100号", text(row(rv, 0), R.id.address));
        menu(l, R.id.action);
        Intent add = started(l);
        MemberReceiverAddActivity_ a = start(MemberReceiverAddActivity_.class, add);
        type(a, R.id.consignee, "李雷");
        type(a, R.id.phone, "13900000002");
        type(a, R.id.address, "深南大道1号");
        // A province is picked but no city yet, so saving is refused with a toast and the store
        // still holds only the first receiver.
        pick(a, R.id.provinceSelect, 3, 0);
        menu(a, R.id.action_add);
        assertEquals("选择地区", toast());
        assertEquals(1, backend.store.where("receivers", "memberId", 1).size());

        pick(a, R.id.provinceSelect, 3, 1);
        // each selection of the province may ask for its cities again: the last answer sets the list
        settled("/api/area/list");
        pick(a, R.id.citySelect, 3, 2);
        menu(a, R.id.action_add);
        finished(a);
        List<JSONObject> mine = backend.store.where("receivers", "memberId", 1);
        // Index 1 is the new row after the existing one. City row 2 under province row 1 gives
        // areaId 102, as row 1 gives 101 in the edit test.
        assertEquals(102, mine.get(1).getLongValue("areaId"));
        assertEquals("李雷", mine.get(1).getString("consignee"));
        // Handing the list an OK result for the add intent makes it load again, now with two rows.
        shadowOf(l).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals("李雷  13900000002 \n广东省深圳市深南大道1号", text(row(rows(l, 2), 1), R.id.address));
    }

    @Test
    public void editKeepsCityAndSavesOverRow() {
        MemberReceiverListActivity_ l = list(true);
        row(rows(l, 1), 0).performClick();
        MemberReceiverAddActivity_ a = start(MemberReceiverAddActivity_.class, started(l));
        Spinner city = (Spinner) a.findViewById(R.id.citySelect);
        waitFor(() -> city.getAdapter() != null && city.getAdapter().getCount() == 3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Edit opens with the saved receiver's province and city already selected, row 1 in both,
        // matching areaId 101.
        assertEquals(1, ((Spinner) a.findViewById(R.id.provinceSelect)).getSelectedItemPosition());
        assertEquals(1, city.getSelectedItemPosition());
        type(a, R.id.address, "江南大道200号");
        menu(a, R.id.action_add);
        finished(a);
        JSONObject r = backend.store.get("receivers", 71001);
        assertEquals("江南大道200号", r.getString("address"));
        assertEquals(101, r.getLongValue("areaId"));
        // Saving an edit overwrites receiver 71001 instead of adding one, so the count stays 1.
        assertEquals(1, backend.store.where("receivers", "memberId", 1).size());
    }

    @Test
    public void pickForOrderReturnsReceiver() {
        MemberReceiverListActivity_ l = list(false);
        row(rows(l, 1), 0).performClick();
        // In pick mode a row click ends the list with RESULT_OK and the receiver as a serializable
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
        MallReceiver r = (MallReceiver) shadowOf(l).getResultIntent().getSerializableExtra("receiver");
        assertEquals(71001, r.id);
        assertEquals(101, r.area.id);
        assertEquals(true, l.isFinishing());
    }

    @Test
    public void areaSelBySpinnersQuickPickAndLocation() {
        JyApplication.provinceid_sel = JyApplication.cityid_sel = 0;
        AreaSelActivity_ a = start(AreaSelActivity_.class);
        pick(a, R.id.provinceSelect, 3, 1);
        pick(a, R.id.citySelect, 3, 1);
        finished(a);
        assertEquals(11, shadowOf(a).getResultCode());
        assertEquals("广州市", JyApplication.cityname_sel);
        // A spinner pick sets both the city name and its id.
        assertEquals(101, JyApplication.cityid_sel);

        AreaSelActivity_ b = start(AreaSelActivity_.class);
        click(b, R.id.city4);
        assertEquals(11, shadowOf(b).getResultCode());
        assertEquals("深圳", JyApplication.cityname_sel);
        // The quick pick sets only the name; the id set to 101 above is back to 0.
        assertEquals(0, JyApplication.cityid_sel);

        AreaSelActivity_ c = start(AreaSelActivity_.class);
        click(c, R.id.location_icon);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no last known location, the first tap must not report success.
        assertFalse("定位成功".equals(toast()));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        click(c, R.id.location_icon);
        // Once a network fix exists, the tap succeeds and stores latitude in JyApplication and
        // longitude, as text, in prefs.
        waitFor(() -> "定位成功".equals(toast()));
        assertEquals(23.13, JyApplication.lat, 1e-9);
        assertEquals("113.26", new MemberPrefs_(app).lng().get());
    }
}
