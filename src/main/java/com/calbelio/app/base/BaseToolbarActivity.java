/*
 * Base activity that, once its views are bound, sets up an optional toolbar: the activity's title,
 * a navigation icon that acts as back, and a menu that is inflated only when a subclass returns a
 * resource id above zero from getToolbarInflateMenu, with item clicks routed to onMenuItemClick.
 */
package com.calbelio.app.base;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.calbelio.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public abstract class BaseToolbarActivity extends BaseActivity
        implements Toolbar.OnMenuItemClickListener {

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @AfterViews
    protected void setupToolbar() {
        if (toolbar != null) {
            toolbar.setTitle(getTitle());
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            int menu = getToolbarInflateMenu();
            // The default of 0 means no menu, and then no click listener is attached.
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

    public void setTitleName(CharSequence title) {
        // Without a toolbar in the layout the title change is dropped; postInvalidate schedules
        // the redraw.
        if (toolbar != null) {
            toolbar.setTitle(title);
            toolbar.postInvalidate();
        }
    }
}
