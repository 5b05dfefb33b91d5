/*
 * Sets the toolbar title and places a ShareListFragment_ into the fragment_content container once
 * the views are ready.
 */
package com.calbelio.app.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.ui.fragment.ShareListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_fragment)
public class ShareListActivity extends BaseToolbarActivity {
    @AfterViews
    void setup(){
        setTitleName("推荐给朋友");
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = new ShareListFragment_();
        // replace swaps out any fragment already in the container, and commitAllowingStateLoss
        // lets the commit run even after state has been saved.
        fm.beginTransaction().replace(R.id.fragment_content,fragment).commitAllowingStateLoss();
    }
}
