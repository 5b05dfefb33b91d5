/*
 * Shows the signed-in member's wallet and profile summary, and lets the member replace their
 * avatar. loadData fetches member info whenever the activity comes back to the front, fills the
 * header views and caches point, income and member for the click handlers that open other screens.
 * Tapping the avatar offers camera or gallery: the camera goes through takePhoto, doPhoto and
 * startPhotoZoom, and the gallery through smallmap. Both paths reach onActivityResult, which hands
 * the cropped bitmap to setPicToView, and that writes it under the external "temp" folder and
 * uploads it with commit.
 */
package com.calbelio.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.Member;
import com.calbelio.app.model.MemberResponse;
import com.calbelio.app.model.MyInfoCustomPopUpWindow;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.net.UploadRequest;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.Image;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wallet)
public class MemberWalletActivity extends BaseToolbarActivity implements View.OnClickListener {


    @ViewById
    TextView income;
    /**
     * Point balance from the last loadData, kept over recreation and passed to the cash and income
     * screens as "memberPoint".
     */
    @InstanceState
    Long point;
    /**
     * Income from the last loadData, passed on as "memberIncome"; it stays 0 until the first
     * response with a member arrives.
     */
    @InstanceState
    float memberIncome;
    @ViewById
    View invite;
    @ViewById
    TextView memberScore;
    @ViewById
    TextView memberDown;
    @ViewById
    ImageView userHead;
    @ViewById
    TextView userName;
    @ViewById
    TextView userLevel;
    /**
     * Member from the last loadData; userinfo hands it to the edit screen, and it is null until a
     * response carrying a member has arrived.
     */
    @InstanceState
    Member member;
    // 是否正在提交个人头像的标志位
    private boolean ismyiconcommit = true;
    /**
     * Set in setupViews to the app's external "temp" folder; takePhoto and setPicToView both write
     * their files there.
     */
    private File filePath;
    /**
     * Camera output file, deleted by commit as soon as the upload gets a response.
     */
    private File imagetakefile;
    private String imagetakepath;
    /***** 文件头像路径、裁剪头像路径、拍照头像路径 ************************************* */
    private String picPath;// 裁剪后的头像路径
    private String path;
    // 请求相机
    private static final int TAKE_PICTURE = 0;
    // 请求从相册中选择
    public final int SELECT_PIC_BY_PICK_PHOTO = 2;
    // 结果
    public final int Cutfinish = 3;
    public final int CHOOSE_BIG_PICTURE = 4;
    public final int CHOOSE_SMALL_PICTURE = 5;
    public final int SELECT_PIC_BY_TACK_PHOTO = 1;
    // 头像弹出框
    private MyInfoCustomPopUpWindow popupwindow;

    /**
     * Content Uri of the image to crop: takePhoto sets it for the camera, and doPhoto replaces it
     * with the picked Uri for request code 2. It is saved with the instance state because the
     * activity may be recreated while the camera app is in front, and doPhoto still needs it
     * afterwards.
     */
    private Uri photoUri;

