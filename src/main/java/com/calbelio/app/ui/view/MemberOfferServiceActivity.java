/*
 * Collects a member's application to offer a service or run a small shop, checks the form, and
 * posts it with optional photos to the member-service apply endpoint. The store extra picks one of
 * two form layouts in setup, and the same value decides which fields submit requires and how it
 * encodes the working days. Categories are chosen in MyOfferServiceTypeActivity and read back
 * through its static staticpositions list, which setup clears and onStart displays. Photo capture
 * goes through a TakePhoto helper that receives this activity's permission and activity results.
 * An AMap location fix fills the address field and the shared coordinate and region preferences
 * that submit later sends.
 */
package com.calbelio.app.ui.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.MemberServiceType;
import com.calbelio.app.model.OfferServiceTypeResponse;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.net.UploadRequest;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.base.TakePhoto;
import com.calbelio.app.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * AndroidAnnotations handles the layout binding, view injection, click wiring by method name, and
 * the extra and preference fields in a generated subclass; that subclass is the class other
 * screens start, as this screen does with MyOfferServiceTypeActivity_.
 */
@EActivity(R.layout.activity_offerservice)
public class MemberOfferServiceActivity extends BaseToolbarActivity implements View.OnClickListener {

    @ViewById(R.id.offerservice_title)
    EditText title;//服务名称
    @ViewById(R.id.offerservice_type)
    RelativeLayout type;
    @ViewById(R.id.offerservice_address)
    EditText address;//服务地址
    @ViewById(R.id.offerservice_linkman)
    EditText linkman;//联系人姓名
    @ViewById(R.id.offerservice_company)
    EditText company;//商品公司名称(微商)

    @ViewById(R.id.offerservice_phone)
    EditText phone;//联系电话
    @ViewById(R.id.offerservice_detail)
    EditText detail;//服务介绍
    @ViewById(R.id.offerservice_priceDesc)
    EditText priceDesc;//服务收费即交通费

    @ViewById(R.id.offerservice_isDoor)
    CheckBox isDoor;
    @ViewById(R.id.is_onlinePayment)
    CheckBox isOnlinePayment;
    @ViewById(R.id.is_cash)
    CheckBox isCash;
    @ViewById(R.id.offerservice_applyStation)
    CheckBox applyStation;
    @ViewById(R.id.offerservice_submit)
    Button submit;//提交

    @ViewById(R.id.offerservice_location_icon)
    ImageView offerservice_location_icon;
    @ViewById(R.id.offerservice_image)
    ImageView offerservice_image;
    @ViewById(R.id.offerservice_idimage)
    ImageView offerservice_idimage;
    @ViewById(R.id.offerservice_typecontent)
    TextView typecontent;//显示从MyOfferServiceTypeActivity选中的分类名称

    @ViewById(R.id.offerservice_workingDate1)
    TextView workingDate1;

    @ViewById(R.id.offerservice_workingDate_1)
    TextView workingDate_1;
    @ViewById(R.id.offerservice_workingDate_2)
    TextView workingDate_2;
    @ViewById(R.id.offerservice_workingDate_3)
    TextView workingDate_3;
    @ViewById(R.id.offerservice_workingDate_4)
    TextView workingDate_4;
    @ViewById(R.id.offerservice_workingDate_5)
    TextView workingDate_5;
    @ViewById(R.id.offerservice_workingDate_6)
    TextView workingDate_6;
    @ViewById(R.id.offerservice_workingDate_7)
    TextView workingDate_7;
    @ViewById(R.id.offerservice_keyword)
    EditText keyword;//关键词描述

