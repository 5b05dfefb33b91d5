/*
 * Shows three lists of followed items in a swipeable pager with a tab strip above it. Once the
 * views are bound, setup gives the ViewPager a FragmentStatePagerAdapter and then links the
 * SmartTabLayout to that pager, so the tabs take their titles from the adapter. Position 0 holds
 * community services, position 1 holds mall products and position 2 holds mall stores. The product
 * page reuses a generic product list fragment that is configured through its arguments.
 */
package com.calbelio.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.ui.fragment.MemberServiceFollowFragment_;
import com.calbelio.app.ui.fragment.MemberStoreFollowFragment_;
import com.calbelio.app.ui.fragment.ProductListFragment_;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_viewpagr)
public class MemberFavActivity extends BaseToolbarActivity {

    @ViewById(R.id.viewpagertab)
    SmartTabLayout viewpagertab;
    @ViewById(R.id.viewpager)
    ViewPager viewPager;

    @AfterViews
    void setup() {
        viewPager.setAdapter(new Adapter(getSupportFragmentManager()));
        // This runs after setAdapter because the tab strip builds its tabs from the pager's
        // adapter.
        viewpagertab.setViewPager(viewPager);
    }

    private class Adapter extends FragmentStatePagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // This count must stay in step with the branches in getItem and getPageTitle, which
            // cover positions 0 to 2.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Each call builds a new fragment. Any position other than 0 or 1 falls through to the
            // store list.
            if (position == 0) {
                fragment = new MemberServiceFollowFragment_();
            } else if (position == 1) {
                fragment = new ProductListFragment_();
                // These arguments hide the product list's filter and point it at the
                // followed-products endpoint.
                Bundle bundle = new Bundle();
                bundle.putBoolean("hideFilter", true);
                bundle.putString("apiUrl", "/api/member/product/followlist");
                fragment.setArguments(bundle);
            } else {
                fragment = new MemberStoreFollowFragment_();
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    title = "社区服务";
                    break;
                case 1:
                    title = "商城商品";
                    break;
                case 2:
                    title = "商城商铺";
                    break;
                // This is not reached while getCount returns 3.
                default:
                    title = "";
            }
            return title;
        }
    }

}
