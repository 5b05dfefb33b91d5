/*
 * Shows MemberPointFragment_ under the toolbar by putting it, with empty arguments, into
 * fragment_content once views are injected.
 */
package com.calbelio.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.ui.fragment.MemberPointFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_fragment)
public class MemberPointActivity extends BaseToolbarActivity {

    @AfterViews
    void setup() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = new MemberPointFragment_();
        fragment.setArguments(new Bundle());
        // commitAllowingStateLoss lets the replace go through even after state was saved; each run
        // of setup puts in a fresh fragment.
        fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment)
                .commitAllowingStateLoss();
    }
}
