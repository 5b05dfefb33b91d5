/*
 * Full-screen, transparent popup with three buttons. Capture starts the camera, which writes to a
 * new file; pick opens Service_NewsPickPhoto_Activity_ with the ismyiconcommit flag; cancel only
 * closes the popup. Every button dismisses the window after its action. The camera result returns
 * to act's onActivityResult with request code TAKE_PICTURE, and the file written is the one named
 * by the static path, which each capture overwrites.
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
import com.calbelio.app.ui.view.Service_NewsPickPhoto_Activity_;

import java.io.File;

public class CustomPopUpWindow extends PopupWindow implements View.OnClickListener {
	private Context context;
	private final Button popwin_catpture_btn;
	private Button cancel_btn;
	private View mainview;
	private LayoutInflater inflater;
	private ImageView popwin_divide;
	private final Button popwin_pick_btn;
	private String capture;
	private String pick;
	private final Activity act;
	private final boolean ismyiconcommit;
	public static final int TAKE_PICTURE = 0;
	/**
	 * Public and static, so it holds the latest capture's file path across instances; it stays
	 * empty until the first capture.
	 */
	public static String path="";
	private String FORCOMMIT="forcommit";

	public CustomPopUpWindow(Context context,View.OnClickListener itemclick,String capture,String pick,Activity act,boolean ismyiconcommit){
		super(context);
		this.context=context;
		this.capture=capture;
		this.pick=pick;
		this.act=act;
		this.ismyiconcommit=ismyiconcommit;
		inflater=LayoutInflater.from(context);
		mainview=inflater.inflate(R.layout.call_popupwindow,null);
		popwin_catpture_btn=(Button) mainview.findViewById(R.id.popwin_catpture_btn);
		cancel_btn=(Button) mainview.findViewById(R.id.popwin_cancel_btn);
		popwin_pick_btn = (Button) mainview.findViewById(R.id.popwin_pick_btn);
		popwin_catpture_btn.setText(capture);
		popwin_catpture_btn.setOnClickListener(this);
		popwin_pick_btn.setText(pick);
		popwin_pick_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		// FILL_PARENT in both directions makes the popup cover the whole screen.
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setContentView(mainview);
		// A focusable popup with a background drawable closes on a back press and on outside
		// touches; the drawable here is fully transparent.
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);

	}

	
	
	@Override
	public void onClick(View v) {
		// The checks are separate ifs, but a click view matches at most one of the three buttons.
		if(v==popwin_catpture_btn){
			capture();
			this.dismiss();
		}
		if(v==popwin_pick_btn){
			Intent intent = new Intent();
			intent.setClass(context,Service_NewsPickPhoto_Activity_.class);
			intent.putExtra("ismyiconcommit", ismyiconcommit);
			context.startActivity(intent);
			this.dismiss();
		}
		if(v==cancel_btn){
			this.dismiss();
		}
	}
	
	private void capture(){
		if (mainview != null) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// action is capture
			// App-specific external storage needs no storage permission, and mkdirs creates the
			// myimage folder on first use.
			File filedir = new File(mainview.getContext().getExternalFilesDir("myimage").getAbsolutePath());
			if (!filedir.exists()) {
				filedir.mkdirs();
			}
			// Files are named by the current time in milliseconds, for example 1234567890123.jpg,
			// so captures in different milliseconds get distinct names.
			path=filedir.getPath()+"/"+ String.valueOf(System.currentTimeMillis())+".jpg";
			Log.d("path======custo",""+path);
			File file=new File(path);
			// The camera app gets a content Uri for the file: a file Uri may not leave the app.
			Uri imgPath=FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imgPath);
			// 按下相机，完成后出现的界面
			act.startActivityForResult(intent, TAKE_PICTURE);
		}
	}
	
	
	
}
