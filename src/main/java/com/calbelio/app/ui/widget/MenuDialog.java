/*
 * Dialog laid out as a full-width panel anchored to the bottom of the screen, with a transparent
 * window background and the app's dialog animation. Both the back key and a touch outside cancel
 * it.
 */
package com.calbelio.app.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.calbelio.app.R;

public class MenuDialog extends Dialog {

    public MenuDialog(Context context) {
        this(context, R.style.AppDialog);
    }

    public MenuDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setWindowAnimations(R.style.AppDialogAnimStyle);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager windowManager = window.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // These window attributes are changed in onCreate, once the window exists, and take effect
        // when written back with setAttributes.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }
}