    @ViewById(R.id.service_imagelab)
    TextView imagelab;
    @ViewById(R.id.service_companylab)
    TextView companylab;
    @ViewById(R.id.service_idlab)
    TextView idlab;
    @ViewById(R.id.service_iddesc)
    TextView iddesc;
    @ViewById(R.id.service_companystar)
    TextView companystar;
    @ViewById(R.id.service_workingDatelay1)
    LinearLayout workingDatelay1;
    @ViewById(R.id.service_workingDatelay2)
    LinearLayout workingDatelay2;
    @ViewById(R.id.service_pricelay)
    LinearLayout pricelay;
    @ViewById(R.id.service_top)
    ImageView topimg;
    /**
     * Rebuilt on each submit in service mode as a seven-character string, one '1' or '0' per
     * working-day toggle.
     */
    private StringBuffer workingDatestr;
    //纬度，经度
    double lat;
    /**
     * lat and lng receive the latest AMap fix before it is copied to JyApplication; submit sends
     * the JyApplication values, not these fields.
     */
    double lng;
    /**
     * Holds the space-joined category names built in onStart.
     */
    private StringBuilder bf;
    private int image = 0;
    /**
     * Holds whichever TakePhoto helper was created last; both photo click handlers overwrite it,
     * so permission and activity results reach only the most recent helper.
     */
    private TakePhoto takePhoto;
    private int idimage = 1;
    @Pref
    MemberPrefs_ prefs;

    private LocationManagerProxy mLocationManagerProxy;

    /**
     * After setup this is "1", the shop form, when it was missing, empty or "0"; any other value
     * gets the service form.
     */
    @Extra
    String store;

    /**
     * ID or licence photo, sent as "photo" and deleted after a successful submit; f below is the
     * cropped shop photo or avatar, sent as "img" and deleted the same way.
     */
    private File idf;
    private File f;
    private Parcelable bmap;
    private Bitmap bigbitmap;
    private Bitmap cutbitmap;
    private Uri photoUri;
    private String picPath;
    private ProgressDialog progressDialog;
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    public static final int Cutfinish = 3;
    public static final int CHOOSE_BIG_PICTURE = 4;
    public static final int CHOOSE_SMALL_PICTURE = 5;
    /**
     * Recreated at the start of each submit, so parameters added before a failed check are
     * discarded on the next attempt.
     */
    private UploadRequest postrequest;

    @AfterViews
    void setup() {
        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        // Clearing the shared selection keeps categories picked on an earlier visit from showing
        // up or being submitted from this fresh form.
        MyOfferServiceTypeActivity.staticpositions = null;

        // Missing, empty and "0" values all end up as "1", so the shop form is the default.
        if (store == null || store.length() == 0) {
            store = "1";
        }
        if (store.equals("0")) {
            store = "1";
        }
        // Shop mode labels the company field as the shop name and marks it required, hides the
        // price section, and uses the single workingDate1 text instead of the seven day toggles.
        if (store.equals("1")) {
            setTitleName("我要做微商");
            title.setHint("一句话说明你的主营业务");
            typecontent.setHint("勾选你的商铺类别");
            topimg.setImageResource(R.mipmap.service35);
            companylab.setText("店名");
            companystar.setVisibility(View.VISIBLE);
            imagelab.setText("店铺照片");//微商上传图片要求
            idlab.setText("营业执照拍照，审核通过后正式上线");
            detail.setHint("介绍你的主营商品和小店特色");
            iddesc.setHint("仅用于后台审核，不做他用，请放心上传");
            pricelay.setVisibility(View.GONE);
            workingDatelay1.setVisibility(View.VISIBLE);
            workingDatelay2.setVisibility(View.GONE);
        } else {
            setTitleName(getString(R.string.offerservice_titlestr));
            title.setHint("一句话说明你的服务特色");
            typecontent.setHint("勾选你的服务类别");
            topimg.setImageResource(R.mipmap.service34);
            companylab.setText("公司");
            companystar.setVisibility(View.INVISIBLE);
            imagelab.setText("头像");
            idlab.setText("手持身份证或工作证拍照");
            detail.setHint("介绍你的服务内容及特色");
            iddesc.setHint("仅用于后台审核，不做他用，请放心上传");
            pricelay.setVisibility(View.VISIBLE);
            workingDatelay1.setVisibility(View.GONE);
            workingDatelay2.setVisibility(View.VISIBLE);

            workingDate_1.setOnClickListener(this);
            workingDate_2.setOnClickListener(this);
            workingDate_3.setOnClickListener(this);
            workingDate_4.setOnClickListener(this);
            workingDate_5.setOnClickListener(this);
            workingDate_6.setOnClickListener(this);
            workingDate_7.setOnClickListener(this);
            // Days one to five start highlighted to match the date1 to date5 defaults of true, and
            // days six and seven start unselected, so an untouched form encodes "1111100".
            workingDate_1.setBackgroundColor(getResources().getColor(R.color.primary_color));
            workingDate_2.setBackgroundColor(getResources().getColor(R.color.primary_color));
            workingDate_3.setBackgroundColor(getResources().getColor(R.color.primary_color));
            workingDate_4.setBackgroundColor(getResources().getColor(R.color.primary_color));
            workingDate_5.setBackgroundColor(getResources().getColor(R.color.primary_color));
        }
        // Prefills the address with the last trimmed address saved by saveDisconnectLocation, or
        // leaves it empty when none is stored.
        address.setText(prefs.getSharedPreferences().getString("userLocation", ""));
    }

