/*
 * Shows the complaint for one order and lets the member raise one or move its status forward. On
 * opening it asks the server for the order's complaint: if one exists, the form becomes read-only
 * and the ok button is set up for the viewer's role and the complaint status. Otherwise an empty
 * form is shown for submit. The complaint id from that first response is kept for ok, which sends
 * a confirmed status change.
 */
package com.calbelio.app.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.OrderComplaint;
import com.calbelio.app.model.OrderComplaintResponse;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_complaint)
public class ComplaintActivity extends BaseToolbarActivity {
    @Extra long orderId;
    @Extra boolean isStore;

    @ViewById EditText content;
    @ViewById EditText contact;
    @ViewById EditText memo;
    @ViewById Button submit;
    @ViewById Button ok;
    @ViewById TextView msg;
    /**
     * Complaint id from the load response, used by ok(); submit() sends orderId instead.
     */
    private long id;

    @AfterViews
    void setup(){
       Request request = new Request("/api/member/order/complaint");
        request.setCacheable(false);
        request.addParam("id", orderId);
        request.execute(new ResponseListener<OrderComplaintResponse>() {
            @Override
            public void onResponseEntity(int code, OrderComplaintResponse response) {
                // A success with a complaint switches to view mode: text locked, submit hidden,
                // memo editable only for a store manager. A success with no complaint leaves the
                // form as laid out.
                if(response.success){
                    OrderComplaint complaint = response.complaint;
                    if(complaint!=null){
                        id = complaint.id;
                        content.setText(complaint.content);
                        content.setEnabled(false);
                        contact.setText(complaint.contact);
                        contact.setEnabled(false);
                        memo.setText(complaint.memo);
                        memo.setEnabled(isStore);
                        submit.setVisibility(View.GONE);

                        msg.setVisibility(View.GONE);
                        // The tag set on ok is the status that ok() sends: the store side sends 1
                        // and the user side sends 2. States with nothing to do leave the tag unset
                        // and disable the button.
                        if(isStore){ // 门店管理员
                            if("confirmed".equals(complaint.status)){
                                ok.setVisibility(View.VISIBLE);
                                ok.setText("已解决");
                                ok.setEnabled(false);
                            }else{
                                ok.setVisibility(View.VISIBLE);
                                ok.setText("处理完成");
                                ok.setTag(1);
                                ok.setEnabled(true);
                            }
                        }else{ // 用户
                            // A status matching none of these branches leaves ok as the layout
                            // defines it.
                            if("wait".equals(complaint.status)){
                                ok.setVisibility(View.VISIBLE);
                                ok.setText("正在处理中");
                                ok.setEnabled(false);
                            }else if("success".equals(complaint.status)){
                                ok.setVisibility(View.VISIBLE);
                                ok.setText("同意处理结果");
                                ok.setTag(2);
                                ok.setEnabled(true);
                            }else if("confirmed".equals(complaint.status)){
                                ok.setVisibility(View.VISIBLE);
                                ok.setText("已解决");
                                ok.setEnabled(false);
                            }
                        }
                    }
                }else{
                    ((View)memo.getParent()).setVisibility(View.GONE);
                    // With no complaint, the memo row is hidden, msg is shown, and contact is
                    // prefilled with the mobile number stored in member prefs.
                    msg.setVisibility(View.VISIBLE);

                    MemberPrefs_ prefs = new MemberPrefs_(getActivity());
                    contact.setText(prefs.mobile().get());
                }
            }
        });
    }

    @Click
    void submit(View v){
        String contentTxt = content.getText().toString();
        String contactTxt = contact.getText().toString();

        // Content and contact are both required here, unlike FeedbackActivity, where contact may
        // be empty.
        if(TextUtils.isEmpty(contentTxt)){
            content.setError("内容不可为空");
            content.requestFocus();
            return;
        }

        if(TextUtils.isEmpty(contactTxt)){
            contact.setError("联系方式不可为空");
            contact.requestFocus();
            return;
        }

        // The new complaint is keyed by orderId, since no complaint id exists yet.
        Request request = new Request(1, "/api/member/order/complaint/submit");
        request.addParam("id", orderId);
        request.addParam("content", contentTxt);
        request.addParam("contact", contactTxt);
        request.setShowProgressDialog(getActivity(), "提交中，请稍候...");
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


    @Click
    void ok(View v){
        // A button without a tag does nothing; the cast unboxes the Integer stored by setup.
        if(v.getTag()!=null){
            final int status = (int) v.getTag();
            // The change is sent only after the positive button; the negative button has no
            // listener and just closes the dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle("确认修改状态")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Request request = new Request("/api/member/order/complaint/confirmed");
                            request.addParam("id", id);
                            request.addParam("status", status);
                            request.addParam("memo", memo.getText().toString());
                            request.execute(new ResponseListener<OrderComplaintResponse>() {
                                @Override
                                public void onResponseEntity(int code, OrderComplaintResponse response) {
                                    // A failed response shows no message and keeps the screen
                                    // open.
                                    if(response.success) {
                                        Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton("不", null)
                    .show();
        }
    }


}
