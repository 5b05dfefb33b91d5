package com.calbelio.app.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.greenrobot.event.EventBus;

/**
 * Registers with EventBus while created, when the class has a public onEvent* method. The view
 * comes from the AA subclass.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseActivity.hasEventMethod(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Titles the host: its toolbar where it has one.
     */
    public void setTitle(CharSequence title) {
        Activity activity = getActivity();
        if (activity instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) activity).setTitleName(title);
        } else if (activity != null) {
            activity.setTitle(title);
        }
    }
}
