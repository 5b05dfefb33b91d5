/*
 * Lets a member request a payout of points or income to a bank or other account, then opens the
 * payout list. The caller passes limits and an optional preselected cash type as extras; setup
 * wires two radio groups that show or hide the bank row and the point or income row. The toolbar
 * menu can open a card picker, and its result fills and locks the payee fields. submit validates
 * the fields, posts one request and, on a response, goes to the payout list and closes.
 */
package com.calbelio.app.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.BaseModel;
import com.calbelio.app.model.MemberCard;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_check_cashing)
public class CheckCashingActivity extends BaseToolbarActivity {
    /**
     * cashingType is matched against the cashType button tags to preselect one; memberPoint and
     * memberIncome appear as hints, and only memberPoint is enforced on submit.
     */
    @Extra String cashingType;
    @Extra long memberPoint;
    @Extra float memberIncome;

    /**
     * Only one of these rows is visible at a time, switched by the cashType listener.
     */
    @ViewById View pointRow;
    @ViewById View incomeRow;

    @ViewById RadioGroup cashType;
    @ViewById RadioGroup type;
    @ViewById EditText bank;
    @ViewById EditText account;
    @ViewById EditText name;
    @ViewById EditText mobile;
    @ViewById EditText point;
    @ViewById EditText income;

    @ViewById Button submit;

    @AfterViews
    void setup(){
        // The bank name field sits inside a parent row; only type_bank shows that row, and any
        // other checked id hides it.
        type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View parent = (View) bank.getParent();
                parent.setVisibility( checkedId == R.id.type_bank  ? View.VISIBLE : View.GONE);
            }
        });

        cashType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.type_point){
                    pointRow.setVisibility(View.VISIBLE);
                    incomeRow.setVisibility(View.GONE);
                }else{
                    pointRow.setVisibility(View.GONE);
                    incomeRow.setVisibility(View.VISIBLE);

                }
            }
        });

        point.setHint( String.format("最多可提现积分%d", memberPoint));
        income.setHint( String.format("最多可提现收入%(.2f", memberIncome));

        // setChecked fires the cashType listener above, so the matching point or income row is
        // shown; an unknown tag leaves nothing checked.
        if(!TextUtils.isEmpty(cashingType)){
            View v = cashType.findViewWithTag(cashingType);
            if(v != null){
                ((RadioButton)v).setChecked(true);
            }
        }
    }

    @Click
    void submit(View v){
        if(cashType.getCheckedRadioButtonId() == View.NO_ID){
            Toast.makeText(getActivity(), "请选择提示方式", Toast.LENGTH_SHORT).show();
            return;
        }

        // Server values come from the radio buttons' tags, not their labels; typeTxt is compared
        // with "bank" below.
        String cashingType = cashType.findViewById(cashType.getCheckedRadioButtonId()).getTag().toString();
        String typeTxt = type.findViewById(type.getCheckedRadioButtonId()).getTag().toString();
        String bankTxt = bank.getText().toString();

        String accountTxt;
        // account carries a tag only after a card was picked in onActivityResult; then the card's
        // account field is sent instead of the displayed text, which comes from account().
        if(account.getTag() != null){
            accountTxt = String.valueOf(account.getTag());
        }else{
            accountTxt = account.getText().toString();
        }

        String nameTxt = name.getText().toString();
        String mobileTxt = mobile.getText().toString();
        String pointTxt = point.getText().toString();
        String incomeTxt = income.getText().toString();

        // Bank name is required only for the bank type, the same case in which its row is visible.
        if(typeTxt.equals("bank") && TextUtils.isEmpty(bankTxt)){
            bank.setError("银行名称不可为空");
            bank.requestFocus();
            return;
        }

        if(TextUtils.isEmpty(accountTxt)){
            account.setError("账号不可为空");
            account.requestFocus();
            return;
        }

        if(TextUtils.isEmpty(nameTxt)){
            name.setError("收款人不可为空");
            name.requestFocus();
            return;
        }

        if(cashType.getCheckedRadioButtonId() == R.id.type_point){
            if(TextUtils.isEmpty(pointTxt)){
                point.setError("提取积分不可为空");
                point.requestFocus();
                return;
            }
            // Unparseable text falls back to 0, which the next check rejects along with anything
            // above memberPoint: with memberPoint 500, "600" and "abc" fail and "200" passes.
            long pointInput;
            try {
                pointInput = Long.parseLong(pointTxt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                pointInput = 0;
            }
            if(pointInput > memberPoint || pointInput == 0){
                point.setError("积分无效");
                point.requestFocus();
                return;
            }
            // The unused quantity is sent as "0", so both point and amount always go out.
            incomeTxt = "0";
        }else{
            if(TextUtils.isEmpty(incomeTxt)){
                income.setError("提取金额不可为空");
                income.requestFocus();
                return;
            }
            pointTxt = "0";
        }

        Request request = new Request("/api/member/cashing/add");
        request.addParam("cashingType", cashingType);
        request.addParam("type", typeTxt);
        request.addParam("bank", bankTxt);
        request.addParam("account", accountTxt);
        request.addParam("name", nameTxt);
        request.addParam("mobile", mobileTxt);
        request.addParam("point", pointTxt);
        request.addParam("amount", incomeTxt);
        request.setShowProgressDialog(getActivity(), "提交中，请稍候...");
        // Only onResponseEntity is handled; it opens the payout list and finishes, so Back does
        // not return to the filled form.
        request.execute(new ResponseListener<BaseModel>() {
            @Override
            public void onResponseEntity(int code, BaseModel response) {
               Intent intent = new Intent(getActivity(), CheckCashingListActivity_.class);
               startActivity(intent);
                Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public int getToolbarInflateMenu() {
        return R.menu.menu_check_cashing;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // action_btn opens the payout list; action opens the card picker with request code 1,
        // which onActivityResult checks for.
        if(menuItem.getItemId() == R.id.action_btn){
            Intent intent = new Intent(getActivity(), CheckCashingListActivity_.class);
            startActivity(intent);
        }else if(menuItem.getItemId() == R.id.action){
            Intent intent = new Intent(getActivity(), MemberCardListActivity_.class);
            startActivityForResult(intent, 1);
        }else{
            return super.onMenuItemClick(menuItem);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from request 1 that carries a card extra is used.
        if(resultCode == RESULT_OK && requestCode == 1 && data !=null){
            MemberCard item = (MemberCard) data.getSerializableExtra("card");
            if(item != null){
                View parent = (View) bank.getParent();
                // type.check fires the type listener, which also sets the bank row's visibility;
                // the setVisibility calls here repeat that.
                if(item.type.equals("bank")){
                    type.check(R.id.type_bank);
                    bank.setText(item.bank);
                    parent.setVisibility(View.VISIBLE);
                }else{
                    type.check(R.id.type_alipay);
                    parent.setVisibility(View.GONE);
                }
                account.setText(item.account());
                account.setTag(item.account);
                name.setText(item.name);
                mobile.setText(item.mobile);

                // Fields filled from the card are locked so the sent values match it; nothing in
                // this class enables them again.
                name.setEnabled(false);
                mobile.setEnabled(false);
                account.setEnabled(false);
                bank.setEnabled(false);
            }
        }
    }
}
