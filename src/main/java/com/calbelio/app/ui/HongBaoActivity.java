/*
 * Screen for creating a shareable hongbao. setup fills a default end date of tomorrow, loads the
 * member's points and a derived balance, and installs a watcher that keeps the amount field to a
 * number with at most two decimals. submit validates amount and quantity, posts type, amount,
 * quantity and end date, stores the returned HongBaoResponse in an instance-state field and opens
 * the share flow. When a share reports success, a build request carrying the response id is sent
 * and the screen finishes. While a response is held, a further submit tap only reopens sharing.
 * onActivityResult forwards results to the share SDK's SSO handler.
 */
package com.calbelio.app.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calbelio.app.R;
import com.calbelio.app.UMSocialServiceHelper;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.HongBaoResponse;
import com.calbelio.app.model.MemberResponse;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.util.AppUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_hongbao)
public class HongBaoActivity extends BaseToolbarActivity {

    @SystemService
    InputMethodManager mIputMethodManager;

    /**
     * Set by the submit reply and kept across activity recreation. While it is non-null, submit
     * skips validation and sends nothing new; it only shares this response again.
     */
    @InstanceState
    HongBaoResponse response;

    @ViewById
    RadioGroup type;

    @ViewById
    TextView end;

    @ViewById
    EditText point;

    @ViewById
    EditText quantity;

    @ViewById
    Button submit;

    @ViewById
    TextView userPoint;

    @ViewById
    TextView userBalance;

    /**
     * Share controller obtained when the instance is constructed. setup hands it and this activity
     * to UMSocialServiceHelper.init before any share can start, and onActivityResult reads its SSO
     * config.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @AfterViews
    void setup() {

        UMSocialServiceHelper.init(mController, getActivity());

        // The default end date is tomorrow. Calendar months are zero-based, hence the +1, and %d
        // leaves month and day unpadded.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);

        end.setText(String.format("%d-%d-%d",
                c.get(Calendar.YEAR),
                (c.get(Calendar.MONTH) + 1),
                c.get(Calendar.DAY_OF_MONTH)));

        loadData();

        // Limit the amount to two decimals and normalize leading "." and "0"
        point.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Truncates to two digits after the point. For "3.456" the point is at index 1 and
                // 5-1-1=3 > 2, so the text becomes subSequence(0,4) = "3.45" and the cursor moves
                // to the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        // setText runs this watcher again on the shortened text, which then passes
                        // every check unchanged.
                        point.setText(s);
                        point.setSelection(s.length());
                    }
                }

                // A lone "." becomes "0." with the cursor placed after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    point.setText(s);
                    point.setSelection(2);
                }

                // A leading zero followed by anything but "." collapses to "0", so "05" becomes
                // "0" while "0.5" stays.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        point.setText(s.subSequence(0, 1));
                        point.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The picker opens on tomorrow, and the chosen date replaces end in the same unpadded
     * year-month-day form that setup uses.
     */
    @Click
    void selectDate(View v) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                end.setText(String.format("%d-%d-%d", year, monthOfYear + 1,
                        dayOfMonth));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)).show();
    }


    /**
     * Fetches member info behind a progress dialog. Points are shown as-is, and the balance is
     * points divided by 100, so 1250 points give 12.5 before AppUtils.floatFormat is applied.
     * Nothing changes when the reply has no member.
     */
    void loadData() {
        Request request = new Request("/api/member/info");
        request.setShowProgressDialog(getActivity(), "正在查询资料，请稍候...");
        request.execute(new ResponseListener<MemberResponse>() {
            @Override
            public void onResponseEntity(int code, MemberResponse response) {
                if (response.member != null) {
                    userPoint.setText(String.valueOf(response.member.point));
                    userBalance.setText(String.valueOf(AppUtils
                            .floatFormat(response.member.point / 100.0f)));
                }
            }
        });
    }

    @Click
    void submit(View v){
        // A held response means an earlier submit already got a reply, so the tap only starts
        // sharing again.
        if(showShare(response)){
            return;
        }
        // The keyboard is hidden before validation errors or the progress dialog appear.
        mIputMethodManager.hideSoftInputFromWindow(point.getWindowToken(), 0);
        
        // The type sent is the tag of the checked radio button, not its label.
        String typeTxt = type.findViewById(type.getCheckedRadioButtonId()).getTag().toString();
        String endTxt = end.getText().toString();
        String pointTxt = point.getText().toString();
        String quantityTxt = quantity.getText().toString();

        // Only emptiness is checked here; end always has text from setup or the picker.
        if (TextUtils.isEmpty(pointTxt)) {
            point.setError("金额不可为空");
            point.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(quantityTxt)) {
            quantity.setError("数量不可为空");
            quantity.requestFocus();
            return;
        }

        Request request = new Request(1, "/api/member/hongbao/add");

        request.addParam("type", typeTxt);
        request.addParam("amount", pointTxt);
        request.addParam("quantity", quantityTxt);
        request.addParam("endDate", endTxt);

        request.setShowProgressDialog(getActivity(), "正在提交，请稍候...");
        request.execute(new ResponseListener<HongBaoResponse>() {
            @Override
            public void onResponseEntity(int code, HongBaoResponse response) {
                // Stored before the member check, so even a reply without a member makes later
                // taps re-share it.
                HongBaoActivity.this.response = response;
                if (response.member != null) {
                    userPoint.setText(String.valueOf(response.member.point));
                    showShare(response);
                }
            }
        });
    }
    
    /**
     * Returns true when a response exists and sharing was started, false otherwise. The build
     * request is sent only on a successful share status, its reply is not listened for, and the
     * activity then finishes.
     */
    private boolean showShare(final HongBaoResponse response){
        if(response != null){
            UMSocialServiceHelper.share(getActivity(), mController, response.title, response.desc, response.img, response.url, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                    
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
                    if(response != null && status == StatusCode.ST_CODE_SUCCESSED){
                        Request request = new Request(1, "/api/member/hongbao/build");
                        request.addParam("id", response.id);
                        request.execute(null);
                        finish();
                    }
                }
            });
            return true;
        }
        return false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
