/*
 * Edits one existing member service record that arrives as the `datas` extra. setup picks one of
 * two layouts from the record's applyStore value, setdata copies the record into the form, and
 * submitedit validates the form and posts it as a multipart update. Service types pass through the
 * static MyOfferServiceTypeActivity.staticpositions list: setdata fills it, onRestart redisplays
 * it after the type screen returns, and submitedit reads it back. The location icon starts an AMap
 * request, and the first fix with non-zero coordinates fills the address, newlat/newlng and the
 * region values in prefs that a submit sends. The second button calls updateValid and relabels
 * itself from the record that comes back.
 */
package com.calbelio.app.ui.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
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
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.model.MemberServiceType;
import com.calbelio.app.model.OfferServiceTypeResponse;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.net.UploadRequest;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.base.TakePhoto;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.Image;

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
 * 服务编辑界面
 */
@EActivity(R.layout.activity_myserviceedit)
public class MyOfferServiceEditActivity extends BaseToolbarActivity implements View.OnClickListener {
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    public static final int Cutfinish = 3;
    public static final int CHOOSE_BIG_PICTURE = 4;
    @Pref
    MemberPrefs_ prefs;
    @ViewById(R.id.offerservice_address)
    EditText address;
    @ViewById(R.id.offerservice_company)
    EditText company;//店名
    @ViewById(R.id.offerservice_linkman)
    EditText linkman;
    @ViewById(R.id.offerservice_phone)
    EditText phone;
    @ViewById(R.id.offerservice_detail)
    EditText detail;
    @ViewById(R.id.offerservice_title)
    EditText title;
    @ViewById(R.id.offerservice_keyword)
    EditText keyword;
    @ViewById(R.id.offerservice_type)
    RelativeLayout type;
    @ViewById(R.id.offerservice_isDoor)
    CheckBox isDoor;
    @ViewById(R.id.offerservice_station)
    CheckBox station;
    @ViewById(R.id.offerservice_stationtxt)
    TextView stationtxt;
    @ViewById(R.id.offerservice_applyStation)
    CheckBox applyStation;
    @ViewById(R.id.offerservice_applyStationtxt)
    TextView applyStationtxt;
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
    @ViewById(R.id.service_workingDatelay1)
    LinearLayout workingDatelay1;
    @ViewById(R.id.service_workingDatelay2)
    LinearLayout workingDatelay2;
    @ViewById(R.id.offerservice_workingDate1)
    TextView workingDate1;
    @ViewById(R.id.offerservice_submit)
    Button submit;
    @ViewById(R.id.offerservice_submit1)
    Button submit1;
    @ViewById(R.id.offerservice_location_icon)
    ImageView offerservice_location_icon;
    @ViewById(R.id.offerservice_typecontent)
    TextView typecontent;
    @ViewById(R.id.myofferservice_idimagelay)
    LinearLayout idimagelay;
    @ViewById(R.id.myofferservice_idimage)
    ImageView myofferservice_idimage;
    @ViewById(R.id.offerservice_priceDesc)
    EditText priceDesc;
    @ViewById(R.id.service_pricelay)
    LinearLayout pricelay;
    @ViewById(R.id.service_top)
    ImageView topimg;
    @ViewById(R.id.service_companystar)
    TextView companystar;
    @ViewById(R.id.service_idlab)
    TextView idlab;
    @ViewById(R.id.service_companylab)
    TextView companylab;
    @ViewById(R.id.is_cash)
    CheckBox isCash;
    @ViewById(R.id.is_onlinePayment)
    CheckBox isOnlinePayment;
    /**
     * One flag per weekday toggle in the non-store layout. setdata seeds them from the record's
     * workingDate string, onClick flips them, and submitedit turns them back into a
     * seven-character string.
     */
    private boolean date1, date2, date3, date4, date5, date6, date7;
    /**
     * Raw coordinates of the latest fix. saveDisconnectLocation writes them before its zero check,
     * so they can hold a rejected 0 value; the coordinates that get submitted are newlat/newlng.
     */
    double lat;
    double lng;
    private LocationManagerProxy mLocationManagerProxy;
    private ProgressDialog progressDialog;
    /**
     * Normalised layout mode. "" and "0" both become "1" and select the store layout; any other
     * value selects the layout with weekday toggles and a price description.
     */
    private String store;//1 门店 2个人
    private StringBuffer workingDatestrbf;
    /**
     * The record the form was filled from. The updateValid requests take their serviceId from it,
     * while datas is replaced by each updateValid response.
     */
    private MemberServiceTrackType chid;
    private String workingDatestr;
    /**
     * Verification photo chosen on this screen. It stays null until TakePhoto delivers a file, and
     * only then does submit add a "photo" file part.
     */
    private File idFile;
    @Extra
    MemberServiceTrackType datas;
    /**
     * Service types copied from the record, published as
     * MyOfferServiceTypeActivity.staticpositions so this screen and the static field refer to the
     * same list object.
     */
    private ArrayList<MemberServiceType> mypositions = new ArrayList<MemberServiceType>();
    @ViewById(R.id.msg)
    TextView msg;
    /**
     * Space-separated type names shown in typecontent, rebuilt in setdata and onRestart. Each name
     * is followed by a space, so two types "A" and "B" show as "A B ".
     */
    private StringBuilder typeNameBuilder;
    private Parcelable bmap;
    /**
     * Character that marks a selected day in the workingDate string.
     */
    private String yes = "1";
    private String no = "0";
    /**
     * Coordinates sent on submit. They stay 0 until the location icon is tapped and a fix with
     * non-zero latitude and longitude arrives; until then they go out as "0.0".
     */
    private double newlat = 0d;
    private double newlng = 0d;
    /**
     * Rebuilt on each submitedit call. When a check fails part-way, the parameters already added
     * stay on this request, but it is never executed.
     */
    private UploadRequest postrequest;
    /**
     * Created on the first tap of the photo view. onActivityResult and onRequestPermissionsResult
     * forward to it only once it exists.
     */
    private TakePhoto takePhoto;

