/*
 * Base fragment for main screens. After its views are bound it copies the unread count from the
 * fragment tagged "menu" into the badge and inflates a toolbar menu when a subclass supplies one.
 * Afterwards each MessageCountEvent passed to onEventMainThread updates the badge.
 */
package com.calbelio.app.base;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.calbelio.app.R;
import com.calbelio.app.event.MessageCountEvent;
import com.calbelio.app.ui.fragment.MainMenuFragment;
import com.calbelio.app.ui.widget.BadgeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public abstract class MainBaseFragment extends BaseFragment
        implements Toolbar.OnMenuItemClickListener {

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @ViewById
    protected BadgeView messageCount;
    @ViewById(R.id.progressBar)
    protected ProgressBar progressBar;
    @ViewById(R.id.empty)
    protected View empty;

    @Click(R.id.iv_menu)
    public void menuBtnClick() {
        getActivity();
    }

    protected void loadData() {

    }

    @AfterViews
    protected void setupBase() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // Casts whatever is tagged "menu" to MainMenuFragment; if no such fragment or badge
            // exists, the badge keeps its current value.
            MainMenuFragment menu = (MainMenuFragment) fm.findFragmentByTag("menu");
            if (menu != null && messageCount != null) {
                messageCount.setBadgeCount(menu.getMessageCount());
            }
        }

        if (toolbar != null) {
            int menu = getToolbarInflateMenu();
            // As in the toolbar activity, 0 means no menu and no click listener.
            if (menu > 0) {
                toolbar.inflateMenu(menu);
                toolbar.setOnMenuItemClickListener(this);
            }
        }
    }

    public int getToolbarInflateMenu() {
        return 0;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }

    public void onEventMainThread(MessageCountEvent event) {
        // Events can arrive when the layout has no badge view, so the null check skips the update.
        if (messageCount != null) {
            // The count is narrowed to int, so a value beyond int range would wrap.
            messageCount.setBadgeCount((int) event.count);
        }
    }
}
