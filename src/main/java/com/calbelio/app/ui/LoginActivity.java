/*
 * Signs a member in by one of three routes that end in the same persistence step. The mobile
 * button starts a separate screen for result under request code 0xBD and takes back its
 * MemberResponse. The WEIXIN and QQ buttons run the share SDK's OAuth, fetch the platform profile
 * and call login, which posts the identity to /api/memberadd. loginResponse then writes the member
 * to preferences and JyApplication statics, opens InviteActivity for new users, binds the push
 * token, posts a LoginEvent and finishes with RESULT_OK. mController is created in setupViews, so
 * the click handlers and onActivityResult depend on views having been set up.
 */
package com.calbelio.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.event.LoginEvent;
import com.calbelio.app.model.MemberResponse;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseToolbarActivity {

    /**
     * Authorization progress dialog, shown when OAuth starts and hidden on error, on cancel, on
     * the profile result and on destroy.
     */
    private ProgressDialog mDialog;

    @Pref
    MemberPrefs_ prefs;

    @InstanceState
    String vCode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        
        // 0xBD matches the code used in mobile. The returned member then goes through the same
        // handling as an OAuth login.
        if(resultCode == RESULT_OK && requestCode == 0xBD){
            loginResponse((MemberResponse)data.getSerializableExtra("result"));
        }
    }

    void showDialog() {
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage("授权登录中...");
        mDialog.show();
    }

    /**
     * Guards against null and a dialog that is not showing, so it can be called repeatedly and
     * before any dialog exists, as onDestroy does.
     */
    void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so that no dialog stays attached to the destroyed
        // activity's window.
        hideDialog();
        super.onDestroy();
    }



    UMSocialService mController;

    @AfterViews
    void setupViews() {
        setTitleName("登 陆");
        toolbar.setBackgroundColor(getResources().getColor(
                R.color.title_bar_color));

        // The login controller uses its own descriptor, separate from the one the share screen
        // uses.
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");
    }

    @Click
    void mobile(View v){
        Intent intent = new Intent();
        intent.setClass(getActivity(), MobileLoginActivity_.class);
        startActivityForResult(intent, 0xBD);
    }
    

    @Click
    void wechat(View v) {
        // The handler is built with the app's WEIXIN credentials. If the client is not installed,
        // the flow stops with a toast before any authorization starts.
        UMWXHandler wxHandler = new UMWXHandler(this, JyApplication.WX_APP_ID,
                JyApplication.WX_APP_SECRET);
        if (!wxHandler.isClientInstalled()) {
            Toast.makeText(this, "您没有安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        wxHandler.addToSocialSDK();
        mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN,
                new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        showDialog();
                        Toast.makeText(LoginActivity.this, "开始授权...",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SocializeException e,
                                        SHARE_MEDIA platform) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, "授权错误",
                                Toast.LENGTH_SHORT).show();
                        hideDialog();
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        // After authorization the profile is fetched, and the dialog stays up
                        // until this call returns.
                        mController.getPlatformInfo(LoginActivity.this,
                                SHARE_MEDIA.WEIXIN,
                                new SocializeListeners.UMDataListener() {
                                    @Override
                                    public void onStart() {
                                        Toast.makeText(LoginActivity.this,
                                                "获取平台数据...", Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                    @Override
                                    public void onComplete(int status,
                                                           Map<String, Object> info) {
                                        hideDialog();
                                        if (status == StatusCode.ST_CODE_SUCCESSED && info != null) {
                                            // String.valueOf turns a missing key into the text
                                            // "null", which login then sends as is.
                                            final String openid = String
                                                    .valueOf(info.get("openid"));
                                            final String name = String
                                                    .valueOf(info.get("nickname"));
                                            final String head = String
                                                    .valueOf(info.get("headimgurl"));
                                            final String unionid = String.valueOf(info
                                                    .get("unionid"));
                                            
                                            // Mobile and verification code are null for OAuth
                                            // logins.
                                            login( openid, name, head, unionid, null, null);
                                        } else {
                                            Log.e("TestData", "发生错误：" + status);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(LoginActivity.this, "授权取消",
                                Toast.LENGTH_SHORT).show();
                        hideDialog();
                    }
                });
    }

    @Click
    void qq(View v) {
        UMQQSsoHandler ssoHandler = new UMQQSsoHandler(this,
                JyApplication.QQ_APP_ID, JyApplication.QQ_APP_SECRET);
        if (!ssoHandler.isClientInstalled()) {
            Toast.makeText(this, "您没有安装QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        ssoHandler.addToSocialSDK();
        mController.doOauthVerify(this, SHARE_MEDIA.QQ,
                new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        showDialog();
                        Toast.makeText(LoginActivity.this, "开始授权",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SocializeException e,
                                        SHARE_MEDIA platform) {
                        Toast.makeText(LoginActivity.this, "授权错误",
                                Toast.LENGTH_SHORT).show();
                        hideDialog();
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        // For QQ the openid comes from the authorization bundle, not from the
                        // profile map, and is captured for use in the later callback.
                        final String openid = value.getString("openid");
                        mController.getPlatformInfo(LoginActivity.this,
                                SHARE_MEDIA.QQ,
                                new SocializeListeners.UMDataListener() {
                                    @Override
                                    public void onStart() {
                                        Toast.makeText(LoginActivity.this,
                                                "获取平台数据...", Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                    @Override
                                    public void onComplete(int status,
                                                           Map<String, Object> info) {
                                        hideDialog();
                                        if (status == StatusCode.ST_CODE_SUCCESSED && info != null) {
                                            final String name = String
                                                    .valueOf(info.get("screen_name"));
                                            final String head = String
                                                    .valueOf(info.get("profile_image_url"));

                                            // QQ supplies no unionid here, so an empty string is
                                            // sent in its place.
                                            login(openid, name, head, "", null, null);

                                        } else {
                                            Log.d("TestData", "发生错误："
                                                    + status);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(LoginActivity.this, "授权取消",
                                Toast.LENGTH_SHORT).show();
                        hideDialog();
                    }
                });
    }

    
    /**
     * Does nothing when the reply has no member, and the screen stays open. apply writes
     * preferences asynchronously, so the JyApplication statics are also set for code in this
     * process that reads them right away. The whole member is saved as JSON as well.
     */
    private void loginResponse(MemberResponse response){
        if (response.member != null) {
            prefs.edit()
            .id().put(response.member.id)
            .serviceid().put(response.member.serviceid)
            .serviceType().put(response.serviceType)
            .myStoreid().put(response.member.myStoreid)
            .mobile().put(response.member.mobile)
            .username().put(response.member.name)
            .head().put(response.member.head)
            .data().put(JSON.toJSONString(response.member))
            .apply();

            JyApplication.uid = response.member.id;
            JyApplication.username = response.member.name;
            JyApplication.serviceid = response.member.serviceid;
            JyApplication.myStoreid = response.member.myStoreid;
            JyApplication.serviceType = response.serviceType;

            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();

            // The invite screen is started before finish, so it is what the user sees once this
            // screen closes.
            if (response.newUser) {
                Intent intent = new Intent(this, InviteActivity_.class);
                startActivity(intent);
            }

            // Binding is skipped while the push SDK has no registration id, and its reply is
            // ignored.
            String device_token = UmengRegistrar.getRegistrationId(getApplicationContext());
            if(!TextUtils.isEmpty(device_token)){
                Request request = new Request("/api/bind/push");
                request.addParam("deviceToken", device_token);
                request.execute(null);
            }
            
            // Notifies EventBus subscribers of the new login; the caller also receives RESULT_OK.
            EventBus.getDefault().post(new LoginEvent());
            
            setResult(RESULT_OK);
            finish();
        }
    }
    
    /**
     * Server step shared by both OAuth routes: posts the identity fields behind a progress dialog
     * and passes the MemberResponse to loginResponse. The vCode parameter shadows the
     * instance-state field of the same name.
     */
    private void login(final String openid, final String name, final String head,
            final String unionid, final String mobile,
            final String vCode) {

        Request request = new Request(1, "/api/memberadd");

        request.addParam("openid", openid);
        request.addParam("name", name);
        request.addParam("head", head);
        request.addParam("unionid", unionid);
        request.addParam("mobile", mobile);
        request.addParam("vCode", vCode);

        request.setShowProgressDialog(this, "登录中...");
        request.execute(new ResponseListener<MemberResponse>() {
            @Override
            public void onResponseEntity(int code, MemberResponse response) {
                loginResponse(response);
            }
        });
    }
}
