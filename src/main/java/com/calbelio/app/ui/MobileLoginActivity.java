/*
 * Signs a member in with a mobile number and a verification code. getCode asks the server for a
 * code and starts a 60-second countdown that keeps its button disabled. login checks both fields
 * and posts them to the member endpoint. When the response carries a member, the whole
 * MemberResponse goes back to the caller under "result" with RESULT_OK and the screen closes;
 * otherwise it stays open.
 */
package com.calbelio.app.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.MemberResponse;
import com.calbelio.app.model.RegCodeResponse;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_mobile_login)
public class MobileLoginActivity extends BaseToolbarActivity {

    UMSocialService mController;
    @ViewById
    TextView mobile;
    @ViewById
    EditText code;
    @ViewById
    TextView getCode;
    /**
     * Code value returned by the server in getCode, kept across recreation; login sends the typed
     * code, not this field.
     */
    @InstanceState
    String vCode;
    @Pref
    MemberPrefs_ prefs;

    @SystemService
    InputMethodManager mIputMethodManager;


    @Override
    protected void onPause() {
        super.onPause();

        // Hides the keyboard opened for the code field so it does not stay up over the next
        // screen.
        mIputMethodManager.hideSoftInputFromWindow(code.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so no later tick writes to getCode after the activity
        // is gone.
        cdt.cancel();
        super.onDestroy();
    }


    @AfterViews
    void setupViews() {
        setTitleName("登 陆");
        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        // Social service obtained under the "com.umeng.login" descriptor.
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");
    }

    @Click
    void login(View view) {
        String mobileNo = mobile.getText().toString();
        if (TextUtils.isEmpty(mobileNo)) {
            mobile.setError("不可为空");
            mobile.requestFocus();
            return;
        }
        String vCode = code.getText().toString();
        if (TextUtils.isEmpty(vCode)) {
            code.setError("不可为空");
            code.requestFocus();
            return;
        }
        // openid, name and head are sent as null for this mobile-number login.
        login(null, null, null, mobileNo, vCode);

    }

    @Click
    void getCode(View view) {
        String mobileNo = mobile.getText().toString();
        if (TextUtils.isEmpty(mobileNo)) {
            mobile.setError("不可为空");
            return;
        }

        Request request = new Request("/api/reg/code");

        request.addParam("mobile", mobileNo);

        request.execute(new ResponseListener<RegCodeResponse>() {

            @Override
            public void onResponseEntity(int code, RegCodeResponse response) {
                vCode = response.code;
                // The button stays disabled until the countdown's onFinish re-enables it 60
                // seconds later.
                getCode.setEnabled(false);
                MobileLoginActivity.this.code.requestFocus();
                cdt.start();
            }
        });

    }

    /**
     * Runs for 60000 ms with a tick every 1000 ms; onTick shows the whole seconds left through
     * integer division, so 59999 ms gives "59秒重新获取".
     */
    private CountDownTimer cdt = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCode.setText(String.format("%d秒重新获取", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            getCode.setText("重新获取验证码");
            getCode.setEnabled(true);
        }
    };

    private void login(String openid, String name, String head, String mobile, String code) {
        Request request = new Request(1, "/api/memberadd");

        request.addParam("openid", openid);
        request.addParam("name", name);
        request.addParam("head", head);
        request.addParam("mobile", mobile);
        request.addParam("vCode", code);
        request.setShowProgressDialog(this, "登录中...");
        request.execute(new ResponseListener<MemberResponse>() {
            @Override
            public void onResponseEntity(int statusCode, MemberResponse responseEntity) {
                // Without a member in the response nothing is returned, and the screen stays open
                // for another try.
                if (responseEntity.member != null) {
                    Intent data = new Intent();
                    data.putExtra("result", responseEntity);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

        });
    }

}