    /**
     * Cropped avatar file written by setPicToView; commit uploads it as "head" and deletes it when
     * the server answers.
     */
    private File f;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getParcelable gives null when nothing was saved under "photoUri", for example when no
        // photo was started before recreation.
        photoUri = savedInstanceState.getParcelable("photoUri");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every return to the foreground, so changes made on the screens opened from
        // here show up without a manual refresh.
        loadData();
    }

    void loadData() {
        final Request request = new Request("/api/member/info");
        request.setShowProgressDialog(getActivity(), "正在查询资料，请稍候...");
        request.execute(new ResponseListener<MemberResponse>() {
            @Override
            public void onResponseEntity(int code, MemberResponse response) {
                // Cached fields and views are updated only when the response carries a member;
                // otherwise they keep their previous contents.
                if (response.member != null) {
                    point = response.member.point;
                    memberIncome = response.income;
                    member = response.member;

                    // Image.toUri turns the server's head value into a loadable Uri, and
                    // R.mipmap.ren is shown if loading fails.
                    Glide.with(getActivity()).load(Image.toUri(response.member.head)).error(R.mipmap.ren).into(userHead);

                    userName.setText(response.member.name);
                    if (response.member.memberRank != null) {
                        userLevel.setText(response.member.memberRank.name);
                    }
                    AppUtils.setPrice(income, response.income);
                    memberScore.setText("积分：" + String.valueOf(response.member.point));
                    memberDown.setText("圈子：" + String.valueOf(response.memberRelationCount));
                    // The avatar becomes clickable only after a member has loaded, so the upload
                    // dialog cannot open before member data exists.
                    userHead.setOnClickListener(MemberWalletActivity.this);
                    // 已有关系则去掉邀请入口
                    if (response.hasRelation) {
                        invite.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @AfterViews
    void setupViews() {
        filePath = getExternalFilesDir("temp");
    }

    @Click
    void recharge(View view) {
        Intent intent = new Intent(getActivity(), RechargePayActivity_.class);
        intent.putExtra("sn", "134857983475857");
        startActivity(intent);
    }

    @Click
    void checkCashing(View view) {
        Intent intent = new Intent(getActivity(), CheckCashingActivity_.class);
        intent.putExtra("memberPoint", point);
        intent.putExtra("memberIncome", memberIncome);
        startActivity(intent);
    }

    @Click
    void checkIncome(View view) {
        Intent intent = new Intent(getActivity(), MemberIncomeActivity_.class);
        intent.putExtra("memberPoint", point);
        intent.putExtra("memberIncome", memberIncome);
        startActivity(intent);
    }

    @Click
    void cardList(View view) {
        Intent intent = new Intent(getActivity(), MemberCardListActivity_.class);
        intent.putExtra("edit", true);
        startActivity(intent);
    }

    @Click
    void userinfo(View view) {
        Intent intent = new Intent(getActivity(), MemberEditActivity_.class);
        intent.putExtra("member", member);
        startActivity(intent);
    }

    @Click
    void userfav(View view) {
        if (getActivity() == null) {
            return;
        }
        if (!AppUtils.isLogin(getActivity())) {
            return;
        }
        Intent intent = new Intent(getActivity(), MemberFavActivity_.class);
        startActivity(intent);
    }

    @Click
    void userreceiver(View view) {
        if (getActivity() == null) {
            return;
        }
        if (!AppUtils.isLogin(getActivity())) {
            return;
        }
        Intent intent = new Intent(getActivity(), MemberReceiverListActivity_.class);
        intent.putExtra("edit", true);
        startActivity(intent);
    }


    /**
     * 我的积分
     */
    @Click
    void memberScore(View view) {
        Intent intent = new Intent(getActivity(), MemberPointActivity_.class);
        startActivity(intent);
    }

    /**
     * 我的圈子
     */
    @Click
    void memberDown(View view) {
        Intent intent = new Intent(getActivity(), MemberRelationActivity_.class);
        intent.putExtra("id", JyApplication.uid);
        startActivity(intent);
    }

    /**
     * 邀请
     */
    @Click
    void invite(View view) {
        Intent intent = new Intent(getActivity(), InviteActivity_.class);
        startActivity(intent);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userHead:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Item index 0 starts the camera and 1 the gallery, so the order of entries in
                // R.array.image_upload must match; any other index just closes the dialog.
                builder.setItems(getResources().getStringArray(R.array.image_upload), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface aidalog, int arg1) {
                        System.out.println(arg1);
                        if (arg1 == 0) {
                            takePhoto();
                        } else if (arg1 == 1) {
                            pickPhoto();
                        }
                        aidalog.dismiss();
                    }
                });
                builder.show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        loadData();
    }

    /**** 进行各种动作事件处理,上传头像 图片返回有两个：相机、图库 ***********************************************************************************************
     */
    /* 选择图片 */
    private void pickPhoto() {
        smallmap();
    }

    /* 拍照 */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 拍取的照片保存到应用外部目录 temp 下
        imagetakepath = new File(filePath, "imagetake.jpg").getAbsolutePath();
        Log.d("path======custo", "" + imagetakepath);
        imagetakefile = new File(imagetakepath);
        // The camera and crop apps get a content Uri for the file: a file Uri may not leave the app.
        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imagetakefile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);// 拍照结果输出到该文件
        // The result comes back to onActivityResult under request code 1, which forwards it to
        // doPhoto and then to the crop step.
        startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
    }

    // 保存裁剪后的头像并上传
    private void setPicToView(Intent picdata) {
        // The crop apps return the cropped bitmap in the "data" extra because both requests set
        // return-data to true; with no bitmap nothing is saved or uploaded.
        Bitmap bit = picdata.getParcelableExtra("data");
        if (bit == null) {
            return;
        }
        f = new File(filePath, "cutetemp.jpg");// 裁剪过后的文件保存地址
        FileOutputStream b = null;
        try {
            b = new FileOutputStream(f);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            // Without an open stream there is nothing to upload, so the view and server stay
            // unchanged.
            return;
        }
        try {
            // Quality 100 is the highest JPEG setting; the file at f is what commit uploads.
            bit.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
            picPath = f.getAbsolutePath();
        } finally {
            try {
                // Closed in finally so the stream is released even if compress throws.
                b.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Shows the local crop at once; commit later reloads the avatar from the server's copy.
        userHead.setImageBitmap(bit);
        commit();
    }

    private UploadRequest postrequest;

    private void commit() {
        postrequest = new UploadRequest("/api/member/info/edit");
        postrequest.addParam("uid", JyApplication.uid);
        // Sends the member id together with the cropped file under the parameter name "head".
        postrequest.addFileParam("head", f);
        postrequest.setShowProgressDialog(getActivity(), "正在提交，请稍候...");
        postrequest.execute(new ResponseListener<MemberResponse>() {
            @Override
            public void onResponseEntity(int code, MemberResponse response) {
                // 清空冗余
                if (f != null) {
                    // Temp files are removed as soon as any response arrives, before checking
                    // whether it carries a member.
                    f.delete();
                }
                if (imagetakefile != null) {
                    imagetakefile.delete();
                }
                if (response != null && response.member != null) {
                    // Reloads from the server's stored head value so the view matches what was
                    // actually saved.
                    Glide.with(getActivity()).load(Image.toUri(response.member.head)).error(R.mipmap.ren).into(userHead);

                    Toast.makeText(getActivity(), "更新成功", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void doPhoto(int requestCode, Intent data) {
        // Only the gallery request code reads the Uri from the result intent; for the camera (code
        // 1) the intent is ignored and photoUri, set in takePhoto, already points at the written
        // file.
        if (requestCode == SELECT_PIC_BY_PICK_PHOTO) // 从相册取图片，有些手机有异常情况，请注意
        {
            if (data == null) {// data数据出错
                Toast.makeText(this, "选择图片data文件出错", Toast.LENGTH_LONG).show();
                return;
            }
            photoUri = data.getData();
            if (photoUri == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Example: after a camera shot, photoUri is the FileProvider Uri of temp/imagetake.jpg,
        // and that Uri goes to the crop activity.
        startPhotoZoom(photoUri);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri 要裁剪的图片
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop app read the FileProvider content Uri, which it could not open without
        // this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // A 1:1 aspect ratio with 250 by 250 output gives a square avatar; the result arrives
        // under request code 3.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, Cutfinish);
    }


    private void smallmap() {
        // Asks the gallery picker to crop in place with the same 1:1, 250 by 250 settings, and
        // returns the bitmap as "data" under request code 5.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, CHOOSE_SMALL_PICTURE);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case SELECT_PIC_BY_TACK_PHOTO:
                // A cancelled camera leaves another result code, and no crop is started.
                if (Activity.RESULT_OK == resultCode) {
                    doPhoto(SELECT_PIC_BY_TACK_PHOTO, data);
                }
                break;

            case Cutfinish: // 裁剪完成
                // Only the presence of data is checked here; setPicToView still returns if the
                // intent holds no bitmap.
                if (data != null) {
                    setPicToView(data);
                }
                break;

            case CHOOSE_SMALL_PICTURE:// 小图
                if (data != null && Activity.RESULT_OK == resultCode) {
                    setPicToView(data);

                } else {
                    // Reached when the picker was cancelled or returned no intent; only logged.
                    Log.d("tag", "CHOOSE_SMALL_PICTURE: data = " + data);

                }
                break;

            default:
                break;
        }

    }
}
