/*
 * Shows a swipeable guide of coloured text pages in a ViewPager and reveals the start button only
 * on the last page; start opens MainActivity_ and closes the guide. PAGES and COLORS are read by
 * the same position, so they must stay the same length.
 */
package com.calbelio.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbelio.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * First-run guide: a few pages, the last with a start button that opens the main screen.
 */
@EActivity(R.layout.activity_guide)
public class GuideActivity extends Activity {

    private static final String[] PAGES = {"本地商城\n好货就在身边", "社区服务\n一键约上门", "会员钱包\n积分收益随时看"};
    private static final int[] COLORS = {0xffff6600, 0xff3399ff, 0xff33aa66};

    @ViewById
    ViewPager pager;
    @ViewById
    View start;

    @AfterViews
    void setupViews() {
        // Pages are built on demand: instantiateItem inflates a TextView, adds it to the container
        // itself and returns the view as the page key. That is why isViewFromObject compares by
        // identity and destroyItem removes that same view.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = (TextView) LayoutInflater.from(container.getContext())
                        .inflate(R.layout.item_guide_page, container, false);
                page.setText(PAGES[position]);
                page.setBackgroundColor(COLORS[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages, start shows only at position 2 and hides again on swiping
                // back.
                start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Click
    void start() {
        startActivity(new Intent(this, MainActivity_.class));
        // Finishing keeps Back from returning to the guide.
        finish();
    }
}
