/*
 * Tests a service's moments: a visitor browsing them with the big-picture pager, the owner
 * deleting one, composing and posting a moment with picked and captured pictures, and the
 * nine-picture limit. `news` opens the moments screen the way a page does, after the page has
 * loaded its moments. Picked paths live in the static `Bimp.drr` list, which flows from picker to
 * commit screen to preview. The tests clear it at the start, and posting empties it. The backend
 * store holds moments and uploaded bytes, so a posted moment can be checked down to its picture
 * bytes.
 */
package com.calbelio.app.service;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.mymodel.Bimp;
import com.calbelio.app.ui.view.MyOfferService_Detail_Activity_;
import com.calbelio.app.ui.view.PhotoActivity;
import com.calbelio.app.ui.view.Service_Detail_Activity_;
import com.calbelio.app.ui.view.Service_NewsCommit_Activity_;
import com.calbelio.app.ui.view.Service_NewsPickPhoto_Activity_;
import com.calbelio.app.ui.view.Service_News_Activity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends ServiceTest {

    /**
     * A short byte array used only for the byte-for-byte comparison after upload.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /** The moments screen as a page opens it (its moments link), waiting for the moments first. */
    Service_News_Activity_ news(final Activity from) {
        final ViewGroup moments = (ViewGroup) from.findViewById(R.id.service_detail_news);
        // The page loads its moments asynchronously, so the link is clicked only once the section
        // is visible and filled.
        waitFor(() -> moments.getVisibility() == View.VISIBLE && moments.getChildCount() > 0);
        from.findViewById(R.id.service_detail_news).performClick();
        return start(Service_News_Activity_.class, started(from));
    }

    /** A visitor sees 204's moments with their pictures and the big-picture pager, and no delete. */
    @Test
    public void momentsWithPicturesAndBigPicturePager() {
        // The page gets the provider as a list would hand it, built by `service(204)`.
        Service_News_Activity_ a = news(start(Service_Detail_Activity_.class, new Intent().putExtra("chid", service(204))));
        LinearLayout list = (LinearLayout) a.findViewById(R.id.linearLayout);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("冰箱不制冷？先检查门封条", text(first, R.id.service_news_content));
        assertEquals(View.GONE, first.findViewById(R.id.service_news_delete).getVisibility());
        LinearLayout pictures = (LinearLayout) list.getChildAt(1).findViewById(R.id.service_newsdetail_img);
        ((LinearLayout) pictures.getChildAt(0)).getChildAt(1).performClick();
        ViewPager pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.news_big_viewpager);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, pager.getAdapter().getCount());
    }

    /** The owner deletes a moment from his dashboard's moments. */
    @Test
    public void ownerDeletesAMoment() {
        login(5);
        JyApplication.serviceid = 204;
        // Logged in as the owner, the dashboard's moments link opens the same screen with delete
        // enabled.
        Service_News_Activity_ a = news(start(MyOfferService_Detail_Activity_.class));
        final LinearLayout list = (LinearLayout) a.findViewById(R.id.linearLayout);
        list.getChildAt(0).findViewById(R.id.service_news_delete).performClick();
        confirm();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("今天上门修好了三台空调", text(list.getChildAt(0), R.id.service_news_content));
        // After the delete, the store holds one moment for member 5.
        assertEquals(1, backend.store.where("moments", "memberId", 5).size());
    }

    /** Pick a picture, take one, preview and remove one, write the text and post: the moment is kept with its picture. */
    @Test
    public void pickTakePreviewRemoveAndPost() throws Exception {
        login(5);
        Bimp.clear();
        Bimp.act_bool = true;
        // The picker asks for content as soon as it is created, before any click.
        Service_NewsPickPhoto_Activity_ pick = Robolectric.buildActivity(Service_NewsPickPhoto_Activity_.class).setup().get();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(pick).peekNextStartedActivityForResult().intent.getAction());
        pick(pick, picture("a.png", PNG));
        assertEquals(1, Bimp.drr.size());
        Service_NewsCommit_Activity_ a = start(Service_NewsCommit_Activity_.class, started(pick));

        GridView grid = (GridView) a.findViewById(R.id.service_news_img);
        // With one picture in the grid, position 1 is the add cell, which opens the capture popup.
        grid.performItemClick(null, 1, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popwin_catpture_btn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals("content", ((android.net.Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The result carries no data, since the shot goes to the output Uri; a second path is
        // added.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(2, Bimp.drr.size());
        // The commit screen is reopened with the intent the result started, now showing three
        // cells: two pictures and the add cell.
        a = start(Service_NewsCommit_Activity_.class, started(a));
        grid = (GridView) a.findViewById(R.id.service_news_img);
        assertEquals(3, grid.getAdapter().getCount());

        // Position 1 is now the second picture, so the preview opens at index 1, shown as "2/2".
        grid.performItemClick(null, 1, 0);
        Intent preview = started(a);
        assertEquals(1, preview.getIntExtra("ID", -1));
        ActivityController<PhotoActivity> photoScreen = Robolectric.buildActivity(PhotoActivity.class, preview).setup();
        PhotoActivity photo = photoScreen.get();
        assertEquals("2/2", text(photo.getWindow().getDecorView(), R.id.photo_index));
        photo.findViewById(R.id.photo_del).performClick();
        // Deleting in the preview removes that path from the shared list, leaving only the picked
        // picture.
        assertEquals(1, Bimp.drr.size());
        // back from the preview: its late image load must not lay out a pager over the posted list
        photoScreen.pause().stop().destroy();

        ((android.widget.EditText) a.findViewById(R.id.service_news_edit)).setText("新到一批配件");
        menu(a, R.id.action_servicenews_send);
        final Activity commit = a;
        waitFor(commit::isFinishing);
        List<JSONObject> mine = backend.store.where("moments", "memberId", 5);
        // The newest moment of member 5 is the one just posted. Its first image key must map to
        // the picked bytes, because the captured shot was removed.
        JSONObject posted = mine.get(mine.size() - 1);
        assertEquals("新到一批配件", posted.getString("content"));
        assertArrayEquals(PNG, backend.store.uploads.get(posted.getJSONArray("images").getString(0)));
        // Posting empties the shared list.
        assertEquals(0, Bimp.drr.size());
    }

    /** A tenth picture is refused by the picker. */
    @Test
    public void pickerRefusesATenthPicture() {
        Bimp.clear();
        // Nine paths already picked make the picker refuse on creation, with a toast and finishing
        // itself.
        for (int i = 0; i < 9; i++) Bimp.drr.add("/p" + i + ".jpg");
        Service_NewsPickPhoto_Activity_ pick = Robolectric.buildActivity(Service_NewsPickPhoto_Activity_.class).setup().get();
        assertEquals("最多选择9张图片", toast());
        assertTrue(pick.isFinishing());
        // Cleared again so the fake paths do not leak into other tests.
        Bimp.clear();
    }
}