    /**
     * Runs only for a logged-in member. It checks fields in a fixed order: category, title,
     * address, contact, shop name, phone. It stops at the first failure with a toast and otherwise
     * adds every parameter and executes the upload.
     */
    @Click
    void offerservice_submit(View v) {
        if (AppUtils.isLogin(getActivity())) {


        Log.d("submit==", "go");

        workingDatestr = new StringBuffer();
        postrequest = new UploadRequest("/api/member/memberservice/apply");
        // A non-null selection passes even when it is empty, and in that case types is sent as an
        // empty string.
        if (MyOfferServiceTypeActivity.staticpositions != null) {


            idbf = "";

            // Joins the chosen category ids with commas and no trailing separator: ids 3 and 7
            // give "3,7".
            for (int i = 0; i < MyOfferServiceTypeActivity.staticpositions.size(); i++) {
                idbf += (idbf.length() == 0 ? "" : ",") + MyOfferServiceTypeActivity.staticpositions.get(i).id;
            }
            // The payment flags and types are added before any text field is checked, as booleans
            // and a string respectively.
            postrequest.addParam("isCash", isCash.isChecked());
            postrequest.addParam("isOnlinePayment", isOnlinePayment.isChecked());
            postrequest.addParam("types", idbf);
            // Each check compares the field's current text with the empty string, so a field
            // holding only spaces counts as filled.
            if (title.getEditableText().toString() != null && !"".equals(title.getEditableText().toString())) {
                //1服务名称
                postrequest.addParam("name", title.getEditableText().toString());
                if (address.getEditableText().toString() != null && !"".equals(address.getEditableText().toString())) {
                    //2服务地址
                    postrequest.addParam("address", address.getEditableText().toString());
                    if (linkman.getEditableText().toString() != null && !"".equals(linkman.getEditableText().toString())) {
                        //4联系人
                        postrequest.addParam("ower", linkman.getEditableText().toString());
                        // Store "2" skips this check, and store "1" needs a non-empty company
                        // field. When the check passes, company is sent, possibly as an empty
                        // string.
                        if (!store.equals("2") && (!store.equals("1") || company.getEditableText().toString() == null || "".equals(company.getEditableText().toString()))) {
                            Toast.makeText(MemberOfferServiceActivity.this, "请输入店名", Toast.LENGTH_SHORT).show();
                        } else {
                            //3公司，微商店名必填
                            postrequest.addParam("company", company.getEditableText().toString() == null ? "" : company.getEditableText().toString());
                            if (phone.getEditableText().toString() != null && !"".equals(phone.getEditableText().toString())) {
                                //5联系电话
                                postrequest.addParam("telephone", phone.getEditableText().toString());
                                // The introduction is optional; when it is empty the info
                                // parameter is left out entirely rather than sent blank.
                                if (detail.getEditableText().toString() != null && !"".equals(detail.getEditableText().toString())) {
                                    //6服务介绍
                                    postrequest.addParam("info", detail.getEditableText().toString());
                                }
                                // Both photos are optional and are attached only if the user
                                // picked one; nothing here forces either to be present.
                                if (idf != null) {
                                    //上传身份证或营业执照照片
                                    postrequest.addFileParam("photo", idf);
                                }
                                if (f != null) {
                                    //店铺照片或头像
                                    postrequest.addFileParam("img", f);
                                }
                                // priceDesc is always sent, as an empty string when blank, so it
                                // is present in shop mode too, where the price section is hidden.
                                if (!TextUtils.isEmpty(priceDesc.getEditableText().toString())) {
                                    postrequest.addParam("priceDesc", priceDesc.getEditableText().toString());
                                } else {
                                    postrequest.addParam("priceDesc", "");
                                }
                                //上门服务
                                if (isDoor.isChecked()) {
                                    postrequest.addParam("isDoor", "1");
                                } else {
                                    postrequest.addParam("isDoor", "0");
                                }//申请进入服务站
                                if (applyStation.isChecked()) {
                                    postrequest.addParam("applyStation", "1");

                                } else {
                                    postrequest.addParam("applyStation", "0");
                                }//判断是否是微商，不是则工作时间更改
                                // Shop mode sends the displayed text of workingDate1 as is;
                                // service mode builds the seven-flag string below.
                                if (store.equals("1")) {
                                    postrequest.addParam("workingDate", workingDate1.getText());
                                } else {
                                    //工作时间
                                    if (date1) {

                                        workingDatestr.append("1");
                                    } else {
                                        workingDatestr.append("0");
                                    }
                                    if (date2) {
                                        workingDatestr.append("1");
                                    } else {
                                        workingDatestr.append("0");
                                    }
                                    if (date3) {
                                        workingDatestr.append("1");
                                    } else {
                                        workingDatestr.append("0");
                                    }
                                    if (date4) {
                                        workingDatestr.append("1");
                                    } else {
                                        workingDatestr.append("0");
                                    }
                                    if (date5) {
                                        workingDatestr.append("1");
                                    } else {
                                        workingDatestr.append("0");
                                    }
                                    if (date6) {
                                        workingDatestr.append("1");
                                    } else {
                                        workingDatestr.append("0");
                                    }
                                    if (date7) {
                                        workingDatestr.append("1");
                                    } else {
                                        workingDatestr.append("0");
                                    }
                                    postrequest.addParam("workingDate", workingDatestr);
                                }
                                //关键字
                                postrequest.addParam("keyword", "" + keyword.getText() != null ? keyword.getText() : "");
                                //经纬度
                                postrequest.addParam("lat", "" + JyApplication.lat);
                                postrequest.addParam("lng", "" + JyApplication.lng);

                                // Province, city, district and area code come from the preferences
                                // written by saveDisconnectLocation.
                                postrequest.addParam("province", prefs.province().get());
                                postrequest.addParam("city", prefs.city().get());
                                postrequest.addParam("district", prefs.district().get());
                                postrequest.addParam("adCode", prefs.adCode().get());

                                postrequest.addParam("applyStore", "" + store);

                                postrequest.setShowProgressDialog(getActivity(), "正在提交，请稍候...");
                                postrequest.execute(new ResponseListener<OfferServiceTypeResponse>() {
                                    @Override
                                    public void onResponseEntity(int code, OfferServiceTypeResponse response) {
                                        if (response != null) {
                                            Log.d("memberservice===", response.memberservice.id + response.memberservice.info);
                                            // A non-zero service id in the reply counts as
                                            // success. A reply with id 0, or no reply at all,
                                            // shows a failure toast and leaves the form open for
                                            // another try.
                                            if (0 != response.memberservice.id) {
                                                Toast.makeText(MemberOfferServiceActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                                // Records the new service id in memory and in
                                                // preferences, then deletes the temporary photo
                                                // files.
                                                JyApplication.serviceid = response.memberservice.id;
                                                JyApplication.offerservice = true;
                                                prefs.edit().serviceid().put(response.memberservice.id).apply();
                                                if (idf != null) {
                                                    idf.delete();
                                                }
                                                if (f != null) {
                                                    f.delete();
                                                }
                                                // Returns result code 11 to the caller before the
                                                // screen closes through onBackPressed.
                                                getActivity().setResult(11);
                                                onBackPressed();
                                            } else {
                                                Toast.makeText(MemberOfferServiceActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(MemberOfferServiceActivity.this, "提交失败。", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(MemberOfferServiceActivity.this, getString(R.string.offerservice_phonenull), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(MemberOfferServiceActivity.this, getString(R.string.offerservice_linkmannull), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MemberOfferServiceActivity.this, getString(R.string.offerservice_addressnull), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MemberOfferServiceActivity.this, getString(R.string.offerservice_titlenull), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(MemberOfferServiceActivity.this, getString(R.string.offerservice_typenull), Toast.LENGTH_SHORT).show();
        }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the permission result on so the helper can continue after its prompt; takePhoto
        // stays null until a photo button is tapped.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (takePhoto != null) {
            takePhoto.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera, gallery and crop results are passed only to the current helper, which then calls
        // onValue or onCrop on the handler that created it.
        if (takePhoto != null) {
            takePhoto.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Working-day toggles for days one to seven; the first five default to selected, matching the
     * highlight set in setup.
     */
    private boolean date1 = true;
    private boolean date2 = true;
    private boolean date3 = true;
    private boolean date4 = true;
    private boolean date5 = true;
    private boolean date6;
    private boolean date7;
    /**
     * Comma-separated category ids rebuilt by each submit.
     */
    private String idbf;


    /**
     * Shop photo or avatar: the picked image is cropped to 200 by 200, and only the cropped file
     * is kept in f and previewed.
     */
    @Click
    void offerservice_image(View v) {
        if (AppUtils.isLogin(getActivity())) {
            takePhoto = new TakePhoto(this, new TakePhoto.OnPhoto() {
                @Override
                public void onValue(String file) {
                    takePhoto.crop(Uri.fromFile(new File(file)), 200, 200);
                }

                @Override
                public void onCrop(String file) {
                    f = new File(file);
                    Glide.with(getActivity())
                            .load(f)
                            .into(offerservice_image);
                }
            });
        }
    }

    @Click
    void offerservice_idimage(View v) {
        // ID or licence photo: the picked file is used without cropping, and large images are
        // downsampled and rewritten in place.
        if (AppUtils.isLogin(getActivity())) {
            takePhoto = new TakePhoto(this, new TakePhoto.OnPhoto() {
                @Override
                public void onValue(String file) {
                    idf = new File(file);
                    Glide.with(getActivity())
                            .load(idf)
                            .into(offerservice_idimage);
                    BitmapFactory.Options newop = new BitmapFactory.Options();
                    // 读取原始图片尺寸
                    newop.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file, newop);
                    // Only images at least 2048 pixels in both dimensions are shrunk; a 3000 by
                    // 1500 image is uploaded unchanged.
                    if (newop.outWidth >= 2048 && newop.outHeight >= 2048) {// 图片宽高均不小于2048
                        float w = newop.outWidth;
                        float h = newop.outHeight;
                        newop.inJustDecodeBounds = false;
                        // The sample size is the smaller of the two sides divided by 1024,
                        // truncated: 4000 by 3000 gives min(3.9, 2.93), which is 2, so each side
                        // is halved.
                        float temp = w / 1024;
                        float temp2 = h / 1024;
                        int wb = (int) Math.min(temp, temp2);
                        newop.inSampleSize = wb;// 设置采样率
                        Bitmap bitmap = BitmapFactory.decodeFile(file, newop);
                        if (bitmap != null) {
                            try {
                                // Re-encodes as JPEG at quality 80 over the same file idf points
                                // to, so the upload uses the smaller version. A failed decode
                                // leaves the original file in place.
                                FileOutputStream out = new FileOutputStream(idf);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
                                        out);
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            bitmap.recycle();// 释放bitmap内存
                        }
                    }
                }

                // Left empty because this path never asks the helper to crop.
                @Override
                public void onCrop(String file) {

                }
            });
        }
    }

    @Click
    void offerservice_location_icon(View v) {
        // The fix arrives asynchronously in amapLocationListener, which updates the address field
        // and preferences when a usable location comes in.
        Toast.makeText(getActivity(), "定位中...请稍候", Toast.LENGTH_SHORT).show();
        initLocation();
    }

    /**
     * Opens the category picker with an empty list and the current store value. The selection
     * comes back through the static staticpositions, not an activity result, and onStart reads it.
     */
    @Click
    void offerservice_type(View v) {
        if (getActivity() != null) {
            if (AppUtils.isLogin(getActivity())) {
                Intent intent = new Intent(getActivity(),
                        MyOfferServiceTypeActivity_.class);
                ArrayList<MemberServiceType> myservicetype = new ArrayList<MemberServiceType>();
                intent.putExtra("myservicetype", myservicetype);
                intent.putExtra("store", store);
                startActivity(intent);
            }
        }
    }

    /**
     * Runs on first show and again on returning from the category picker, so the label follows the
     * latest selection. Names are joined with a space after each one; a null or empty selection
     * leaves the previous text.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 显示MyOfferServiceTypeActivity中选中的分类名称
        if (MyOfferServiceTypeActivity.staticpositions != null && MyOfferServiceTypeActivity.staticpositions.size() > 0) {
            bf = new StringBuilder();
            for (int i = 0; i < MyOfferServiceTypeActivity.staticpositions.size(); i++) {
                bf.append(MyOfferServiceTypeActivity.staticpositions.get(i).name);
                bf.append(" ");
            }
            typecontent.setSingleLine();
            typecontent.setText(bf.toString());
        }
    }

    /**
     * Stops location updates before teardown so the listener does not keep updating this
     * activity's views after it is gone.
     */
    @Override
    public void onDestroy() {
        stopLocation();
        super.onDestroy();
    }

    /**
     * Each tap flips one day's flag and swaps that view's background between primary_color for
     * selected and the working-date color for unselected; submit reads the flags.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.offerservice_workingDate_1:
                if (date1) {
                    date1 = false;
                    workingDate_1.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
                } else {
                    date1 = true;
                    workingDate_1.setBackgroundColor(getResources().getColor(R.color.primary_color));
                }

                break;
            case R.id.offerservice_workingDate_2:
                if (date2) {
                    date2 = false;
                    workingDate_2.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
                } else {
                    date2 = true;
                    workingDate_2.setBackgroundColor(getResources().getColor(R.color.primary_color));
                }
                break;
            case R.id.offerservice_workingDate_3:
                if (date3) {
                    date3 = false;
                    workingDate_3.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
                } else {
                    date3 = true;
                    workingDate_3.setBackgroundColor(getResources().getColor(R.color.primary_color));
                }
                break;
            case R.id.offerservice_workingDate_4:
                if (date4) {
                    date4 = false;
                    workingDate_4.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
                } else {
                    date4 = true;
                    workingDate_4.setBackgroundColor(getResources().getColor(R.color.primary_color));
                }
                break;
            case R.id.offerservice_workingDate_5:
                if (date5) {
                    date5 = false;
                    workingDate_5.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
                } else {
                    date5 = true;
                    workingDate_5.setBackgroundColor(getResources().getColor(R.color.primary_color));
                }
                break;
            case R.id.offerservice_workingDate_6:
                if (date6) {
                    date6 = false;
                    workingDate_6.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
                } else {
                    date6 = true;
                    workingDate_6.setBackgroundColor(getResources().getColor(R.color.primary_color));
                }
                break;
            case R.id.offerservice_workingDate_7:
                if (date7) {
                    date7 = false;
                    workingDate_7.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
                } else {
                    date7 = true;
                    workingDate_7.setBackgroundColor(getResources().getColor(R.color.primary_color));
                }
                break;
        }
    }

    /**
     * Decodes the image behind a content Uri and returns null when the stream cannot be opened;
     * the decode itself may also return null.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        return bitmap;
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // The null check lets this run both after a fix and again in onDestroy; clearing the field
        // afterward makes a repeat call do nothing.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(amapLocationListener);
            mLocationManagerProxy.destory();
        }
        mLocationManagerProxy = null;
    }

    private void initLocation() {

        // Seeds JyApplication from the last stored coordinates and city, or fixed defaults when
        // none are stored, so submit has values even if no fix ever arrives.
        JyApplication.lat = Double.parseDouble(prefs.getSharedPreferences().getString("lat", "23.195376"));
        JyApplication.lng = Double.parseDouble(prefs.getSharedPreferences().getString("lng", "113.239548"));
        JyApplication.cityname = prefs.getSharedPreferences().getString("cityname", "广州");
        // 初始化定位
        mLocationManagerProxy = LocationManagerProxy
                .getInstance(getActivity());
        mLocationManagerProxy.requestLocationUpdates(
                "lbs", -1, 1,
                amapLocationListener);
        // GPS is switched off right after the request, so the fix comes from the "lbs" provider
        // requested above.
        mLocationManagerProxy.setGpsEnable(false);

    }

    /**
     * Only the AMapLocation overload acts, and it ignores null fixes; the plain Location overload
     * and the provider and status callbacks do nothing.
     */
    private AMapLocationListener amapLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                saveDisconnectLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
        }
    };

    /**
     * 保存当前定位经纬度、城市名和地址
     */
    private void saveDisconnectLocation(AMapLocation location) {
        lng = location.getLongitude();
        lat = location.getLatitude();
        // A fix with zero longitude or latitude is treated as unusable: nothing is saved, and
        // updates keep running until a usable one arrives.
        if (lng != 0.0 && lat != 0.0) {
            JyApplication.lat = lat;
            JyApplication.lng = lng;
            JyApplication.cityname = location.getCity();
            if (JyApplication.cityname != null) {
                // Removes every 省 and 市 character from the name stored as cityname, while the city
                // preference below keeps the unmodified name.
                JyApplication.cityname = JyApplication.cityname.replace("省", "");
                JyApplication.cityname = JyApplication.cityname.replace("市", "");

            }
            prefs.edit().lat().put(JyApplication.lat + "").apply();
            prefs.edit().lng().put(JyApplication.lng + "").apply();
            prefs.edit().cityname().put(JyApplication.cityname).apply();
            prefs.edit().city().put(location.getCity()).apply();
            prefs.edit().province().put(location.getProvince()).apply();
            prefs.edit().district().put(location.getDistrict()).apply();
            prefs.edit().adCode().put(location.getAdCode()).apply();

            String addr = location.getAddress();
            if (addr != null) {
                // Keeps only the text after the first 市, dropping province and city: "A省B市C区D路"
                // becomes "C区D路". When 市 is missing or is the first character, the full address is
                // kept.
                int si = addr.indexOf("市");
                if (si > 0) {
                    addr = addr.substring(si + 1);
                }
                prefs.edit().userLocation().put(addr).apply();
                address.setText(addr);
            }

            // Stops after the first usable fix, so later updates do not overwrite an address the
            // user has since edited.
            stopLocation();
        }
    }

}
