/*
 * Form for creating or editing a member card. A nonzero id extra means editing: setup loads the
 * card from /api/member/card/info to fill the fields, submit sends the id along when posting to
 * /api/member/card/add, and the toolbar offers a delete action that calls /api/member/card/delete.
 * The contact name and mobile are prefilled from MemberPrefs_ and written back there after a
 * successful submit, so the next form starts with the last values used.
 */
package com.calbelio.app.ui;

import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.BaseModel;
import com.calbelio.app.model.MemberCardResponse;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.util.AppUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_member_card_add)
public class MemberCardAddActivity extends BaseToolbarActivity {

    /**
     * Zero means a new card; any other value is sent as the id of the card to load and update.
     */
    @Extra
    long id;

    @ViewById
    RadioGroup type;

    @ViewById
    EditText bank;

    @ViewById
    EditText account;

    @ViewById
    EditText name;

    @ViewById
    EditText mobile;

    @ViewById
    Button submit;

    @AfterViews
    void setup() {

        type.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Shows the bank field's parent container only for the bank type. The listener
                // runs only on changes, so the starting visibility comes from the layout.
                View v = (View) bank.getParent();
                v.setVisibility(i == R.id.type_bank ? View.VISIBLE : View.GONE);
            }
        });

        MemberPrefs_ prefs = new MemberPrefs_(getActivity());
        // The saved card contact takes priority; the account's mobile and username are the
        // fallbacks when no card contact has been stored.
        final String mobileTxt = prefs.cardContact().getOr(prefs.mobile().get());
        final String nameTxt = prefs.cardContactName().getOr(prefs.username().get());
        name.setText(nameTxt);
        mobile.setText(mobileTxt);

        if (id != 0) {
            Request request = new Request("/api/member/card/info");
            // Caching is turned off for this request, as it is for the delete call.
            request.setCacheable(false);
            request.addParam("id", id);
            request.execute(new ResponseListener<MemberCardResponse>() {
                @Override
                public void onResponseEntity(int what, MemberCardResponse entity) {
                    if (entity.memberCard != null) {
                        bank.setText(entity.memberCard.bank);
                        account.setText(entity.memberCard.account);
                        name.setText(entity.memberCard.name);
                        mobile.setText(entity.memberCard.mobile);
                        // Radio buttons are matched to the card type by their tag; if none
                        // matches, the current selection stays as it is.
                        View v = type.findViewWithTag(entity.memberCard.type);
                        if (v != null && v instanceof RadioButton)
                            ((RadioButton) v).setChecked(true);
                    }
                }
            });
        }
    }


    @Click
    void submit(View v) {
        // The checked button's tag is the type value sent to the server, so a button must be
        // checked and must carry a tag before submit can read it.
        final String typeTxt = type.findViewById(type.getCheckedRadioButtonId()).getTag().toString();
        final String bankTxt = bank.getText().toString();
        final String accountTxt = account.getText().toString();
        final String nameTxt = name.getText().toString();
        final String mobileTxt = mobile.getText().toString().trim();

        // The checks run in order, and only the first failing field gets an error and focus. The
        // bank name is required only for the bank type, and only the mobile is trimmed.
        if (typeTxt.equals("bank") && TextUtils.isEmpty(bankTxt)) {
            bank.setError("银行名称不可为空");
            bank.requestFocus();
        } else if (TextUtils.isEmpty(accountTxt)) {
            account.setError("账号不可为空");
            account.requestFocus();
        } else if (TextUtils.isEmpty(nameTxt)) {
            name.setError("收款人不可为空");
            name.requestFocus();
        } else if (!AppUtils.isPhoneNumber(mobileTxt)) {
            mobile.setError("号码填写不正确");
            mobile.requestFocus();
        } else {
            Request request = new Request("/api/member/card/add");
            if (id != 0) {
                request.addParam("id", id);
            }
            // Every field is sent, including the bank text when that field is hidden.
            request.addParam("type", typeTxt);
            request.addParam("bank", bankTxt);
            request.addParam("account", accountTxt);
            request.addParam("name", nameTxt);
            request.addParam("mobile", mobileTxt);
            request.execute(new ResponseListener<BaseModel>() {
                @Override
                public void onResponseEntity(int what, BaseModel baseModel) {
                    MemberPrefs_ prefs = new MemberPrefs_(getActivity());
                    // Remembers the contact used so that setup can prefill it next time.
                    prefs.edit().cardContact().put(mobileTxt).cardContactName().put(nameTxt).apply();

                    Toast.makeText(MemberCardAddActivity.this.getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    @Override
    public int getToolbarInflateMenu() {
        // The delete menu is supplied only for an existing card; 0 is returned when adding a new
        // one.
        return id > 0 ? R.menu.menu_member_card_delete : 0;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action) {

            Request request = new Request("/api/member/card/delete");
            request.setCacheable(false);
            request.addParam("id", id);
            request.execute(new ResponseListener<MemberCardResponse>() {
                @Override
                public void onResponseEntity(int what, MemberCardResponse entity) {
                    Toast.makeText(MemberCardAddActivity.this.getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    // RESULT_OK lets a caller that started this screen for a result know that the
                    // card was deleted.
                    MemberCardAddActivity.this.setResult(RESULT_OK);
                    finish();
                }
            });

        } else {
            return super.onMenuItemClick(menuItem);
        }

        // Returning true marks the click as handled while the delete request is still in flight.
        return true;
    }
}
