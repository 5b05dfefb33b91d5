/*
 * Hosts the app's four main pages in a ViewPager driven by a RadioGroup of tabs, and can badge one
 * tab with a message count. The tabId field, filled from the launching intent or from saved state,
 * is the single source of truth. routeTab turns it into a page index, checks the matching radio
 * button and moves the pager there. Radio selections feed back into routeTab through the
 * checked-change listener, and a new intent reroutes the same way. Once the views are bound, it
 * also starts a UmengUpdateAgent update check, which on API 23 and up first asks for runtime
 * permissions.
 */
package com.calbelio.app.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseActivity;
import com.calbelio.app.event.MessageCountEvent;
import com.calbelio.app.ui.fragment.IndexFragment;
import com.calbelio.app.ui.fragment.MallFragment;
import com.calbelio.app.ui.fragment.MyFragment;
import com.calbelio.app.ui.fragment.ServiceFragment;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import me.k.lib.util.DensityUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @ViewById
    RadioGroup tabGroup;

    @ViewById
    RadioButton tab_app;

    @ViewById
    ViewPager viewpager;

    /**
     * Holds a radio button id, not a page index; zero means no tab chosen yet, and routeTab turns
     * that into R.id.tab_home.
     */
    @Extra
    @InstanceState
    int tabId;

    @AfterViews
    void setupViews() {
        // A limit of 4 keeps every other page of the four-page adapter alive, so switching tabs
        // does not rebuild fragments.
        viewpager.setOffscreenPageLimit(4);
        viewpager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager()));
        tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // routeTab calls tabGroup.check, which fires this listener again; by then tabId
                // already equals checkedId, so this comparison stops the loop.
                if (MainActivity.this.tabId != checkedId) {
                    MainActivity.this.tabId = checkedId;
                    routeTab(MainActivity.this.tabId);
                }
            }
        });
        // Passing 0 keeps whatever tabId the extra or the saved state supplied, and falls back to
        // the home tab when there was none.
        routeTab(0);
        checkUpdate();
    }

    private void checkUpdate() {
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int i) {

            }
        });
        // Runtime permissions only exist from API 23; below that the update check runs straight
        // away.
        if (Build.VERSION.SDK_INT >= 23) {

            int result = 0;
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
            };
            // A result of 0 means granted; the loop stops at the first permission that is not
            // granted and leaves that nonzero result for the test below.
            for (String permiss : permissions) {
                result = ContextCompat.checkSelfPermission(getApplicationContext(), permiss);
                if (0 != result)
                    break;
            }

            if (0 != result) {
                // All three permissions are requested together with request code 1, and the update
                // check is left to onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissions, 1);
                return;
            }
        }
        UmengUpdateAgent.update(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry, WRITE_EXTERNAL_STORAGE in the order requested, decides whether the
        // update check runs; the request code is not compared.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            UmengUpdateAgent.update(getActivity());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that getIntent returns the new intent by the time the tab is
        // routed from the tabId field.
        setIntent(intent);
        routeTab(tabId);
    }

    /**
     * A nonzero argument replaces the stored id and zero keeps it. Example:
     * routeTab(R.id.tab_mall) stores tab_mall and shows page 1. An id that matches no tab leaves
     * pageNum at 0, but that id is still checked.
     */
    public void routeTab(int tabId) {
        if (tabId != 0) {
            this.tabId = tabId;
        }
        if (this.tabId == 0) {
            this.tabId = R.id.tab_home;
        }

        int pageNum = 0;
        if (this.tabId == R.id.tab_home) {
            pageNum = 0;
        } else if (this.tabId == R.id.tab_mall) {
            pageNum = 1;
        } else if (this.tabId == R.id.tab_serivce) {
            pageNum = 2;
        } else if (this.tabId == R.id.tab_app) {
            pageNum = 3;
        }
        tabGroup.check(this.tabId);
        // Passing false switches pages without the scroll animation.
        viewpager.setCurrentItem(pageNum, false);
    }

    public void onEventMainThread(MessageCountEvent event) {
        // A positive count swaps the tab icon for a badged copy and stores the count in the view's
        // tag; zero or less clears the tag and restores the plain selector.
        if (event.count > 0) {
            tab_app.setTag(event.count);
            StateListDrawable stateListDrawable = new StateListDrawable();
            try {
                // The checked state must be added before the empty state set, because a
                // StateListDrawable uses the first entry that matches and an empty set matches
                // every state.
                stateListDrawable.addState(new int[]{android.R.attr.state_checked}, overDraw(R.mipmap.apply_down90, event.count));
                stateListDrawable.addState(new int[]{}, overDraw(R.mipmap.apply90, event.count));
            } catch (Throwable e) {
                // If badge drawing throws, the exception is printed and any states already added
                // are still applied below.
                e.printStackTrace();
            }
            tab_app.setCompoundDrawablesWithIntrinsicBounds(null, stateListDrawable, null, null);
        } else {
            tab_app.setTag(null);
            tab_app.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_icon_app, 0, 0);
        }
    }

    /**
     * Copies the icon into a bitmap that is 2*radius wider, drawn radius pixels in from the left,
     * then paints a red circle holding the count near the top right. Example: a 90x90 px icon at a
     * radius of 16 px gives a 122x90 bitmap with the circle centred at x = 90 + 8 = 98 and y =
     * 90/4 + 4 = 26, if 2dp is 4 px. The resource must be a BitmapDrawable or the cast fails.
     */
    private Drawable overDraw(int drawableId, long num) {

        // Returns null when getActivity() is null, before any resources are read.
        if (getActivity() == null) return null;
        float radius = DensityUtil.dip2px(8);

        Drawable diff = getResources().getDrawable(drawableId);
        Bitmap bm = ((BitmapDrawable) diff).getBitmap();

        Bitmap overDrawbitmap = Bitmap.createBitmap(bm.getWidth() + ((int) radius) * 2, bm.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(overDrawbitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bm, (int) radius, 0, null);

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.RED);

        float x = bm.getWidth() + radius / 2;
        float y = bm.getHeight() / 4 + DensityUtil.dip2px(2);

        canvas.drawCircle(x, y, radius, circlePaint);
        // Counts above 99 are shown as 99 so the text fits in the circle; two-digit counts use
        // 10dp text and one-digit counts use 12dp.
        num = num > 99 ? 99 : num;
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        if (num >= 10)
            textPaint.setTextSize(DensityUtil.dip2px(10));
        else
            textPaint.setTextSize(DensityUtil.dip2px(12));
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Align.CENTER);
        // Align.CENTER centres the text horizontally on x, and the baseline sits 4dp below the
        // circle centre so the digits sit roughly in the middle.
        canvas.drawText(String.valueOf(num), x, y + DensityUtil.dip2px(4), textPaint);
        canvas.save();
        return new BitmapDrawable(getResources(), overDrawbitmap);
    }

    /**
     * Page order here must match the index mapping in routeTab: home 0, mall 1, service 2, app 3.
     */
    private class TabFragmentAdapter extends FragmentStatePagerAdapter {

        public TabFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = IndexFragment.newInstance();
                    break;
                case 1:
                    fragment = MallFragment.newInstance();
                    break;
                case 2:
                    fragment = ServiceFragment.newInstance();
                    break;
                case 3:
                    fragment = MyFragment.newInstance();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // The count is fixed at four, so getItem only receives positions 0 to 3.
            return 4;
        }

    }
}
