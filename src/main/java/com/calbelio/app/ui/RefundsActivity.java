/*
 * Shows the refund request for one order and lets the member either file a new one or move an
 * existing one to its next status. setup loads the request for orderId. If one exists, its fields
 * are filled in and locked, the submit button is hidden, and the ok button is set up according to
 * isStore and the request status. If none exists, the memo area is hidden and contact is prefilled
 * for a new request. submit posts a new request keyed by orderId; ok asks for confirmation and
 * then posts the status change keyed by the loaded request's id.
 */
package com.calbelio.app.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class RefundsActivity extends BaseToolbarActivity{
    @ViewById EditText content;
    @ViewById EditText contact;
    @ViewById EditText memo;
    @ViewById Button submit;
    @ViewById Button ok;

    @Extra long orderId;
    /**
     * True when the store side is viewing; it decides whether memo is editable and which ok states
     * apply.
     */
    @Extra boolean isStore;
    /**
     * Id of the loaded request; it stays 0 until setup finds one and is what ok sends, not
     * orderId.
     */
    private long id;

    @AfterViews
    void setup() {
        Request request = new Request("/api/member/order/refunds");
        request.setCacheable(false);
        request.addParam("id", orderId);
        request.execute(new ResponseListener<OrderComplaintResponse>() {
            @Override
            public void onResponseEntity(int code, final OrderComplaintResponse response) {
                // success false means no request exists yet, and the form stays open for a new
                // submission.
                if (response.success) {
                    OrderComplaint complaint = response.complaint;
                    if (complaint != null) {
                        id = complaint.id;
                        content.setText(complaint.content);
                        contact.setText(complaint.contact);
                        memo.setText(complaint.memo);
                        content.setEnabled(false);
                        contact.setEnabled(false);
                        // Only the store side may edit memo, which ok sends with the status
                        // change.
                        memo.setEnabled(isStore);
                        submit.setVisibility(View.GONE);
                        if (isStore) {
                            // On the store side, "confirmed" shows a disabled label; any other
                            // status offers the refund agreement with tag 1.
                            if("confirmed".equals(complaint.status)) {
                                ok.setVisibility(View.VISIBLE);
                                ok.setText("已解决");
                                ok.setEnabled(false);
                            } else {
                                ok.setVisibility(View.VISIBLE);
                                ok.setText("同意退款");
                                // The tag is the status code ok sends; only enabled states set
                                // one.
                                ok.setTag(Integer.valueOf(1));
                                ok.setEnabled(true);
                            }
                        } else {
                            // On the buyer side, "wait" and "confirmed" show disabled labels and
                            // "success" offers agreement with tag 2; any other status leaves ok as
                            // the layout defines it.
                            if ("wait".equals(complaint.status)) {
                                ok.setVisibility(View.VISIBLE);
                                ok.setText("正在处理中");
                                ok.setEnabled(false);
                            } else if ("success".equals(complaint.status)) {
                                ok.setVisibility(View.VISIBLE);
                                ok.setText("同意处理结果");
                                ok.setTag(Integer.valueOf(2));
                                ok.setEnabled(true);
                            } else if ("confirmed".equals(complaint.status)){
                                ok.setVisibility(View.VISIBLE);
                                ok.setText("已解决");
                                ok.setEnabled(false);
                            }
                        }
                    }
                } else {
                    ((View) memo.getParent()).setVisibility(View.GONE);
                    // Prefills contact with the stored mobile number, so a new request usually
                    // needs only the content.
                    MemberPrefs_ prefs = new MemberPrefs_(getActivity());
                    contact.setText(prefs.mobile().get());
                }
            }
        });
    }

    @Click
    void submit(View view) {
        final String sContent = content.getText().toString(), sContact = contact.getText().toString();
        // Content is checked before contact, so only the first empty field gets the error and
        // focus.
        if (TextUtils.isEmpty(sContent)) {
            content.setError("内容不可为空");
            content.requestFocus();
        } else if (TextUtils.isEmpty(sContact)) {
            contact.setError("联系方式不可为空");
            contact.requestFocus();
        } else {
            Request request = new Request(1, "/api/member/order/refunds/submit");
            // A new request is keyed by the order id, because no request id exists yet.
            request.addParam("id", orderId);
            request.addParam("content", sContent);
            request.addParam("contact", sContact);
            request.setShowProgressDialog(getActivity(), "提交中");
            request.execute(new ResponseListener<OrderComplaintResponse>() {
                @Override
                public void onResponseEntity(int code, final OrderComplaintResponse response) {
                    if (response.success) {
                        Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                        // Closes the screen only on success; on failure the toast shows and the
                        // input stays for a retry.
                        finish();
                    } else {
                        Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    @Click
    void ok(final View view) {
        // A button without a tag (a disabled state, or no loaded request) does nothing.
        if (view.getTag() != null) {
            // Unboxes the Integer tag set in setup: 1 for store agreement, 2 for buyer agreement.
            final int status = (int)view.getTag();
            new AlertDialog.Builder(getActivity()).setTitle("确认修改状态")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Request request = new Request("/api/member/order/refunds/confirmed");
                            request.addParam("id", id);
                            request.addParam("status", status);
                            // Memo text is sent even when the buyer side could not edit it.
                            request.addParam("memo", memo.getText().toString());
                            request.execute(new ResponseListener<OrderComplaintResponse>() {
                                @Override
                                public void onResponseEntity(int code, OrderComplaintResponse response) {
                                    // Finishes only on success; a failed response gives no message
                                    // and leaves the screen open.
                                    if (response.success) {
                                        Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            });
                        }
                    }).setNegativeButton("不", null).show();
        }
    }
}
