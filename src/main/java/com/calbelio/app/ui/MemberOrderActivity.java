/*
 * Shows the member order fragment. The title reads as sales orders when a non-empty store extra
 * was passed and as consumption orders otherwise. The same store value is forwarded to the
 * fragment under "store", even when it is null.
 */
package com.calbelio.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.ui.fragment.MemberOrderFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_fragment)
public class MemberOrderActivity extends BaseToolbarActivity {

    @Extra
    String store;

    @AfterViews
    void setup() {
        // TextUtils.isEmpty treats both null and "" as empty, so either one gives the
        // consumption-order title.
        if(!TextUtils.isEmpty(store)){
            setTitleName("销售订单");
        }else {
            setTitleName("消费订单");
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = new MemberOrderFragment_();
        Bundle args = new Bundle();
        args.putString("store",store);
        fragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment)
                .commitAllowingStateLoss();
    }

}
