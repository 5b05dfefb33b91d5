/*
 * Lets the user pick a top-up amount from a fixed grid and enter a phone number, then sends both
 * to a mobile top-up check endpoint. Grid clicks move the highlight from the previously picked
 * cell to the new one, show the sum and remember the amount. Submit sends the request only when
 * the number has at least 11 characters and an amount has been picked.
 */
package com.calbelio.app.ui.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelio.app.R;
import com.calbelio.app.adapter.PayMentGridAdapter;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.Index;
import com.calbelio.app.net.JuHeRequest;
import com.calbelio.app.net.ResponseListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_phone_payment)
public class PhonePayment_Activity extends BaseToolbarActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

    /**
     * The grid position indexes into this array, so position 5 means an amount of 200.
     */
    private int[] paynumber = {10, 20, 30, 50, 100, 200, 300, 500};
    private EditText payment_edit;
    private MyPhonePaymentGridView payment_grid;
    private TextView phonepayment_sum;
    private TextView phonepayment_submit;

    private PayMentGridAdapter paygridadapter;
    /**
     * Starts at 0, so the first tap on another cell resets cell 0's background.
     */
    private int newpostion = 0;
    private int oldpostion;
    /**
     * 0 means no amount has been picked yet, and submit rejects that case.
     */
    private int paynumberstr = 0;
    @AfterViews
    void setupViews() {

        payment_edit = (EditText) findViewById(R.id.payment_edit);

        payment_grid = (MyPhonePaymentGridView) findViewById(R.id.payment_grid);

        phonepayment_sum = (TextView) findViewById(R.id.phonepayment_sum);
        phonepayment_submit = (TextView) findViewById(R.id.phonepayment_submit);

        phonepayment_submit.setOnClickListener(this);
        payment_grid.setOnItemClickListener(this);

        requestData();
    }

    private void requestData() {

        paygridadapter = new PayMentGridAdapter(this,paynumber);
        payment_grid.setAdapter(paygridadapter);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // For example, with cell 2 picked, a tap on cell 5 restores cell 2's background,
        // highlights cell 5 and shows 200 after the sum label.
        oldpostion = newpostion;
        newpostion = position;
        view.setBackgroundResource(R.mipmap.kuang);


        if(newpostion != oldpostion){
            payment_grid.getChildAt(oldpostion).setBackgroundResource(R.mipmap.paymethod_bg_2);

        }

        phonepayment_sum.setText(getResources().getString(R.string.phonepayment_sum)  + paynumber[position]);
        paynumberstr = paynumber[position];

    }

    @Override
    public void onClick(View v) {
        JuHeRequest request = new JuHeRequest("/ofpay/mobile/telcheck?");
        request.addParam("key", "YOUR_API_KEY");
        // Fewer than 11 characters in the phone field shows an error toast and sends nothing.
        if(payment_edit.getEditableText().toString()!= null && !"".equals(payment_edit.getEditableText().toString()) && payment_edit.getEditableText().toString().length()>=11){
            request.addParam("phoneno", payment_edit.getEditableText().toString());
        }else{
            Toast.makeText(PhonePayment_Activity.this, getResources().getString(R.string.phonepayment_phonenumber_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // Without a picked amount, a toast is shown and no request is made.
        if(paynumberstr != 0){
            request.addParam("cardnum", paynumberstr +"");

        }else {
            Toast.makeText(PhonePayment_Activity.this, getResources().getString(R.string.phonepay_number_error), Toast.LENGTH_SHORT).show();
            return;
        }


        // The request is executed only after both checks pass.
        request.execute(new ResponseListener<Index>() {
            @Override
            public void onResponseEntity(int code, Index response) {

            }
        });
    }



}
