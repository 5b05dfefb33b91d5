/*
 * Hosts the member relation list fragment and passes it the id extra under "id". If the extra was
 * not supplied, the field keeps its default of 0, and that 0 is what the fragment receives.
 */
package com.calbelio.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.ui.fragment.MemberRelationListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_fragment)
public class MemberRelationActivity extends BaseToolbarActivity {

    @Extra
    long id;

    @AfterViews
    void setup() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = new MemberRelationListFragment_();
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the commit go through even after the state has been saved,
        // at the risk of losing it on restore.
        fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment)
                .commitAllowingStateLoss();
    }

}
