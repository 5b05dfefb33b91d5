/*
 * Hosts the member income fragment and adds a toolbar action that opens the cashing screen. The
 * points and income values arrive as extras and are not passed to the fragment. They are only
 * forwarded to CheckCashingActivity, together with a cashing type of "income".
 */
package com.calbelio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.ui.fragment.MemberIncomeFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_fragment)
public class MemberIncomeActivity extends BaseToolbarActivity {

    @Extra
    long memberPoint;
    @Extra
    float memberIncome;

    @AfterViews
    void setup() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = new MemberIncomeFragment_();
        // The bundle stays empty, so the fragment gets none of this activity's extras.
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        // commitAllowingStateLoss commits even after the activity's state has been saved, so the
        // transaction can be lost on restore instead of throwing.
        fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public int getToolbarInflateMenu() {
        return R.menu.menu_income;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        // Only the "action" item is handled here. Every other item goes to the base toolbar
        // handling.
        if (item.getItemId() == R.id.action) {
            Intent intent = new Intent(getActivity(), CheckCashingActivity_.class);
            intent.putExtra("memberPoint", memberPoint);
            intent.putExtra("memberIncome", memberIncome);
            intent.putExtra("cashingType", "income");
            startActivity(intent);
            result = true;
        } else {
            result = super.onMenuItemClick(item);
        }
        return result;
    }
}
