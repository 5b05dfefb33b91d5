/*
 * Hosts MessageFragment_ in the fragment_content container and adds a toolbar menu whose items
 * open the message list. The fragment gets an empty arguments bundle.
 */
package com.calbelio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.ui.fragment.MessageFragment_;
import com.calbelio.app.util.AppUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_fragment)
public class MessageActivity extends BaseToolbarActivity {

    @AfterViews
    void setup() {
        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = new MessageFragment_();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        // commitAllowingStateLoss lets the replace run even after the state has been saved.
        fm.beginTransaction().replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
    }

    public int getToolbarInflateMenu() {
        return R.menu.menu_aboutus;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Every menu item leads here; nothing opens when the user is not signed in, and otherwise
        // MessageListActivity opens with sessionSId 1.
        if (!AppUtils.isLogin(getActivity())) {
            return false;
        }
        Intent intent = new Intent(getActivity(), MessageListActivity_.class);
        intent.putExtra("sessionSId", 1L);
        startActivity(intent);
        return super.onMenuItemClick(menuItem);
    }
}
