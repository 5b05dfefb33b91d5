/*
 * Hosts the receiver list fragment, passes it the edit flag, and opens the add-receiver screen
 * from the toolbar. The fragment is added under the tag "list" so that onActivityResult can find
 * it and hand it the result from the add screen.
 */
package com.calbelio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.ui.fragment.MemberReceiverListFragment;
import com.calbelio.app.ui.fragment.MemberReceiverListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_fragment)
public class MemberReceiverListActivity extends BaseToolbarActivity {

    @Extra
    boolean edit;

    @AfterViews
    void setup() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = new MemberReceiverListFragment_();
        Bundle bundle = new Bundle();
        bundle.putBoolean("edit", edit);
        fragment.setArguments(bundle);
        // The tag "list" must match the lookup in onActivityResult. Without that match, results
        // would not reach the fragment.
        fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment, "list")
                .commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MemberReceiverListFragment fragment = (MemberReceiverListFragment) getSupportFragmentManager()
                .findFragmentByTag("list");
        // If no fragment is found under that tag, the result is dropped.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getToolbarInflateMenu() {
        return R.menu.menu_receiver;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.action) {
            Intent intent = new Intent(getActivity(), MemberReceiverAddActivity_.class);
            // Request code 1 reaches the fragment together with the add screen's result code, for
            // example RESULT_OK after a save.
            startActivityForResult(intent, 1);
        } else {
            result = super.onMenuItemClick(item);
        }
        return result;
    }
}
