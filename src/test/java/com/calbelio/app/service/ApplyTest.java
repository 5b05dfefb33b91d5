/*
 * Walks the service provider application from the provider choice to a saved services row, and
 * checks the screen's refusals in the order it validates fields. The type picker is a separate
 * activity whose choice comes back through the static MyOfferServiceTypeActivity.staticpositions
 * list, which the second test sets directly. Location comes from a simulated LocationManager fix
 * stored in JyApplication.lat. The ID photo comes from a camera intent whose output Uri the test
 * writes to. Success shows when JyApplication.serviceid turns positive, and that id then indexes
 * the services and members rows.
 */
package com.calbelio.app.service;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.ui.ServiceSelActivity_;
import com.calbelio.app.ui.view.MemberOfferServiceActivity_;
import com.calbelio.app.ui.view.MyOfferServiceTypeActivity;
import com.calbelio.app.ui.view.MyOfferServiceTypeActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApplyTest extends ServiceTest {

    void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Every call expects a refusal: the toast must equal the given text exactly.
     */
    void submit(Activity a, String refusal) {
        a.findViewById(R.id.offerservice_submit).performClick();
        assertEquals(refusal, toast());
    }

    /** Choose provider; pick two repair categories (not across categories); fill, days, location and ID photo; apply. */
    @Test
    public void applyAsAProvider() throws Exception {
        login(1);
        ServiceSelActivity_ sel = start(ServiceSelActivity_.class);
        sel.findViewById(R.id.service).performClick();
        // The controller is kept so the form can later be cycled back to resume and reread the
        // picked types.
        ActivityController<MemberOfferServiceActivity_> c = Robolectric.buildActivity(MemberOfferServiceActivity_.class, started(sel)).setup();
        MemberOfferServiceActivity_ a = c.get();
        // A blank form is refused for the missing category first, so the category check comes
        // before the name check.
        submit(a, "请选择服务类别");

        a.findViewById(R.id.offerservice_type).performClick();
        MyOfferServiceTypeActivity_ types = start(MyOfferServiceTypeActivity_.class, started(a));
        // Waits for eight category rows; row 3 holds the repair types, and row 1 is a different
        // category.
        RecyclerView rv = rows((RecyclerView) types.findViewById(R.id.recyclerView), 8);
        GridLayout repair = (GridLayout) row(rv, 3).findViewById(R.id.grid_layout);
        repair.getChildAt(0).performClick();
        repair.getChildAt(1).performClick();
        ((GridLayout) row(rv, 1).findViewById(R.id.grid_layout)).getChildAt(0).performClick();
        assertEquals("不能跨类别选择", text(types.getWindow().getDecorView(), R.id.msg));
        menu(types, R.id.action_offertype);
        assertEquals(2, MyOfferServiceTypeActivity.staticpositions.size());
        // Cycling the form through pause to resume makes it reread staticpositions and show the
        // picked names.
        c.pause().stop().restart().start().resume();
        // Each picked name is followed by a space, so two picks end with a trailing space.
        assertEquals("家电维修 水电维修 ", text(a.getWindow().getDecorView(), R.id.offerservice_typecontent));
        submit(a, "请填写名称");

        a.findViewById(R.id.offerservice_location_icon).performClick();
        // idle lets the screen start its location request before a fix is simulated; the second
        // idle delivers the fix into JyApplication.lat.
        idle();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(23.19);
        fix.setLongitude(113.24);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals(23.19, JyApplication.lat, 1e-9);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fake activity answering IMAGE_CAPTURE with the DEFAULT category, plus the storage
        // permission, gives the photo picker a camera to launch.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("camera", "camera.Take"));
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("camera", "camera.Take"), capture);
        a.findViewById(R.id.offerservice_idimage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera;
        // Other started activities are skipped until the capture intent turns up.
        do camera = shadowOf(a).getNextStartedActivityForResult(); while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        // the camera app writes through the content Uri it is handed
        android.net.Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", shot.getScheme());
        // These four bytes must come back unchanged as the uploaded owerCard file.
        byte[] id = {1, 2, 3, 4};
        try (OutputStream o = app.getContentResolver().openOutputStream(shot)) {
            o.write(id);
        }
        // RESULT_OK with no data makes the screen read the photo from the Uri it handed out.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);

        type(a, R.id.offerservice_title, "张三开锁");
        type(a, R.id.offerservice_address, "同和路1号");
        type(a, R.id.offerservice_linkman, "张三");
        type(a, R.id.offerservice_phone, "13800000001");
        a.findViewById(R.id.offerservice_workingDate_1).performClick();
        a.findViewById(R.id.offerservice_workingDate_6).performClick();
        a.findViewById(R.id.offerservice_submit).performClick();
        waitFor(() -> JyApplication.serviceid > 0);
        JSONObject s = row("services", JyApplication.serviceid);
        assertEquals(1, s.getLongValue("memberId"));
        // The two repair picks are saved as the type ids 21 and 22.
        assertEquals("[21,22]", s.getString("typeIds"));
        assertEquals("0111110", s.getString("workingDate"));
        assertEquals(23.19, s.getDoubleValue("lat"), 1e-9);
        assertArrayEquals(id, backend.store.uploads.get(s.getString("owerCard")));
        // The member row is linked to the new service id.
        assertEquals(JyApplication.serviceid, row("members", 1).getLongValue("serviceid"));
        assertTrue(a.isFinishing());
    }

    /** A shop needs its name: refused by the screen; a member who already serves is refused by the stand-in. */
    @Test
    public void shopNeedsItsNameAndOneServicePerMember() {
        login(5);
        // The store extra "1" turns the form into a shop form, which adds the shop-name field
        // checked below.
        MemberOfferServiceActivity_ a = start(MemberOfferServiceActivity_.class, new Intent().putExtra("store", "1"));
        // The types of member 5's existing service 204 are supplied directly, skipping the picker.
        MyOfferServiceTypeActivity.staticpositions = new java.util.ArrayList<>(service(204).serviceTypes);
        type(a, R.id.offerservice_title, "钱师傅小店");
        type(a, R.id.offerservice_address, "嘉禾路20号");
        type(a, R.id.offerservice_linkman, "钱七");
        // Title, address and linkman are filled but the company is empty, so the shop-name refusal
        // comes first.
        submit(a, "请输入店名");
        type(a, R.id.offerservice_company, "钱记");
        type(a, R.id.offerservice_phone, "13800000005");
        a.findViewById(R.id.offerservice_submit).performClick();
        waitFor(() -> "您已经提供服务了".equals(toast()));
        // The backend refuses because member 5 already has a service; the count stays at seven, so
        // no row was added.
        assertEquals(7, backend.store.rows("services").size());
    }
}
