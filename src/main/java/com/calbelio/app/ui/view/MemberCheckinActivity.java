/*
 * Daily check-in screen that shows one of two layouts depending on the global ids in
 * JyApplication. When serviceid is positive it shows the service card, fetches that service from
 * the server and fills the card in setdata; otherwise, when uid is positive, it shows the user
 * layout. The check-in button and the two other buttons get this activity as their click handler
 * only once a layout is set up, which for the service layout means after a non-null response. A
 * check-in posts serviceId to the sign-in endpoint and reports the returned status in a dialog,
 * and onRestart runs the setup again so returning to the screen reloads the data.
 */
package com.calbelio.app.ui.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.MemberServiceResponse;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.model.SigninResponse;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.MainActivity_;
import com.calbelio.app.ui.ShareListActivity_;
import com.calbelio.app.util.Image;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_member_checkin)
public class MemberCheckinActivity extends BaseToolbarActivity implements View.OnClickListener{


    @ViewById
    LinearLayout service_layout1,user_layout;

    @ViewById
    FrameLayout service_layout2;

    @ViewById
    CircleImageView service_detail_icon;

    @ViewById
    ImageView service_detail_v, service_detail_sm;

    @ViewById
    TextView service_detail_ower, service_detail_name,
            service_detail_follow, service_detail_up, service_detail_down,
            service_detail_type, service_detail_hits,
            service_detail_date,msg;

    @ViewById(R.id.myofferservice_bt1)
    TextView bt1;

    @ViewById(R.id.myofferservice_bt2)
    TextView bt2;

    @ViewById(R.id.myofferservice_checkin)
    TextView checkin;

    @ViewById
    TextView comment_score1,comment_score2,comment_score3,comment_lab1,comment_lab2,comment_lab3;


    private Intent intent;

    private boolean attention, approval, tread;

    private long member_id, service_id;

    @Pref
    MemberPrefs_ prefs;

    private String store="";

    /**
     * Service record from the last successful load; setdata reads it, so it must be set before
     * setdata runs.
     */
    MemberServiceTrackType chid;


