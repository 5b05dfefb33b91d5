/*
 * Shows a single image in a full-screen transparent popup and closes when the image or its
 * surrounding layout is tapped. The constructor does all the setup, including handing the icon to
 * Glide, so the caller only has to show the popup. Glide loads the image from the Uri that
 * Image.toUri builds from the icon string, and the image can appear before or after the popup is
 * shown.
 */
package com.calbelio.app.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.calbelio.app.R;
import com.calbelio.app.util.Image;

public class Service_dIconShowPopUpWindow extends PopupWindow implements
        View.OnClickListener {
    private final View mainview;
    private final LayoutInflater inflater;
    private final ImageView service_diconshowImage;
    private final LinearLayout service_diconshowlay;
    private final String icon;

    private final Context context;


    /**
     * icon is converted by Image.toUri, and the Glide load starts inside this constructor, before
     * the popup is displayed.
     */
    public Service_dIconShowPopUpWindow(Context context, String icon,
                                        Activity act) {
        super(context);
        this.context = context;
        this.icon = icon;
        inflater = LayoutInflater.from(context);
        mainview = inflater.inflate(R.layout.servicediconshow_popupwindow,
                null);
        service_diconshowImage = (ImageView) mainview
                .findViewById(R.id.service_diconshowImage);
        service_diconshowlay = (LinearLayout) mainview
                .findViewById(R.id.service_diconshowlay);

        // The image and its container share this listener, so a tap on either one closes the
        // popup.
        service_diconshowImage.setOnClickListener(this);
        service_diconshowlay.setOnClickListener(this);
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.FILL_PARENT);
        this.setContentView(mainview);
        // Focusable, so that the back key reaches the popup and dismisses it.
        this.setFocusable(true);
        // Glide is bound to the image view's context, so the request follows that context's
        // lifecycle rather than the popup's.
        Glide.with(service_diconshowImage.getContext())
                .load(Image.toUri(icon)).into(service_diconshowImage);

        // The transparent background keeps the layout's own backdrop visible. A non-null
        // background also lets PopupWindow dismiss on an outside touch.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void onClick(View v) {
        if (v == service_diconshowImage) {

            this.dismiss();
        }
        if (v == service_diconshowlay) {
            this.dismiss();
        }
    }

}
