/*
 * Sends free-text feedback, with an optional contact, tied to an order id. It reuses the complaint
 * layout and hides its memo row. It reports success or failure with a toast and closes only on
 * success.
 */
package com.calbelio.app.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.OrderComplaintResponse;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_complaint)
public class FeedbackActivity extends BaseToolbarActivity {
    @Extra long orderId;

    @ViewById EditText content;
    @ViewById EditText contact;
    @ViewById EditText memo;
    @ViewById Button submit;
    private long id;

    /**
     * The memo row of the shared complaint layout is not used here, so its parent is hidden.
     */
    @AfterViews
    void setup(){
        ((View)memo.getParent()).setVisibility(View.GONE);
    }

    @Click
    void submit(View v){
        String contentTxt = content.getText().toString();
        String contactTxt = contact.getText().toString();

        // Only content is required; an empty contact is still sent.
        if(TextUtils.isEmpty(contentTxt)){
            content.setError("内容不可为空");
            content.requestFocus();
            return;
        }

        // orderId goes out as the id param, and the reply is read as a complaint response for its
        // success flag.
        Request request = new Request(1, "/api/feedback/submit");
        request.addParam("id", orderId);
        request.addParam("content", contentTxt);
        request.addParam("contact", contactTxt);
        request.setShowProgressDialog(getActivity(), "提交中，请稍后...");
        request.execute(new ResponseListener<OrderComplaintResponse>() {
            @Override
            public void onResponseEntity(int code, OrderComplaintResponse response) {
                if(response.success){
                    Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
