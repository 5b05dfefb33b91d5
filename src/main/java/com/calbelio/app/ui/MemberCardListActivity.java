/*
 * Hosts MemberCardListFragment_ in the fragment container and passes the edit extra on as its
 * "edit" argument. A toolbar action opens MemberCardAddActivity_ without an id, so that screen
 * starts a new card.
 */
package com.calbelio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.ui.fragment.MemberCardListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_fragment)
public class MemberCardListActivity extends BaseToolbarActivity {

    @Extra
    boolean edit;

    @AfterViews
    void setup() {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = new MemberCardListFragment_();
        Bundle args = new Bundle();
        args.putBoolean("edit", edit);
        fragment.setArguments(args);

        // commitAllowingStateLoss lets the replace go through instead of throwing when the
        // activity's state has already been saved.
        fm.beginTransaction()
                .replace(R.id.fragment_content, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public int getToolbarInflateMenu() {
        return R.menu.menu_member_card;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action) {
            Intent intent = new Intent(getActivity(), MemberCardAddActivity_.class);
            // Started without asking for a result, so this activity is not told when the new card
            // is saved.
            startActivity(intent);
        } else {
            return super.onMenuItemClick(menuItem);
        }

        return true;
    }
}
