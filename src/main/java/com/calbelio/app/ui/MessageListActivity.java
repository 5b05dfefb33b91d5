/*
 * Hosts MessageListFragment_ and passes the sessionId and sessionSId extras to it as fragment
 * arguments under the same keys. The toolbar's action item switches to MessageActivity and closes
 * this screen.
 */
package com.calbelio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.ui.fragment.MessageListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_fragment)
public class MessageListActivity extends BaseToolbarActivity {

    @Extra
    long sessionId;
    @Extra
    long sessionSId;

    @AfterViews
    void setup() {
        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = new MessageListFragment_();
        Bundle arguments = new Bundle();
        // These keys must match the ones the fragment reads, and both values are copied as plain
        // longs.
        arguments.putLong("sessionId", sessionId);
        arguments.putLong("sessionSId", sessionSId);
        fragment.setArguments(arguments);
        fm.beginTransaction().replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
    }

    public int getToolbarInflateMenu() {
        return R.menu.menu_message;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action) {
            Intent intent = new Intent(getActivity(), MessageActivity_.class);
            startActivity(intent);
            // Finishing keeps this list from staying underneath the MessageActivity it opens.
            finish();
            return true;
        }
        return super.onMenuItemClick(menuItem);
    }
}
