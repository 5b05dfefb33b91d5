/*
 * Opens the system content picker once, copies each returned image to a new .jpg file under
 * MyFileUtils.SDPATH, appends the paths to the static Bimp.drr list until max() is reached, then
 * finishes. max() and commitActivity() are hooks that subclasses override, as the icon picker does
 * to allow one picture and open its own commit screen. The commit screen opens only when at least
 * one picture was added and Bimp.act_bool is true, and the flag is then cleared.
 */
package com.calbelio.app.ui.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.calbelio.app.mymodel.Bimp;
import com.calbelio.app.mymodel.MyFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Picks pictures with the system picker, copies them as .jpg into MyFileUtils.SDPATH and adds
 * their paths to Bimp.drr (up to 9, or 1 for an icon). As with a camera shot, the commit screen is
 * then opened while Bimp.act_bool is set.
 */
@EActivity
public class Service_NewsPickPhoto_Activity extends Activity {

    /**
     * Request code checked in onActivityResult so other results are ignored.
     */
    private static final int PICK = 1;

    /**
     * Chooses both the limit and the commit screen used by the default hooks.
     */
    @Extra
    boolean ismyiconcommit;

    protected int max() {
        return ismyiconcommit ? 1 : 9;
    }

    protected Class<?> commitActivity() {
        return ismyiconcommit ? MyOfferService_IconCommit_Activity_.class : Service_NewsCommit_Activity_.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // On recreation the picker was already launched, and launching it again would open a
            // second one; the pending result still reaches onActivityResult.
            return;
        }
        // When the list is already full, for example 9 of 9, the screen shows the limit in a toast
        // and closes without opening the picker.
        if (Bimp.drr.size() >= max()) {
            Toast.makeText(this, "最多选择" + max() + "张图片", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Multiple selection is offered only when more than one slot is free: with 7 of 9 held it
        // is on, with 8 of 9 it is off.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max() - Bimp.drr.size() > 1);
        try {
            startActivityForResult(intent, PICK);
        } catch (ActivityNotFoundException e) {
            // No app can handle the request, so the screen shows a toast and closes.
            Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            // A multi-select result arrives as ClipData and a single pick as getData(); the clip
            // is checked first, so a result carrying both is not read twice.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            int added = 0;
            for (Uri uri : uris) {
                // Picks beyond the limit are dropped silently: with 7 held and 4 picked, only 2
                // are copied.
                if (Bimp.drr.size() >= max()) {
                    break;
                }
                String path = copy(uri);
                // A picture that cannot be copied is skipped and does not count toward added.
                if (path != null) {
                    Bimp.drr.add(path);
                    added++;
                }
            }
            if (added > 0 && Bimp.act_bool) {
                startActivity(new Intent(this, commitActivity()));
                // Cleared so that later picks in the same flow add pictures without opening the
                // commit screen again.
                Bimp.act_bool = false;
            }
        }
        // Reached on cancel and failure too, so this screen never stays open after the picker.
        finish();
    }

    /**
     * Returns the path of the copy, or null when the picture cannot be read.
     */
    private String copy(Uri uri) {
        // The result of mkdirs is ignored; if the folder is missing, opening the output stream
        // fails and copy returns null.
        File dir = new File(MyFileUtils.SDPATH);
        dir.mkdirs();
        // The name joins the current time and the list size, so with 3 paths held the copy is
        // named "<millis>_3.jpg".
        File file = new File(dir, System.currentTimeMillis() + "_" + Bimp.drr.size() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            // Copies raw bytes without decoding, so the file keeps the source format whatever its
            // ".jpg" name says.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignore) {
            }
        }
    }
}
