/*
 * Checks daily check-in for a provider and for a plain member. checkin presses the button, waits
 * for a new alert dialog that is not a progress dialog, and returns its message. Passing the
 * previous dialog as before keeps a second call from reading the first answer again.
 */
package com.calbelio.app.service;

import android.app.AlertDialog;
import android.view.View;

import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.ui.view.MemberCheckinActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CheckinTest extends ServiceTest {

    String checkin(MemberCheckinActivity_ a, final AlertDialog before) {
        a.findViewById(R.id.myofferservice_checkin).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A provider's card; the first check-in of the day counts, a second says already signed. */
    @Test
    public void providerChecksInOncePerDay() {
        login(5);
        // Setting serviceid to 204 makes the screen show the provider card instead of the plain
        // member layout.
        JyApplication.serviceid = 204;
        final MemberCheckinActivity_ a = start(MemberCheckinActivity_.class);
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.service_detail_name).equals("钱师傅家电维修"));
        assertEquals("签到成功！你的排位已提升。", checkin(a, null));
        assertEquals("今天已签到了，明天继续加油！", checkin(a, ShadowAlertDialog.getLatestAlertDialog()));
        // The second check-in stored nothing: member 5 has one checkins row and service 204 has
        // signin 1.
        assertEquals(1, backend.store.where("checkins", "memberId", 5).size());
        assertEquals(1, row("services", 204).getIntValue("signin"));
    }

    /** A member without a service checks in from the plain layout. */
    @Test
    public void memberChecksIn() {
        login(1);
        MemberCheckinActivity_ a = start(MemberCheckinActivity_.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_layout).getVisibility());
        assertEquals("签到成功！你的排位已提升。", checkin(a, null));
        assertEquals(1, backend.store.where("checkins", "memberId", 1).size());
    }
}
