/*
 * Store page that hosts a StoreFragment_ for the store id passed in as an extra, logs the visit,
 * and routes toolbar menu items. mid, set through setMid and kept across recreation as instance
 * state, is the session id used by the consult action, which does nothing while it is 0.
 */
package com.calbelio.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.calbelio.app.ClickLog;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.ui.fragment.StoreFragment;
import com.calbelio.app.ui.fragment.StoreFragment_;
import com.calbelio.app.util.AppUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;

@EActivity(R.layout.activity_fragment)
public class StoreActivity extends BaseToolbarActivity{
    @Extra
    long id;

    @InstanceState
    long mid;

    public static void lanuchActivity(Activity activity,long id){
        Intent intent = new Intent(activity,StoreActivity_.class);
        intent.putExtra("id",id);
        activity.startActivity(intent);
    }

    @AfterViews
    void setup(){
        FragmentManager fm = getSupportFragmentManager();
        StoreFragment fragment = new StoreFragment_();

        Bundle args = new Bundle();
        args.putLong("id",id);
        fragment.setArguments(args);

        fm.beginTransaction().replace(R.id.fragment_content,fragment).commitAllowingStateLoss();
	    // Logs a "store" click event with one key/value pair: the store id as a string.
	    ClickLog.e("store", new String[]{"id"}, new String[]{String.valueOf(id)});
    }

    @Override
    public int getToolbarInflateMenu() {
        return R.menu.menu_mall;
    }


    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Consult and cart need login; when isLogin fails, the method returns true at once and
        // skips super. Handled items still fall through to super after starting their screen.
        if(menuItem.getItemId() ==R.id.action_consult){
            if (mid != 0) {
                if(!AppUtils.isLogin(getActivity())){
                    return true;
                }
                Intent intent = new Intent(getActivity(), MessageListActivity_.class);
                intent.putExtra("sessionSId", mid );
                startActivity(intent);
            }

        }else if(menuItem.getItemId() ==R.id.action_cart){
            if(!AppUtils.isLogin(getActivity())){
                return true;
            }

            Intent intent = new Intent(getActivity(), CartActivity_.class);
            startActivity(intent);

        }else if(menuItem.getItemId() ==R.id.action_search){
            Intent intent = new Intent(getActivity(), ProductSearchActivity_.class);
            startActivity(intent);

        }
        return super.onMenuItemClick(menuItem);
    }


    public void setMid(long mid){
        this.mid=mid;
    }
}
