/*
 * One scenario over the owner's dashboard and edit screen for service 204, checked against the
 * backend row after each step. A single edit intent from the dashboard is reused for two
 * edit-screen instances: one for editing fields, one for toggling pause and resume.
 */
package com.calbelio.app.service;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.ui.view.MyOfferServiceEditActivity_;
import com.calbelio.app.ui.view.MyOfferService_Detail_Activity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MyServiceTest extends ServiceTest {

    /** 204's dashboard; edit it (refused without an address), then pause and resume it. */
    @Test
    public void dashboardEditPauseAndResume() {
        // Member 5 owns service 204, and the global service id selects it for the dashboard.
        login(5);
        JyApplication.serviceid = 204;
        final MyOfferService_Detail_Activity_ d = start(MyOfferService_Detail_Activity_.class);
        final View root = d.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.service_detail_name).equals("钱师傅家电维修"));
        assertEquals("未认证，请上传身份证照片进行认证。", text(root, R.id.msg));
        // Clicking the content block shows its expanded view.
        root.findViewById(R.id.service_detail_content_layout).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.service_detail_content_s).getVisibility());
        menu(d, R.id.action_edit);
        Intent edit = started(d);

        MyOfferServiceEditActivity_ e = start(MyOfferServiceEditActivity_.class, edit);
        EditText address = (EditText) e.findViewById(R.id.offerservice_address);
        // With an empty address the submit dialog is confirmed, yet the save is refused with a
        // toast and the screen stays open.
        address.setText("");
        e.findViewById(R.id.offerservice_submit).performClick();
        confirm();
        assertEquals("请填写地址", toast());
        address.setText("嘉禾路22号");
        ((EditText) e.findViewById(R.id.offerservice_title)).setText("钱师傅家电空调维修");
        e.findViewById(R.id.offerservice_submit).performClick();
        confirm();
        waitFor(e::isFinishing);
        assertEquals("钱师傅家电空调维修", row("services", 204).getString("name"));
        assertEquals("嘉禾路22号", row("services", 204).getString("address"));
        // Categories and coordinates were not edited, so they keep their stored values.
        assertEquals("[2,21]", row("services", 204).getString("typeIds"));
        assertEquals(23.2001, row("services", 204).getDoubleValue("lat"), 1e-9);

        final MyOfferServiceEditActivity_ p = start(MyOfferServiceEditActivity_.class, edit);
        // Each press of the second button is confirmed and flips the state. The first press pauses
        // the service (statusValid 0, button now offers to resume); the second resumes it (1,
        // button offers to pause again).
        for (String label : new String[]{"开启服务", "暂停服务"}) {
            p.findViewById(R.id.offerservice_submit1).performClick();
            confirm();
            waitFor(() -> text(p.getWindow().getDecorView(), R.id.offerservice_submit1).equals(label));
            assertEquals(label.equals("开启服务") ? 0 : 1, row("services", 204).getIntValue("statusValid"));
        }
    }
}
