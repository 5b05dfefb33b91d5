/*
 * Store list screen that titles itself from the station extra and passes serviceType and station,
 * both 0 when absent, to a StoreListFragment_ as arguments.
 */
package com.calbelio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.ui.fragment.StoreListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_fragment)
public class StoreListActivity extends BaseToolbarActivity{
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Cart opens without a login check and returns true, so super does not also handle it;
        // every other item goes to super.
        if(menuItem.getItemId()==R.id.action_cart){

            Intent intent = new Intent(getActivity(), CartActivity_.class);
            startActivity(intent);
            return true;

        }
        return super.onMenuItemClick(menuItem);
    }

    @Override
    public int getToolbarInflateMenu() {
        return R.menu.menu_product_list;
    }

    @Extra
    int serviceType=0   ;

    @Extra
    int station=0;
    @AfterViews
    void setup(){

        // A station of 0 gives the merchant title and 1 the service-station title; any other
        // value, e.g. 2 or -1, gives the generic store-list title.
        if(station==0){
            setTitleName("U选商家");
        }else if(station==1){
            setTitleName("服务站");
        }else{
            setTitleName("商家列表");
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = new StoreListFragment_();

        // These argument keys, serviceType and station, are the names the fragment has to read
        // back.
        Bundle args = new Bundle();
        args.putInt("serviceType",serviceType);
        args.putInt("station",station);
        fragment.setArguments(args);

        fm.beginTransaction().replace(R.id.fragment_content,fragment).commitAllowingStateLoss();

    }
}
