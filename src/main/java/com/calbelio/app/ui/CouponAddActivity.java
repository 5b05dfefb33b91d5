/*
 * Collects a coupon's name, text, price, usage count and end date, and posts them to create the
 * coupon. setup limits price to two decimals and makes the end field open a date picker. submit
 * requires every field to be filled, then returns RESULT_OK to the caller and closes once the
 * server answers.
 */
package com.calbelio.app.ui;

import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.BaseModel;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_coupon_add)
public class CouponAddActivity extends BaseToolbarActivity{
    @ViewById EditText name;
    @ViewById EditText introduction;
    @ViewById EditText price;
    @ViewById EditText max;
    @ViewById EditText end;

    @AfterViews
    void setup(){
        price.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                // keep at most two digits after the decimal point
                String temp = edt.toString();
                // No dot (-1) or a leading dot (0) skips trimming. For "12.345", posDot is 2 and 3
                // digits follow, so delete(5, 6) gives "12.34". Editing edt calls this method
                // again, so a longer tail loses one character per pass until two digits remain.
                int posDot = temp.indexOf(".");
                if (posDot <= 0)
                    return;
                if (temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                }
            }
        });

        // Both a tap and gaining focus open the picker.
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showDay();
            }
        });

        end.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) showDay();
            }
        });
    }

    private void showDay(){
        // The picker starts 15 days from today. monthOfYear is zero-based, so 1 is added, and the
        // text is unpadded: monthOfYear 2 with dayOfMonth 5 ends the text with "-3-5".
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 15);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                end.setText(year + "-"+ (monthOfYear+1) + "-" + dayOfMonth);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Click
    void submit(View v){
        String nameTxt = name.getText().toString();
        String introductionTxt = introduction.getText().toString();
        String priceTxt = price.getText().toString();
        String maxTxt = max.getText().toString();
        String endTxt = end.getText().toString();

        // Fields are checked in screen order; the first empty one gets the error and focus, and
        // nothing is sent.
        if(TextUtils.isEmpty(nameTxt)){
            name.setError("名称不可为空");
            name.requestFocus();
            return;
        }

        if(TextUtils.isEmpty(introductionTxt)){
            introduction.setError("不可为空");
            introduction.requestFocus();
            return;
        }

        if(TextUtils.isEmpty(priceTxt)){
            price.setError("金额不可为空");
            price.requestFocus();
            return;
        }

        if(TextUtils.isEmpty(maxTxt)){
            max.setError("使用数量不可为空");
            max.requestFocus();
            return;
        }

        if(TextUtils.isEmpty(endTxt)){
            end.setError("有效期不可为空");
            end.requestFocus();
            return;
        }

        // Values go out as typed; only price is shaped, by the watcher, and no field is parsed
        // here.
        Request request = new Request(1, "/api/member/coupon/create");
        request.setCacheable(false);
        request.addParam("name", nameTxt);
        request.addParam("introduction", introductionTxt);
        request.addParam("price", priceTxt);
        request.addParam("maxQuantity", maxTxt);
        request.addParam("endDate", endTxt);
        // Any response handled here counts as success, and RESULT_OK is set before finishing so
        // the starting activity receives it.
        request.execute(new ResponseListener<BaseModel>() {
            @Override
            public void onResponseEntity(int code, BaseModel response) {
                Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