    @AfterViews
    void setupViews() {

        setTitleName("每天签到");

        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));

        setupView();
    }

    /**
     * serviceid is checked before uid, so a positive serviceid wins even when uid is also
     * positive. If neither is positive, no labels change and no button gets a click handler.
     */
    private void setupView(){

        if(JyApplication.serviceid>0) {
            comment_lab1.setText("商品质量");
            comment_lab2.setText("商品价格");
            comment_lab3.setText("送货响应");

            service_layout1.setVisibility(View.VISIBLE);
            service_layout2.setVisibility(View.VISIBLE);
            user_layout.setVisibility(View.GONE);

            checkin.setText("每天签到助你提升排名");
            // The buttons are wired inside setdata, so they do nothing until this request returns
            // a non-null response.
            loadServiceData();
        }else if(JyApplication.uid>0) {
            comment_lab1.setText("服务质量");
            comment_lab2.setText("服务价格");
            comment_lab3.setText("服务响应");

            service_layout1.setVisibility(View.GONE);
            service_layout2.setVisibility(View.GONE);
            user_layout.setVisibility(View.VISIBLE);
            checkin.setText("签 到");

            setUserData();
        }
    }

    private void loadServiceData() {
        Request myofferservicequest = new Request("/api/member/memberservice/service");
        myofferservicequest.addParam("serviceId", "" + JyApplication.serviceid);
        myofferservicequest.setShowProgressDialog(getActivity(), "正在读取数据，请稍候...");
        myofferservicequest
                .execute(new ResponseListener<MemberServiceResponse>() {
                    @Override
                    public void onResponseEntity(int code, MemberServiceResponse response) {
                        // A null response leaves chid and the card unchanged and attaches no
                        // listeners.
                        if (response != null) {
                            chid = response.memberservice;
                            setdata();
                        }

                    }

                });
    }

    private void setdata() {
        // applyStore is read as text; "", "0" and "1" all lead to the company name, and any other
        // value shows chid.ower.
        store = "" + chid.applyStore;
        if (store.length() == 0 || store.equals("0")) {
            store = "1";
        }
        if (store.equals("1")) {
            service_detail_ower.setText(chid.company);
        } else {
            service_detail_ower.setText(chid.ower);

        }

        service_detail_name.setText(chid.name);
        // The three scores are shown only when at least one comment exists; with commentCount 0
        // each shows "-".
        if(chid.commentCount>0) {
            comment_score1.setText(""+chid.commentScore1);
            comment_score2.setText(""+chid.commentScore2);
            comment_score3.setText(""+chid.commentScore3);
        }else{
            comment_score1.setText("-");
            comment_score2.setText("-");
            comment_score3.setText("-");
        }
        service_detail_follow.setText("关注 " + chid.hitsCount);

        if (chid.isDoor) {
            service_detail_sm.setVisibility(View.VISIBLE);
        } else {
            service_detail_sm.setVisibility(View.GONE);
        }
        if (chid.isAudit) {
            service_detail_v.setVisibility(View.VISIBLE);
        } else {
            service_detail_v.setVisibility(View.GONE);
        }
        // Type names are joined with a space after each, so types A and B give "A B "; if
        // serviceTypes is null the label keeps its previous text.
        if (chid.serviceTypes != null) {
            StringBuilder bf = new StringBuilder();
            for (int i = 0; i < chid.serviceTypes.size(); i++) {
                bf.append(chid.serviceTypes.get(i).name);
                bf.append(" ");
            }
            service_detail_type.setText("类别：" + bf.toString());
        }

        service_detail_hits.setText("已有" + chid.followCount + "人访问");

        // createDate is taken as epoch milliseconds and printed as a yyyy-MM-dd day in the
        // device's default time zone.
        Long createdatelong = chid.createDate;
        Date date = new Date(createdatelong);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        String d = format.format(date);
        service_detail_date.setText("发布时间：" + d);
        Glide.with(getActivity()).load(Image.toUri(chid.icon)).into(service_detail_icon);

        checkin.setOnClickListener(this);
        bt1.setOnClickListener(this);
        bt2.setOnClickListener(this);

    }

    /**
     * The user layout loads nothing, so the buttons are wired at once.
     */
    public void setUserData(){
        checkin.setOnClickListener(this);
        bt1.setOnClickListener(this);
        bt2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == checkin.getId()) {
            // The request always sends JyApplication.serviceid, including from the user layout,
            // where that value is not positive.
            final Request myofferservicequest = new Request("/api/member/memberservice/signin");
            myofferservicequest.addParam("serviceId", ""+JyApplication.serviceid);
            myofferservicequest.setShowProgressDialog(getActivity(), "正在签到，请稍候...");
            myofferservicequest.execute(new ResponseListener<SigninResponse>() {
                @Override
                public void onResponseEntity(int code,
                                             SigninResponse response) {
                    if (response != null) {
                        String result=response.data;
                        AlertDialog.Builder builder=new AlertDialog.Builder(MemberCheckinActivity.this);
                        builder.setTitle("提示");
                        // data decides the message: null means failure, "success" and "signed"
                        // have their own texts, and any other value shows a dialog with only the
                        // title and the button.
                        if(result==null){
                            builder.setMessage("签到失败。");
                        }else if(result.equals("success")){
                            builder.setMessage("签到成功！你的排位已提升。");
                        }else if(result.equals("signed")){
                            builder.setMessage("今天已签到了，明天继续加油！");
                        }

                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();

                        alertDialog.show();


                    }

                }

            });
        } else if (v.getId() == bt1.getId()) {
            Intent intent=new Intent();
            intent.setClass(getActivity(), ShareListActivity_.class);
            startActivity(intent);
        } else if (v.getId() == bt2.getId()) {
            Intent intent= new Intent();
            // Passes R.id.tab_mall as the tabId extra to MainActivity_ and finishes this screen,
            // so Back does not return here.
            intent.putExtra("tabId",R.id.tab_mall);
            intent.setClass(getActivity(), MainActivity_.class);
            startActivity(intent);
            finish();

        }
    }

    @Override
    public void onRestart(){
        // Running setupView again fetches the service data anew each time the activity returns
        // from being stopped, and a successful load sets the listeners again.
        super.onRestart();
        setupView();
    }
}
