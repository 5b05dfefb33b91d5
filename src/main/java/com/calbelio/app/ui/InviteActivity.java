/*
 * Redeems an invite or promo code. An empty field shows a toast and sends nothing; otherwise the
 * code is posted uncached behind a progress dialog. The reply clears the field, and on success a
 * toast chosen by the response code is shown and the screen finishes. The skip button just
 * finishes.
 */
package com.calbelio.app.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.SuccessModel;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_invite)
public class InviteActivity extends BaseToolbarActivity {

    @ViewById
    EditText codeInput;

    @AfterViews
    void setup() {

    }

    @Click
    void inviteSubmit(View v) {
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(getActivity(), "请填写正确的邀请码/优惠码", Toast.LENGTH_SHORT).show();
        } else {
            Request request = new Request("/api/member/invite/submit");
            request.setCacheable(false);
            request.setShowProgressDialog(this, "请稍候...");
            request.addParam("code", code);
            request.execute(new ResponseListener<SuccessModel>() {
                @Override
                public void onResponseEntity(int code, SuccessModel response) {
                    // The field is cleared whether or not the reply reports success.
                    codeInput.setText("");
                    if (response.success) {
                        Toast.makeText(
                                getActivity(),
                                code == 1 ? "成功领取积分" : "成功领取优惠券",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        }
    }

    @Click
    void inviteSkipe(View v) {
        finish();
    }
}
