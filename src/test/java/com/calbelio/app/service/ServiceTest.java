package com.calbelio.app.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.AppTest;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.prefs.MemberPrefs_;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Api;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the services tests. */
abstract class ServiceTest extends AppTest {

    /** Service id as the app gets it in a list (the stand-in's own answer shape). */
    MemberServiceTrackType service(long id) {
        return JSON.parseObject(JSON.toJSONString(Api.service(backend.store, row("services", id))), MemberServiceTrackType.class);
    }

    JSONObject row(String table, long id) {
        return backend.store.get(table, id);
    }

    /** The member stands at lat/lng: as the location stand-in leaves it in prefs and JyApplication. */
    void at(double lat, double lng) {
        new MemberPrefs_(app).edit().lat().put("" + lat).lng().put("" + lng).apply();
        JyApplication.lat = lat;
        JyApplication.lng = lng;
    }

    /** A picture file with these bytes in the app's files dir. */
    File picture(String name, byte[] bytes) throws Exception {
        File f = new File(app.getExternalFilesDir("gallery"), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(bytes);
        }
        return f;
    }

    /** Answers a picker's gallery request with the picture; the picker then opens its next screen. */
    static void pick(Activity picker, File f) {
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    static void menu(Activity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a new dialog (other than before) and presses its button. */
    static void confirm(final Dialog before, int button) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        Dialog d = ShadowDialog.getLatestDialog();
        View b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(button)
                : ((android.support.v7.app.AlertDialog) d).getButton(button);
        b.performClick();
        idle();
    }

    static void confirm() {
        confirm(null, DialogInterface.BUTTON_POSITIVE);
    }

    static RecyclerView rows(final RecyclerView rv, final int n) {
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= n);
        return rv;
    }

    static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }
}
