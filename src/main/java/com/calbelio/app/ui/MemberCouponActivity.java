/*
 * Shows coupon lists in tabs whose number depends on JyApplication.serviceid: two tabs (all
 * coupons, my coupons) when it is 0, and three (all coupons, store coupons, my coupons) otherwise.
 * A nonzero serviceid also replaces the toolbar menu with an add action. When the add screen, or
 * any other screen, returns RESULT_OK, one refreshable fragment is reloaded.
 */
package com.calbelio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseRefreshFragment;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.ui.fragment.CouponFragment_;
import com.calbelio.app.ui.fragment.MemberCouponFragment_;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_viewpagr)
public class MemberCouponActivity extends BaseToolbarActivity {

    @ViewById(R.id.viewpagertab)
    SmartTabLayout viewpagertab;

    @ViewById(R.id.viewpager)
    ViewPager viewPager;

    /**
     * Counts back from the last tab: 1 is the last page and 2 the one before it, while 0 leaves
     * the first page showing.
     */
    @Extra
    int tab;

    @AfterViews
    void setup() {

        Adapter adapter = new Adapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewpagertab.setViewPager(viewPager);
        if (tab != 0) {
            // Example: with serviceid 0 there are 2 pages, so tab 1 opens page 1; with three
            // pages, tab 1 opens page 2 and tab 2 opens page 1.
            viewPager.setCurrentItem(adapter.getCount() - tab);
        }

        if (JyApplication.serviceid != 0) {
            if (toolbar != null && toolbar.getMenu() != null) {
                // The inflated menu is cleared and replaced, and setOnMenuItemClickListener swaps
                // in this handler in place of any listener already set on the toolbar.
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_coupon_add);
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.action) {
                            Intent intent = new Intent(getActivity(), CouponAddActivity_.class);
                            // Request code 1117 is matched in onActivityResult to switch to page 1
                            // on return.
                            startActivityForResult(intent, 1117);
                        }
                        return true;
                    }
                });

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                // Which fragment gets refreshed depends on the order of the manager's fragment
                // list, not on the page currently shown.
                List<Fragment> fragments = fm.getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    // 只刷新第一个可刷新的页面
                    for (Fragment fragment : fragments) {
                        if (fragment != null && fragment instanceof BaseRefreshFragment) {
                            ((BaseRefreshFragment) fragment).onRefresh();
                            break;
                        }
                    }
                }
            }
        }

        // This runs whatever the result code, so returning from the add screen always shows page
        // 1, which is the store coupons tab when serviceid is nonzero.
        if (requestCode == 1117) {
            viewPager.setCurrentItem(1);
        }
    }

    //优惠券页面适配器
    private class Adapter extends FragmentStatePagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            // Position 0 is always all coupons. With serviceid 0 every other position shows the
            // member's coupons; otherwise position 1 is CouponFragment_ with store set to true and
            // position 2 is the member's coupons.
            if (position == 0) {
                fragment = new CouponFragment_();
            } else {
                if (JyApplication.serviceid == 0) {
                    fragment = new MemberCouponFragment_();
                } else if (position == 1) {
                    fragment = new CouponFragment_();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("store", true);
                    fragment.setArguments(bundle);

                } else {
                    fragment = new MemberCouponFragment_();
                }

            }


            return fragment;
        }

        @Override
        public int getCount() {
            // getItem, getCount and getPageTitle each read serviceid, so they stay in agreement
            // only while it keeps the same value.
            return JyApplication.serviceid == 0 ? 2 : 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (JyApplication.serviceid == 0 ? position == 0 ? "所有优惠券" : "我的优惠券" : position == 0 ? "所有优惠券" : position == 1 ? "商家优惠券":"我的优惠券");
        }
    }

}
