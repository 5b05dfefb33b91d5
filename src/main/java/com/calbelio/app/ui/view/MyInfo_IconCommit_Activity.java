/*
 * Lets the user choose a new profile picture and upload it to the member edit endpoint. The chosen
 * image paths live in the static list Bimp.drr, shared with the picker popup and PhotoActivity,
 * and this screen displays the first of them. Tapping the image opens PhotoActivity when a path is
 * held or the capture/pick popup when none is, and a capture result adds the popup's static path
 * and restarts this screen to redraw it. The send menu item uploads one file per held path
 * together with uid, and on a non-null response clears the caches, the list and Bimp.max before
 * finishing.
 */
package com.calbelio.app.ui.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.MyInfoCustomPopUpWindow;
import com.calbelio.app.model.MyInfoIconCommitTypeResponse;
import com.calbelio.app.mymodel.Bimp;
import com.calbelio.app.mymodel.MyFileUtils;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.net.UploadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myoffservice_iconcommit)
public class MyInfo_IconCommit_Activity extends BaseToolbarActivity implements View.OnClickListener{

	private String path;
	
	@ViewById
	ImageView myofferservice_icon_img;
	
	/**
	 * Request code 0, the only one onActivityResult acts on.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	
	private MyInfoCustomPopUpWindow popupwindow;
	
	private UploadRequest postrequest;
	
	private String acttag;

    private boolean ismyiconcommit=true;
	
	@AfterViews
	void setupViews(){
        Bimp.act_bool = true;

		setTitleName(getString(R.string.myofferservice_iconcommittitlestr));
		
		toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
		toolbar.inflateMenu(R.menu.menu_servicenews_send);
        // Returns true for every menu item, so items other than send count as handled but do
        // nothing.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	Log.d("item===",""+item.getItemId());
                if (item.getItemId() == R.id.action_servicenews_send) {// 上传头像
                	List<File> files = new ArrayList<File>();  //定义图片集合
                	for(int i =0;i<Bimp.drr.size();i++){
                		//按文件名取SD卡目录下对应的.jpg文件
                		String Str =Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/")+1, Bimp.drr.get(i).lastIndexOf(".")); 
                		 Log.d("gdfdsfsd", "gdsgsd"+Bimp.drr.get(i).substring(0,Bimp.drr.get(i).lastIndexOf("/")+1)+"--"+Bimp.drr.get(i));
            		     // For "/x/y/abc.png" the name is "abc" and the file sent is abc.jpg in
            		     // MyFileUtils.SDPATH, not the path held in the list; each path needs a
            		     // "." after its last "/", or substring throws.
            		     File f = new File(MyFileUtils.SDPATH, Str + ".jpg");
                		files.add(f);
                	}                	
                	 postrequest= new UploadRequest("/api/member/info/edit");
                	 
                     postrequest.addParam("uid", JyApplication.uid);
                	 if(files.size()>0){
                		 for(int i = 0;i<files.size();i++){
                			 // Every file is added under the same field name, head.
                			 postrequest.addFileParam("head", files.get(i));
                		 }                		 
                	 }
                	 
                	 postrequest.execute(new ResponseListener<MyInfoIconCommitTypeResponse>() {
	                        @Override
	                        public void onResponseEntity(int code,
	                        		MyInfoIconCommitTypeResponse response) {
	                            // A null response leaves the list, the cached files and the screen
	                            // as they are, so the user can send again.
	                            if (response != null) {
	                                Log.d("content==",""+response.member.name);
                                    Toast.makeText(getActivity(), "更新成功", Toast.LENGTH_SHORT).show();
                                    //清空缓存
                                    MyFileUtils.deleteDir();
                                    MyFileUtils.deleteCDir();
                                    // Emptying the shared list means the next visit to this screen
                                    // starts with the plus placeholder.
                                    Bimp.drr.removeAll(Bimp.drr);
                                    Bimp.max=0;
                                    finish();

	                            }
	
	                        }
	                    });
                }
                return true;
            }
        });
        // With a path held the first one is shown; otherwise the plus image invites a tap.
        if(Bimp.drr.size()>0){
			loading();
            Glide.with(getActivity()).load(Bimp.drr.get(0)).into(myofferservice_icon_img);
		}else{
			myofferservice_icon_img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.plus));
		}
		
		myofferservice_icon_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		//用户信息图像的设置
		if(Bimp.drr.size()>0){
			 Intent intent = new Intent(getActivity(), PhotoActivity.class);
			 // ID carries the number of held paths to PhotoActivity.
			 intent.putExtra("ID", Bimp.drr.size());
			 startActivity(intent);
		}else{
			popupwindow = new MyInfoCustomPopUpWindow(this, null,getResources().getString(R.string.service_news_img_catpure),getResources().getString(R.string.service_news_img_pick_photo), getActivity(),ismyiconcommit);
			popupwindow.showAtLocation((View) findViewById(R.id.myofferservice_icon_img), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	
	/**
	 * Message 1 redraws the image from drr the same way setupViews does; other message codes are
	 * ignored.
	 */
	Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what){
				case 1:
					if(Bimp.drr.size()>0){
                        Glide.with(getActivity()).load(Bimp.drr.get(0)).into(myofferservice_icon_img);
                    }else{
						myofferservice_icon_img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.plus));
					}				
					break;
				}
				super.handleMessage(msg);
			}
	 };

	public void loading() {
	 
	}

    @Override
    protected void onRestart() {
    	loading();
    	super.onRestart();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode){
			case TAKE_PICTURE:
				path = MyInfoCustomPopUpWindow.path;
				Log.d("path======newsss",""+path);
				// The path comes from the static MyInfoCustomPopUpWindow.path and is added only while
				// fewer than two are held. A new instance of this screen then takes this one's place
				// to show it.
				if(Bimp.drr.size() < 2 && resultCode == RESULT_OK){
					Bimp.drr.add(path);
					// Starting MyInfo_IconCommit_Activity_ runs setupViews again, which shows the
					// first path in drr.
					Intent intent = new Intent(getActivity(), MyInfo_IconCommit_Activity_.class);
					startActivity(intent);
					finish();
				}
				break;
		   default:
			   break;
		}
	}
}