    /**
     * Runs after the views are injected. It normalises applyStore into store: applyStore 0 gives
     * "0", which becomes "1" and shows the store layout with licence wording and a free-text
     * working date; applyStore 2 gives "2" and shows the price field and the seven day toggles.
     * Only the second layout registers this activity as the click listener of the day views, so
     * the toggles in onClick never run in store mode. It then hands datas to setdata, which
     * repeats the same normalisation.
     */
    @AfterViews
    void setup() {
        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        store = "" + datas.applyStore;
        if (store.length() == 0) store = "1";
        if (store.equals("0")) store = "1";
        if (store.equals("1")) {
            setTitleName("我的零售店");
            topimg.setImageResource(R.mipmap.service35);
            companylab.setText("店名");
            companystar.setVisibility(View.VISIBLE);
            if (datas.owerCard == null || datas.owerCard.length() == 0) {
                idlab.setText("营业执照拍照，审核通过后正式上线");
            } else {
                idlab.setText("营业执照");
            }
            pricelay.setVisibility(View.GONE);
            workingDatelay1.setVisibility(View.VISIBLE);
            workingDatelay2.setVisibility(View.GONE);
        } else {
            setTitleName(getString(R.string.myofferservice_titlestr));
            topimg.setImageResource(R.mipmap.service34);
            companylab.setText("公司");
            companystar.setVisibility(View.INVISIBLE);
            idlab.setText("手持身份证或工作证拍照");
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
        }
        setdata(datas);
    }

