/*
 * Offers two ways to provide a service, each reachable from either of two views, and opens
 * MemberOfferServiceActivity_ with the "store" extra set to "1" or "2". Every launch uses request
 * code 11, and onResult finishes this screen for any result code.
 */
package com.calbelio.app.ui;

import android.content.Intent;
import android.view.View;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.ui.view.MemberOfferServiceActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;

@EActivity(R.layout.activity_servicesel)
public class ServiceSelActivity extends BaseToolbarActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @AfterViews
    void setupViews(){
        setTitleName("我要提供服务");
        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));

    }

    @Click
    void store(View view) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), MemberOfferServiceActivity_.class);
            intent.putExtra("store", "1");
            // Request code 11 links this launch to onResult; store and store_bt start the same "1"
            // flow.
            startActivityForResult(intent, 11);
        }
    }

    @Click
    void store_bt(View view) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), MemberOfferServiceActivity_.class);
            intent.putExtra("store", "1");
            startActivityForResult(intent, 11);
        }
    }

    @Click
    void service(View view) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), MemberOfferServiceActivity_.class);
            // "2" selects the service flow, and service_bt starts the same one.
            intent.putExtra("store", "2");
            startActivityForResult(intent, 11);
        }
    }

    @Click
    void service_bt(View view) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), MemberOfferServiceActivity_.class);
            intent.putExtra("store", "2");
            startActivityForResult(intent, 11);
        }
    }

    // Close this screen once the offer-service screen returns
    @OnActivityResult(11)
    void onResult(int resultCode){
        finish();
    }
}
