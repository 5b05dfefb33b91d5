/*
 * Shows a full-screen transparent popup with three buttons: capture, pick and cancel. The capture
 * button starts the camera and has it write a new JPEG under the app's internal files directory.
 * Its location goes into the static field path, which every instance shares. The camera result is
 * delivered to act with request code TAKE_PICTURE. The pick button opens
 * MyInfo_iconPickPhoto_Activity_ and passes the ismyiconcommit flag along. All three buttons
 * dismiss the popup after doing their work.
 */
package com.calbelio.app.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.calbelio.app.R;
import com.calbelio.app.ui.view.MyInfo_iconPickPhoto_Activity_;

import java.io.File;

public class MyInfoCustomPopUpWindow extends PopupWindow implements
        View.OnClickListener {
    private View mainview;
    private LayoutInflater inflater;
    private final Button popwin_catpture_btn, popwin_pick_btn;
    private Button cancel_btn;
    private String capture, pick;
    private Context context;
    private final Activity act;
    /**
     * The request code that comes back with the camera result in act's onActivityResult; its value
     * is 0.
     */
    private static final int TAKE_PICTURE = 0x000000;
    /**
     * Holds the target file of the latest capture. Each capture overwrites it, and it stays empty
     * until the first capture.
     */
    public static String path = "";
    private ImageView popwin_divide;
    /**
     * Forwarded unchanged to the pick activity as the boolean extra "ismyiconcommit".
     */
    private final boolean ismyiconcommit;
    private String FORCOMMIT = "forcommit";

    /**
     * capture and pick are the button labels. act receives the camera result, and context starts
     * the pick activity.
     */
    public MyInfoCustomPopUpWindow(Context context, View.OnClickListener itemclick,
                                   String capture, String pick, Activity act, boolean ismyiconcommit) {
        super(context);
        this.context = context;
        this.capture = capture;
        this.pick = pick;
        this.act = act;
        this.ismyiconcommit = ismyiconcommit;
        inflater = LayoutInflater.from(context);
        mainview = inflater.inflate(R.layout.call_popupwindow, null);
        popwin_catpture_btn = (Button) mainview
                .findViewById(R.id.popwin_catpture_btn);
        cancel_btn = (Button) mainview.findViewById(R.id.popwin_cancel_btn);
        popwin_pick_btn = (Button) mainview.findViewById(R.id.popwin_pick_btn);
        popwin_catpture_btn.setText(capture);
        popwin_catpture_btn.setOnClickListener(this);
        popwin_pick_btn.setText(pick);
        popwin_pick_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.FILL_PARENT);
        this.setContentView(mainview);
        // Focusable, so that the back key reaches the popup and closes it.
        this.setFocusable(true);
        // The background is fully transparent, so the layout's own backdrop shows through. A
        // non-null background is also what lets PopupWindow dismiss on back or on an outside
        // touch.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void onClick(View v) {

        // Buttons are matched by object identity, so a given view can match at most one of these
        // branches.
        if (v == popwin_catpture_btn) {
            capture();
            // The popup closes right after the camera starts, because the result goes to act and
            // not to this popup.
            this.dismiss();
        }
        if (v == popwin_pick_btn) {
            Intent intent = new Intent();
            intent.setClass(context, MyInfo_iconPickPhoto_Activity_.class);
            intent.putExtra("ismyiconcommit", ismyiconcommit);
            context.startActivity(intent);
            this.dismiss();
        }
        if (v == cancel_btn) {
            this.dismiss();
        }

    }

    private void capture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The directory lives in internal storage. mkdirs runs only when the directory is missing,
        // and its return value is ignored.
        File filedir = new File(context.getFilesDir() + "/myimage");
        if (!filedir.exists())

            filedir.mkdirs();
        // The file name is the millisecond timestamp, giving a path like
        // <filesDir>/myimage/<millis>.jpg, so each capture gets a fresh file.
        path = filedir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
        Log.d("path======custo", "" + path);
        File file = new File(path);
        // The camera app may only write here through a content Uri that this app grants.
        Uri imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        // With EXTRA_OUTPUT set, the camera writes the full image to that Uri instead of returning
        // a thumbnail in the result data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        act.startActivityForResult(intent, TAKE_PICTURE);

    }

}