    /**
     * Fills every form field from the record and seeds the state the other methods use: chid,
     * mypositions and the static type list, the seven day flags, the verification message and the
     * label of the status button.
     */
    private void setdata(MemberServiceTrackType response) {
        chid = response;
        store = "" + chid.applyStore;
        if (store.equals("0")) store = "1";
        if (store.length() == 0) store = "1";
        title.setText(chid.name);//标题
        address.setText(chid.address);//地址
        linkman.setText(chid.ower);//联系人
        company.setText(chid.company);//公司
        phone.setText(chid.telephone);//联系电话
        detail.setText(chid.info);//详细介绍
        priceDesc.setText(chid.priceDesc);
        keyword.setText(chid.keyword);//关键字
        isCash.setChecked(response.isCash);
        isOnlinePayment.setChecked(response.isOnlinePayment);
        // When the record has no type list, mypositions stays empty and the static list is not
        // assigned, so submitedit and onRestart see whatever it already held.
        if (chid.serviceTypes != null) {
            typeNameBuilder = new StringBuilder();
            for (int i = 0; i < chid.serviceTypes.size(); i++) {
                typeNameBuilder.append(chid.serviceTypes.get(i).name);
                typeNameBuilder.append(" ");
                mypositions.add(chid.serviceTypes.get(i));
            }
            // Assigns the same list object, so changes made through the static field show up in
            // mypositions as well.
            MyOfferServiceTypeActivity.staticpositions = mypositions;
            typecontent.setSingleLine();
            typecontent.setText(typeNameBuilder.toString());
        } else {
            typecontent.setText("");
        }
        isDoor.setChecked(chid.isDoor);
        station.setChecked(chid.station);
        applyStation.setChecked(chid.applyStation);
        // Only one of the two checkboxes is shown: an approved station shows the station box,
        // otherwise the apply box appears. Only the state of applyStation is submitted.
        if (!chid.station) {
            station.setVisibility(View.GONE);
            stationtxt.setVisibility(View.GONE);
            applyStation.setVisibility(View.VISIBLE);
            applyStationtxt.setVisibility(View.VISIBLE);
        } else {
            station.setVisibility(View.VISIBLE);
            stationtxt.setVisibility(View.VISIBLE);
            applyStation.setVisibility(View.GONE);
            applyStationtxt.setVisibility(View.GONE);
        }
        // In store mode the working date is shown as plain text. Otherwise each of the first seven
        // characters marks one day: "1010000" sets date1 and date3 and highlights those two views.
        // Any other character leaves the flag false, characters past the seventh are ignored, and
        // a shorter string leaves the remaining days off.
        if (store.equals("1")) {
            workingDate1.setText(chid.workingDate);
        } else {
            workingDatestr = chid.workingDate;
            for (int i = 0; i < workingDatestr.length(); i++) {
                String ch = "" + workingDatestr.charAt(i);
                if (i == 0 && ch.equals(yes)) {
                    workingDate_1.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    date1 = true;
                }
                if (i == 1 && ch.equals(yes)) {
                    workingDate_2.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    date2 = true;
                }
                if (i == 2 && ch.equals(yes)) {
                    workingDate_3.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    date3 = true;
                }
                if (i == 3 && ch.equals(yes)) {
                    workingDate_4.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    date4 = true;
                }
                if (i == 4 && ch.equals(yes)) {
                    workingDate_5.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    date5 = true;
                }
                if (i == 5 && ch.equals(yes)) {
                    workingDate_6.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    date6 = true;
                }
                if (i == 6 && ch.equals(yes)) {
                    workingDate_7.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    date7 = true;
                }
            }
        }
        // Verification message. With no card image on file, it asks for a business licence (store
        // mode) or an ID photo. A card with isAudit true hides the message, and a card not yet
        // audited shows the pending notice.
        if (chid.owerCard == null || chid.owerCard.length() == 0) {
            showMsg(store.equals("1") ? "未认证，请上传营业执照进行认证。" + "" : "未认证，请上传身份证照片进行认证。" + "");
        } else {
            if (chid.isAudit == true) {
                showMsg("");
            } else {
                showMsg("资料正在认证中...");
            }
        }
        idimagelay.setVisibility(View.VISIBLE);
        // A value of length 0 to 2 is treated as no image, so the image view keeps what the layout
        // gives it.
        if (chid.owerCard != null && chid.owerCard.length() > 2) {
            Glide.with(getActivity()).load(Image.toUri(chid.owerCard)).into(myofferservice_idimage);
        }
        // The label offers the opposite of the current state: statusValid 1 offers to pause, and
        // any other value offers to start.
        if (chid.statusValid == 1) {
            submit1.setText("暂停服务");
        } else {
            submit1.setText("开启服务");
        }
    }

