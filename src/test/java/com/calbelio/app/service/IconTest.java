/*
 * Tests the picture-upload flows for a service icon and a member avatar. A picker activity
 * receives a gallery result, or the commit screen receives a camera result, and the picked path
 * lands in the static `Bimp.drr` list. The commit screen's send action then uploads the file. The
 * backend keeps uploaded bytes in `store.uploads`, keyed by the name written to the row's icon or
 * head column. That lets each test compare bytes end to end. `Bimp` is static, so every test
 * clears it before use.
 */
package com.calbelio.app.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.mymodel.Bimp;
import com.calbelio.app.mymodel.MyFileUtils;
import com.calbelio.app.ui.view.MyInfo_IconCommit_Activity_;
import com.calbelio.app.ui.view.MyInfo_iconPickPhoto_Activity_;
import com.calbelio.app.ui.view.MyOfferService_IconCommit_Activity_;
import com.calbelio.app.ui.view.Service_NewsPickPhoto_Activity_;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class IconTest extends ServiceTest {

    /**
     * A short byte array whose only job is to be compared byte for byte after upload.
     */
    static final byte[] JPG = {(byte) 0xff, (byte) 0xd8, 9, 8, 7};

    /** Picks one picture with the given picker; answers the screen it opens to upload it. */
    Intent pickOne(Activity picker) throws Exception {
        // Redirects `MyFileUtils.SDPATH` to a directory under the app's external files, so files
        // written while picking land somewhere writable in the test.
        MyFileUtils.SDPATH = app.getExternalFilesDir("formats").getAbsolutePath();
        // The gallery result carries the file's Uri. Exactly one path must then be collected, and
        // the picker's next started intent is returned.
        pick(picker, picture("me.jpg", JPG));
        assertEquals(1, Bimp.drr.size());
        return started(picker);
    }

    /** My service's icon: picked and uploaded, it becomes the service's icon. */
    @Test
    public void serviceIcon() throws Exception {
        login(5);
        // The global service id tells the commit screen which service's icon to update.
        JyApplication.serviceid = 204;
        Bimp.clear();
        Bimp.act_bool = true;
        Intent next = pickOne(Robolectric.buildActivity(Service_NewsPickPhoto_Activity_.class,
                new Intent().putExtra("ismyiconcommit", true)).setup().get());
        MyOfferService_IconCommit_Activity_ a = start(MyOfferService_IconCommit_Activity_.class, next);
        menu(a, R.id.action_servicenews_send);
        // The upload runs asynchronously, and the screen finishing marks it done.
        waitFor(a::isFinishing);
        // The service row's icon column holds the upload key, and the bytes stored under it must
        // equal the picked bytes.
        assertArrayEquals(JPG, backend.store.uploads.get(row("services", 204).getString("icon")));
    }

    /** My avatar: picked and uploaded, it becomes my head. */
    @Test
    public void myAvatar() throws Exception {
        login(1);
        Bimp.clear();
        Bimp.act_bool = true;
        Intent next = pickOne(Robolectric.buildActivity(MyInfo_iconPickPhoto_Activity_.class).setup().get());
        assertEquals(MyInfo_IconCommit_Activity_.class.getName(), next.getComponent().getClassName());
        MyInfo_IconCommit_Activity_ a = start(MyInfo_IconCommit_Activity_.class, next);
        menu(a, R.id.action_servicenews_send);
        waitFor(a::isFinishing);
        assertArrayEquals(JPG, backend.store.uploads.get(row("members", 1).getString("head")));
    }

    /** My avatar from the camera: the camera app writes the shot through the Uri it is handed, and the screen takes that file. */
    @Test
    public void myAvatarFromCamera() throws Exception {
        login(1);
        Bimp.clear();
        MyInfo_IconCommit_Activity_ a = start(MyInfo_IconCommit_Activity_.class);
        a.findViewById(R.id.myofferservice_icon_img).performClick();
        // The avatar click opens a popup, and its capture button launches the camera for a result.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popwin_catpture_btn).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is handed a content Uri to write its shot through.
        assertEquals("content", shot.getScheme());
        // The test does what a camera app would do: it writes the bytes through the Uri it was
        // handed.
        try (OutputStream o = app.getContentResolver().openOutputStream(shot)) {
            o.write(JPG);
        }
        // The result carries no data Intent, because the shot is already at the output Uri. The
        // screen must copy it into a file listed first in `Bimp.drr`.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(JPG, Files.readAllBytes(new File(Bimp.drr.get(0)).toPath()));
    }
}
