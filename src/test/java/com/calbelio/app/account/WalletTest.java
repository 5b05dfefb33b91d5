/*
 * Exercises the member wallet screen and what it opens: header data from member 1's backend row,
 * links to ten other screens, changing the head image by gallery or camera, and editing name and
 * phone. Every test enters through wallet(), which waits for the member name so the screen has
 * loaded before anything is clicked.
 */
package com.calbelio.app.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.calbelio.app.R;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.CheckCashingActivity_;
import com.calbelio.app.ui.InviteActivity_;
import com.calbelio.app.ui.MemberCardListActivity_;
import com.calbelio.app.ui.MemberEditActivity_;
import com.calbelio.app.ui.MemberFavActivity_;
import com.calbelio.app.ui.MemberIncomeActivity_;
import com.calbelio.app.ui.MemberPointActivity_;
import com.calbelio.app.ui.MemberReceiverListActivity_;
import com.calbelio.app.ui.MemberRelationActivity_;
import com.calbelio.app.ui.MemberWalletActivity_;
import com.calbelio.app.ui.RechargePayActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AccountTest {

    /**
     * Logs in member 1, starts the wallet and returns it once the user name shows the loaded
     * member.
     */
    MemberWalletActivity_ wallet() {
        login(1);
        MemberWalletActivity_ a = start(MemberWalletActivity_.class);
        waitFor(() -> text(a.findViewById(android.R.id.content), R.id.userName).equals("张三"));
        return a;
    }

    @Test
    public void walletShowsMemberAndLinksOpenScreens() {
        MemberWalletActivity_ a = wallet();
        View v = a.findViewById(android.R.id.content);
        assertEquals("普通会员", text(v, R.id.userLevel));
        assertEquals("积分：1200", text(v, R.id.memberScore));
        assertEquals("圈子：2", text(v, R.id.memberDown));
        assertEquals("¥ 35.50", text(v, R.id.income));
        // Parallel arrays: clicking ids[i] must start to[i].
        int[] ids = {R.id.recharge, R.id.checkCashing, R.id.checkIncome, R.id.cardList, R.id.userinfo, R.id.userfav,
                R.id.userreceiver, R.id.memberScore, R.id.memberDown, R.id.invite};
        Class<?>[] to = {RechargePayActivity_.class, CheckCashingActivity_.class, MemberIncomeActivity_.class,
                MemberCardListActivity_.class, MemberEditActivity_.class, MemberFavActivity_.class,
                MemberReceiverListActivity_.class, MemberPointActivity_.class, MemberRelationActivity_.class, InviteActivity_.class};
        for (int i = 0; i < ids.length; i++) {
            click(a, ids[i]);
            assertEquals(to[i].getName(), started(a).getComponent().getClassName());
        }
    }

    /**
     * Clicks the head image, picks the given item from the latest dialog and returns the intent
     * started for its result. The tests use item 1 for the gallery and 0 for the camera.
     */
    Intent chooseHead(Activity a, int item) {
        click(a, R.id.userHead);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(item);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    @Test
    public void headFromGalleryOrCameraIsCroppedAndUploaded() {
        MemberWalletActivity_ a = wallet();
        // An 8×8 bitmap in the "data" extra is the image result used for both the gallery and the
        // crop step.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Intent pick = chooseHead(a, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery result is uploaded directly; the new head path begins with /img/u/.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
        waitFor(() -> member(1).getString("head").startsWith("/img/u/"));
        waitFor(() -> "更新成功".equals(toast()));
        String first = member(1).getString("head");

        Intent camera = chooseHead(a, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("content", ((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The camera writes to the content URI it was given, so it returns no data; the screen
        // then starts a crop on it.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, data);
        // The cropped upload gives a new head path, and the backend keeps the upload under that
        // path.
        waitFor(() -> !first.equals(member(1).getString("head")));
        assertTrue(backend.store.uploads.containsKey(member(1).getString("head")));
    }

    @Test
    public void editChangesNameAndPhoneTakenPhoneRefused() {
        MemberWalletActivity_ w = wallet();
        click(w, R.id.userinfo);
        MemberEditActivity_ a = start(MemberEditActivity_.class, started(w));
        assertEquals("13800000001", text(a.findViewById(android.R.id.content), R.id.phone));
        // A number already held by another member is refused, and the stored mobile stays
        // unchanged.
        type(a, R.id.phone, "13800000002");
        click(a, R.id.submit);
        waitFor(() -> "该手机号已被使用".equals(toast()));
        assertFalse(a.isFinishing());
        assertEquals("13800000001", member(1).getString("mobile"));

        type(a, R.id.name, "张三丰");
        type(a, R.id.phone, "13900000001");
        click(a, R.id.submit);
        finished(a);
        assertEquals("修改成功", toast());
        assertEquals("张三丰", member(1).getString("name"));
        assertEquals("13900000001", member(1).getString("mobile"));
        // The new name is also written to prefs, not only to the backend.
        assertEquals("张三丰", new MemberPrefs_(a).username().get());
    }
}