    /**
     * Asks for confirmation before submitting. The message warns about the missing document only
     * when the record is not audited, no photo was chosen on this screen and no card is on file.
     * Either way, confirming runs submitedit, which does its own field checks.
     */
    @Click
    void offerservice_submit(View v) {
        if (AppUtils.isLogin(getActivity())) {
            Log.d("submit==", "go");
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("提示");
            if (chid.isAudit == true || idFile != null || (chid.owerCard != null && chid.owerCard.length() != 0)) {
                alertDialog.setMessage("确认提交吗?");
            } else {
                alertDialog.setMessage(store.equals("1") ? "认证需要上传营业执照。营业执照还没上传,确定提交吗？" : "认证需要上传身份验证。身份证还没上传,确定提交吗？");
            }
            alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitedit();
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    /**
     * Switches whether the service is shown in the app. The branch follows datas.statusValid, and
     * each response replaces datas, so repeated taps follow the latest returned state, not the
     * record first loaded into chid. Both branches send the same updateValid request with chid.id
     * and differ only in dialog wording and progress setting.
     */
    @Click
    void offerservice_submit1(View v) {
        if (AppUtils.isLogin(getActivity())) {
            if (datas.statusValid == 1) {
                final AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                build.setTitle("暂停服务");
                build.setMessage("服务暂停后不在APP显示，是否暂停服务？");
                build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Request newsquest = new Request("/api/member/memberservice/updateValid");
                        newsquest.addParam("serviceId", "" + chid.id);
                        newsquest.setShowProgressDialog(getActivity(), true);
                        newsquest.execute(new ResponseListener<OfferServiceTypeResponse>() {
                            @Override
                            public void onResponseEntity(int code, OfferServiceTypeResponse response) {
                                // The record and the label are refreshed for any non-null
                                // response, but the success toast appears only for code 0.
                                if (response != null) {
                                    if (code == 0) Toast.makeText(getActivity(), "操作成功.", Toast.LENGTH_SHORT).show();
                                    datas = response.memberservice;
                                    if (datas.statusValid == 1) {
                                        submit1.setText("暂停服务");
                                    } else {
                                        submit1.setText("开启服务");
                                    }
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                });
                build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = build.create();
                alert.show();
            } else {
                final AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                build.setTitle("开启服务");
                build.setMessage("是否开启服务？");
                build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Request newsquest = new Request("/api/member/memberservice/updateValid");
                        newsquest.addParam("serviceId", "" + chid.id);
                        newsquest.setShowProgressDialog(getActivity(), "请稍候......");
                        newsquest.execute(new ResponseListener<OfferServiceTypeResponse>() {
                            @Override
                            public void onResponseEntity(int code, OfferServiceTypeResponse response) {
                                if (response != null) {
                                    if (code == 0) Toast.makeText(getActivity(), "操作成功..", Toast.LENGTH_SHORT).show();
                                    datas = response.memberservice;
                                    if (datas.statusValid == 1) {
                                        submit1.setText("暂停服务");
                                    } else {
                                        submit1.setText("开启服务");
                                    }
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                });
                build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = build.create();
                alert.show();
            }
        }
    }

    /**
     * Builds the multipart update and runs its checks in a fixed order: service types, title,
     * address, contact, store name, phone. The first empty field shows its toast and stops before
     * execute, so nothing is sent. After the phone check passes, the remaining fields are added
     * with no further checks: info only when non-empty, the photo only when one was chosen, and
     * the rest unconditionally.
     */
    private void submitedit() {
        workingDatestrbf = new StringBuffer();
        postrequest = new UploadRequest("/api/member/memberservice/update");
        // The record id is read from JyApplication.serviceid, not from chid.
        postrequest.addParam("id", JyApplication.serviceid);
        // Reads the shared static list, so the types sent are the ones the list holds at submit
        // time.
        if (MyOfferServiceTypeActivity.staticpositions != null && MyOfferServiceTypeActivity.staticpositions.size() > 0) {
            String idbf = "";
            // Joins the ids with commas and no trailing separator: ids 3 and 7 give "3,7".
            for (int i = 0; i < MyOfferServiceTypeActivity.staticpositions.size(); i++) {
                idbf = idbf + (idbf.length() == 0 ? "" : ",") + MyOfferServiceTypeActivity.staticpositions.get(i).id;
            }
            postrequest.addParam("isCash", isCash.isChecked());//是否支持现金

            postrequest.addParam("isOnlinePayment", isOnlinePayment.isChecked());//是否支持在线支付
            postrequest.addParam("types", idbf.toString());
            if (title.getEditableText().toString() != null && !"".equals(title.getEditableText().toString())) {//标题
                postrequest.addParam("name", title.getEditableText().toString());
                if (address.getEditableText().toString() != null && !"".equals(address.getEditableText().toString())) {//地址
                    postrequest.addParam("address", address.getEditableText().toString());
                    if (linkman.getEditableText().toString() != null && !"".equals(linkman.getEditableText().toString())) {//联系人
                        postrequest.addParam("ower", linkman.getEditableText().toString());
                        // Store name check. Store "2" passes with any value, store "1" needs a
                        // non-empty name, and any other store value fails here with the store-name
                        // toast.
                        if (store.equals("2") || (store.equals("1") && company.getEditableText().toString() != null && !"".equals(company.getEditableText().toString()))) {
                            postrequest.addParam("company", company.getEditableText().toString() == null ? "" : company.getEditableText().toString());//公司
                            if (phone.getEditableText().toString() != null && !"".equals(phone.getEditableText().toString())) {//联系电话
                                postrequest.addParam("telephone", phone.getEditableText().toString());
                                if (detail.getEditableText().toString() != null && !"".equals(detail.getEditableText().toString())) {
                                    postrequest.addParam("info", detail.getEditableText().toString());//详细
                                }
                                if (idFile != null) {
                                    postrequest.addFileParam("photo", idFile);//工作证照片
                                }
                                if (!TextUtils.isEmpty(priceDesc.getEditableText().toString())) {
                                    postrequest.addParam("priceDesc", priceDesc.getEditableText().toString());
                                } else {
                                    // An empty price description is still sent as an empty string,
                                    // so the parameter is present either way.
                                    postrequest.addParam("priceDesc", "");
                                }
                                // isDoor and applyStation go out as "1" or "0"; the station box
                                // itself is not sent.
                                if (isDoor.isChecked()) {
                                    postrequest.addParam("isDoor", "1");
                                } else {
                                    postrequest.addParam("isDoor", "0");
                                }

                                if (applyStation.isChecked()) {
                                    postrequest.addParam("applyStation", "1");
                                } else {
                                    postrequest.addParam("applyStation", "0");
                                }
                                // Store mode sends the free text as entered. The other mode
                                // rebuilds the seven-character day mask: only date2 and date7 set
                                // gives "0100001", the same format setdata parses.
                                if (store.equals("1")) {//workingDate
                                    postrequest.addParam("workingDate", workingDate1.getText());
                                } else {
                                    if (date1) workingDatestrbf.append("1"); else workingDatestrbf.append("0");
                                    if (date2) workingDatestrbf.append("1"); else workingDatestrbf.append("0");
                                    if (date3) workingDatestrbf.append("1"); else workingDatestrbf.append("0");
                                    if (date4) workingDatestrbf.append("1"); else workingDatestrbf.append("0");
                                    if (date5) workingDatestrbf.append("1"); else workingDatestrbf.append("0");
                                    if (date6) workingDatestrbf.append("1"); else workingDatestrbf.append("0");
                                    if (date7) workingDatestrbf.append("1"); else workingDatestrbf.append("0");
                                    postrequest.addParam("workingDate", workingDatestrbf);
                                }
                                postrequest.addParam("keyword", keyword.getText() + "" != null ? keyword.getText() : "");
                                // These stay zero until a location fix is accepted, so a submit
                                // without one sends "0.0" for both.
                                postrequest.addParam("lat", "" + newlat);
                                postrequest.addParam("lng", "" + newlng);
                                // Region values are the ones saveDisconnectLocation last stored in
                                // prefs. Because prefs persist, these can come from an earlier use
                                // of the screen.
                                postrequest.addParam("province", prefs.province().get());
                                postrequest.addParam("city", prefs.city().get());
                                postrequest.addParam("district", prefs.district().get());
                                postrequest.addParam("adCode", prefs.adCode().get());
                                postrequest.setShowProgressDialog(getActivity(), "正在读取数据，请稍候...");
                                postrequest.execute(new ResponseListener<OfferServiceTypeResponse>() {
                                    @Override
                                    public void onResponseEntity(int code, OfferServiceTypeResponse response) {
                                        // A null response leaves the screen open. Any non-null
                                        // response closes it, and the success toast appears only
                                        // when the returned id is non-zero.
                                        if (response != null) {
                                            Log.d("memberservice===", response.memberservice.id + response.memberservice.info);
                                            if (0 != response.memberservice.id) {
                                                Toast.makeText(MyOfferServiceEditActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                            }
                                            onBackPressed();
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(this, getString(R.string.offerservice_phonenull), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "请输入店名", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.offerservice_linkmannull), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.offerservice_addressnull), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.offerservice_titlenull), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.offerservice_typenull), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An empty string hides the message view entirely instead of leaving a blank line.
     */
    public void showMsg(String text) {
        if (text.length() > 0) {
            msg.setText(text);
            msg.setVisibility(View.VISIBLE);
        } else {
            msg.setText("");
            msg.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the type selection screen with the record's original types and the store mode. When
     * this screen comes back, onRestart redisplays whatever the shared static list then holds.
     */
    @Click
    void offerservice_type(View v) {
        if (getActivity() != null && AppUtils.isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), MyOfferServiceTypeActivity_.class);
            if (chid.serviceTypes != null) {
                intent.putExtra("myservicetype", chid.serviceTypes);
            }
            intent.putExtra("store", store);
            startActivity(intent);
        }
    }

    /**
     * Starts TakePhoto, which returns a file path to onValue. The image bounds are read first
     * without decoding any pixels, and only images at least 2048 pixels on both sides are shrunk.
     * The sample size is min(width/1024, height/1024), truncated: 4000x3000 gives min(3.91, 2.93),
     * so 2, which decodes to about 2000x1500. The result is re-encoded as JPEG at quality 80 over
     * the same file that is later uploaded. A 3000x1500 image is kept as is. A failed write is
     * only logged.
     */
    @Click
    void myofferservice_idimage(View v) {
        if (AppUtils.isLogin(getActivity())) {
            takePhoto = new TakePhoto(this, new TakePhoto.OnPhoto() {
                @Override
                public void onValue(String file) {
                    idFile = new File(file);
                    Glide.with(MyOfferServiceEditActivity.this.getActivity()).load(idFile).into(myofferservice_idimage);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    if (width >= 2048 && height >= 2048) {
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = (int) Math.min(width / 1024f, height / 1024f);
                        Bitmap bitmap = BitmapFactory.decodeFile(file, options);
                        if (bitmap != null) {
                            try {
                                FileOutputStream out = new FileOutputStream(idFile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            bitmap.recycle();
                        }
                    }
                }

                @Override
                public void onCrop(String file) {

                }
            });
        }
    }

    /**
     * Forwards permission results to TakePhoto; before the first photo tap there is nothing to
     * forward to.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (takePhoto != null) takePhoto.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Results are passed on only when a TakePhoto exists; this method handles none of them itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (takePhoto != null) takePhoto.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Each tap calls initLocation. The address field is filled only when a fix is accepted.
     */
    @Click
    void offerservice_location_icon(View v) {
        Toast.makeText(getActivity(), "定位中...请稍候", Toast.LENGTH_SHORT).show();
        initLocation();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Stops location updates so the listener is not called after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        stopLocation();
        super.onDestroy();
    }

    /**
     * Runs when the screen returns from another one, such as the type selection. It rebuilds the
     * type text from the shared static list and clears it when that list is null or empty.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (MyOfferServiceTypeActivity.staticpositions != null && MyOfferServiceTypeActivity.staticpositions.size() > 0) {
            typeNameBuilder = new StringBuilder();
            for (int i = 0; i < MyOfferServiceTypeActivity.staticpositions.size(); i++) {
                typeNameBuilder.append(MyOfferServiceTypeActivity.staticpositions.get(i).name);
                typeNameBuilder.append(" ");
            }
            typecontent.setSingleLine();
            typecontent.setText(typeNameBuilder.toString());
        } else {
            typecontent.setText("");
        }
    }

    /**
     * Registered only for the seven day views in the non-store layout. Each tap flips that day's
     * flag and switches its background between the selected and unselected colours, keeping each
     * flag and its colour in step for submitedit.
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

    private void bigmap() {
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, CHOOSE_BIG_PICTURE);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, CHOOSE_BIG_PICTURE);
        }
    }

    /**
     * Removes the listener before destroying the proxy. With no proxy it only clears the field, so
     * both saveDisconnectLocation and onDestroy can call it.
     */
    @SuppressWarnings("deprecation")
    private void stopLocation() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(amapLocationListener);
            mLocationManagerProxy.destory();
        }
        mLocationManagerProxy = null;
    }

    /**
     * First loads the last saved coordinates and city name into the JyApplication statics, using
     * the fixed defaults when prefs hold none. It then asks the "lbs" provider for updates with
     * GPS turned off. Results arrive in amapLocationListener.
     */
    @SuppressWarnings("deprecation")
    private void initLocation() {
        JyApplication.lat = Double.parseDouble(prefs.getSharedPreferences().getString("lat", "23.195376"));
        JyApplication.lng = Double.parseDouble(prefs.getSharedPreferences().getString("lng", "113.239548"));
        JyApplication.cityname = prefs.getSharedPreferences().getString("cityname", "广州");
        mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
        mLocationManagerProxy.requestLocationUpdates("lbs", -1, 1, amapLocationListener);
        mLocationManagerProxy.setGpsEnable(false);
    }

    /**
     * Only the AMapLocation callback does any work; the plain Location and provider callbacks are
     * empty.
     */
    private AMapLocationListener amapLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(Location location) {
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
        public void onLocationChanged(AMapLocation amaplocation) {
            if (amaplocation != null) {
                saveDisconnectLocation(amaplocation);
            }
        }
    };

    /**
     * A fix with latitude or longitude exactly 0 is ignored, and updates keep running until a
     * usable fix arrives or the screen is destroyed. An accepted fix updates the JyApplication
     * statics, newlat/newlng and the prefs that submitedit reads, then stops updates.
     */
    private void saveDisconnectLocation(AMapLocation amaplocation) {
        lng = amaplocation.getLongitude();
        lat = amaplocation.getLatitude();
        if (lng == 0 || lat == 0) {
        } else {
            JyApplication.lat = lat;
            JyApplication.lng = lng;
            newlat = lat;
            newlng = lng;
            JyApplication.cityname = amaplocation.getCity();
            if (JyApplication.cityname != null) {
                // Removes every "省" and "市" character from the city name, not just a suffix.
                JyApplication.cityname = JyApplication.cityname.replace("省", "").replace("市", "");
            }
            prefs.edit().lat().put(JyApplication.lat + "").apply();
            prefs.edit().lng().put(JyApplication.lng + "").apply();
            prefs.edit().cityname().put(JyApplication.cityname).apply();
            prefs.edit().city().put(amaplocation.getCity()).apply();
            prefs.edit().province().put(amaplocation.getProvince()).apply();
            prefs.edit().district().put(amaplocation.getDistrict()).apply();
            prefs.edit().adCode().put(amaplocation.getAdCode()).apply();
            // Keeps only the text after the first "市", so "X市Y路" becomes "Y路". An address with no
            // "市", or with "市" as its first character, is kept whole.
            String addr = amaplocation.getAddress();
            if (addr != null) {
                int si = addr.indexOf("市");
                if (si > 0) {
                    addr = addr.substring(si + 1);
                }
                prefs.edit().userLocation().put(addr).apply();
                address.setText(addr);
            }
            stopLocation();
        }
    }
}
