/*
 * Picks a photo and uploads it as a service's icon, with the chosen image paths kept in the shared
 * static list Bimp.drr. Tapping the image opens PhotoActivity when a path is stored, and otherwise
 * shows a capture-or-pick popup. A captured photo comes back through onActivityResult, and this
 * screen then restarts so the stored photo gets shown. The send menu maps each stored path to a
 * .jpg file under MyFileUtils.SDPATH and uploads the files. On success it clears the directories
 * and Bimp state and finishes.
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
import com.calbelio.app.model.CustomPopUpWindow;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.model.MyOIconCommitTypeResponse;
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
public class MyOfferService_IconCommit_Activity extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches for a captured photo.
     */
    private static final int TAKE_PICTURE = 0x000000;
    @ViewById
    ImageView myofferservice_icon_img;
    private String path;
    private boolean ismyiconcommit = true;
    private UploadRequest postrequest;
    private CustomPopUpWindow popupwindow;
    private String acttag;

    @AfterViews
    void setupViews() {
        Bimp.act_bool = true;
        setTitleName(getString(R.string.myofferservice_iconcommittitlestr));
        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));

        toolbar.inflateMenu(R.menu.menu_servicenews_send);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.d("item===","" + item.getItemId());
                if(item.getItemId() == R.id.action_servicenews_send){//发布

                    List<File> files = new ArrayList<File>();
                    for(int i=0;i<Bimp.drr.size();i++){
                        // The file name is taken between the last "/" and the last ".". For
                        // example, "/a/b/x12.png" gives "x12", which becomes SDPATH/x12.jpg.
                        String Str = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1,  Bimp.drr.get(i).lastIndexOf("."));
                        Log.d("gdfdsfsd","gdsgsd"+ Bimp.drr.get(i).substring(0,Bimp.drr.get(i).lastIndexOf("/")+1)  +
                                "--" +Bimp.drr.get(i));
                        File f = new File(MyFileUtils.SDPATH,Str + ".jpg");
                        files.add(f);
                    }

                    postrequest = new UploadRequest("/api/member/memberservice/photo");
                    postrequest.addParam("uid", JyApplication.uid);
                    postrequest.addParam("serviceId", JyApplication.serviceid);
                    if(files.size()>0){
                        for(int i=0;i<files.size();i++) {
                            // Every file is sent under the same "img" parameter, together with the
                            // current uid and serviceId.
                            postrequest.addFileParam("img", files.get(i));
                        }
                    }

                    postrequest.execute(new ResponseListener<MyOIconCommitTypeResponse>() {
                        @Override
                        public void onResponseEntity(int errCode, MyOIconCommitTypeResponse entity) {
                            if(entity != null){
                                Log.d("content==",""+entity.memberservice.name);
                                Toast.makeText(getActivity(), "更新成功", Toast.LENGTH_SHORT).show();
                                // After a successful upload the shared state is reset, so the next
                                // screen starts with no stored photos.
                                MyFileUtils.deleteDir();
                                MyFileUtils.deleteCDir();
                                Bimp.drr.removeAll(Bimp.drr);
                                Bimp.max = 0;
                                finish();
                            }
                        }
                    });


                }
                return true;
            }
        });

        if (Bimp.drr.size() > 0) {
            loading();
        } else {
            // With no stored path, the plus image invites the user to add a photo.
            myofferservice_icon_img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.plus));
        }

        myofferservice_icon_img.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // When a photo is already stored, PhotoActivity is opened with the stored count as "ID".
        // Otherwise the popup offers capture or pick and anchors at the bottom.
        if(Bimp.drr.size()>0){
            Intent intent = new Intent(getActivity(), PhotoActivity.class);
            intent.putExtra("ID", Bimp.drr.size());
            startActivity(intent);
        }else {
            popupwindow = new CustomPopUpWindow(MyOfferService_IconCommit_Activity.this,
                    null, getResources().getString(R.string.service_news_img_catpure),
                    getResources().getString(R.string.service_news_img_pick_photo), getActivity(), ismyiconcommit);
            popupwindow.showAtLocation((View) findViewById(R.id.myofferservice_icon_img), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void loading() {
    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 shows the first stored path through Glide, or the plus image if none is
            // stored; any other value is ignored.
            switch (msg.what) {
                case 1:
                     if(Bimp.drr.size() > 0)
                        Glide.with(getActivity())
                            .load(Bimp.drr.get(0))
                            .into(myofferservice_icon_img);
                    else
                        myofferservice_icon_img.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.mipmap.plus));
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onRestart() {
        loading();
        super.onRestart();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only TAKE_PICTURE is handled; any other request code is ignored.
        switch (requestCode) {
            case TAKE_PICTURE:
                path = CustomPopUpWindow.path;
                Log.d("path======newsss", "" + path);
                // A photo is added only while fewer than two are stored. A new instance of this
                // screen then takes this one's place so the stored photo gets shown.
                if (Bimp.drr.size() < 2 && resultCode == RESULT_OK) {
                    Bimp.drr.add(path);
                    // The class with the trailing underscore is the AndroidAnnotations subclass,
                    // which the @EActivity setup needs in order to run.
                    Intent intent = new Intent(getActivity(), MyOfferService_IconCommit_Activity_.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

}
