/*
 * Runs the about screen: it shows the installed version, offers a manual update check through the
 * Umeng update agent, and adds a toolbar menu that opens a message session. The update check turns
 * off the agent's automatic popup and registers a listener, so the listener alone decides what to
 * show. The listener maps each result code to the update dialog or a short toast. The menu action
 * works only for logged-in users.
 */
package com.calbelio.app.ui;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.util.AppUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import me.k.lib.util.PackageUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_aboutus)
public class AboutUsActivity extends BaseToolbarActivity {
    @ViewById
    TextView currentVersion;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @AfterViews
    void setupViews() {
        setTitleName("关于我们");
        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        // The version comes from the installed package info; a version of "1.2" displays as
        // "版本号：v1.2".
        currentVersion.setText(String.format("版本号：v%s", PackageUtils.getVersion(getActivity())));
    }


    @Click
    void check_version(View view) {
        // The check runs only while the screen still has an activity, because the dialog and the
        // toasts all need it as their context.
        if (getActivity() != null) {
            // With the automatic popup off, a found update is shown only through the
            // showUpdateDialog call in the listener below.
            UmengUpdateAgent.setUpdateAutoPopup(false);
            // The listener is registered before forceUpdate starts the check, so the result of
            // this check reaches it.
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                    // Codes 0 to 3 follow the inline notes; any other status shows nothing.
                    switch (updateStatus) {
                        case 0: // has update
                            UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                            break;
                        case 1: // has no update
                            Toast.makeText(getActivity(), "没有更新", Toast.LENGTH_SHORT).show();
                            break;
                        case 2: // none wifi
                            Toast.makeText(getActivity(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                            break;
                        case 3: // time out
                            Toast.makeText(getActivity(), "超时", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
            // This starts the check on demand, whatever automatic checks the agent may run
            // elsewhere.
            UmengUpdateAgent.forceUpdate(getActivity());
        }
    }


    @Override
    public int getToolbarInflateMenu() {
        return R.menu.menu_aboutus;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false leaves the click unconsumed and opens nothing when no user is logged in.
        if (!AppUtils.isLogin(getActivity())) {
            return false;
        }
        Intent sessionIntent = new Intent(getActivity(), MessageListActivity_.class);
        // The session to open is always id 1, passed as a long under the key "sessionSId".
        sessionIntent.putExtra("sessionSId", 1L);
        startActivity(sessionIntent);
        // The message screen is already started here; super's result only decides whether the
        // click counts as handled.
        return super.onMenuItemClick(item);
    }
}
