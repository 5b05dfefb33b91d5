/*
 * Auto-scrolling image banner built on a ViewPager, with a row of dot indicators underneath.
 * setData copies the ads and installs an adapter that reports a near-endless page count, so pages
 * wrap around through getRealPosition. It starts the pager near the middle of that range and
 * builds one dot per ad. The Handler advances one page per message, and onPageSelected schedules
 * the next message. start and stop, driven by touches, clicks and window attach and detach, keep
 * at most one advance pending.
 */
package com.calbelio.app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.calbelio.app.R;
import com.calbelio.app.model.ADInterface;
import com.calbelio.app.util.Image;

import java.util.ArrayList;
import java.util.List;

import me.k.lib.util.DensityUtil;

public class BannerView extends LinearLayout {

    public BannerView(Context context) {
        super(context, null);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private ViewPager mViewPager;
    private LinearLayout mBannerIndicator;
    private List<ADInterface> dataList;
    private int delayTimeInMills;
    private OnClickListener onClickListener;

    // advances the pager by one page each time the auto-scroll delay elapses
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignores a message that arrives before setData has run, because there is nothing to
            // scroll to yet.
            if (mViewPager != null && dataList != null && !dataList.isEmpty()) {
                int index = mViewPager.getCurrentItem();
                mViewPager.setCurrentItem(index + 1, true);
            }
        }
    };

    public interface OnClickListener {
        void onClick(int position, ADInterface ad);
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    private void init(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_banner, null);
        mViewPager = (ViewPager) root.findViewById(R.id.view_pager);
        mBannerIndicator = (LinearLayout) root.findViewById(R.id.banner_indicator);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The banner stays hidden until setData receives at least one ad.
        setVisibility(View.GONE);
    }

    public void setData(ArrayList<ADInterface> ads) {
        // A null or empty list returns early, so the banner keeps its previous data and
        // visibility.
        if (ads == null || ads.isEmpty()) {
            return;
        }

        dataList = new ArrayList<>(ads);
        Context context = getContext();
        if (context == null) {
            return;
        }

        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == (View) object;
            }

            @Override
            public int getCount() {
                // A single ad gives a count of 1, so there is no swiping. Two or more ads give
                // Integer.MAX_VALUE pages, so the pager can keep moving forward and wrap around.
                return dataList == null ? 0 : (dataList.size() == 1 ? 1 : Integer.MAX_VALUE);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (object != null) {
                    container.removeView((ImageView) object);
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView banner = null;
                // Maps the virtual page index onto an ad. For example, with 4 ads, page 10 shows
                // ad 10 % 4 = 2.
                int realPosition = getRealPosition(position);
                if (realPosition >= 0 && realPosition < dataList.size()) {
                    ADInterface ad = dataList.get(realPosition);
                    if (ad != null) {
                        banner = new ImageView(getContext());
                        banner.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        try {
                            // The ad path goes through Image.toUri to turn a relative path into a
                            // full host URL before Glide loads it into the page.
                            Glide.with(container.getContext()).load(Image.toUri(Image.toUri(ad.getPath()))).into(banner);

                            banner.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onClickListener != null) {
                                        stop();
                                        int currentItem = mViewPager.getCurrentItem();
                                        if (dataList != null) {
                                            try {
                                                // The reported position comes from the pager's
                                                // current page mapped back into dataList, not from
                                                // the page that built this view.
                                                int realPosition = getRealPosition(currentItem);
                                                onClickListener.onClick(realPosition, dataList.get(realPosition));
                                            } catch (Exception e) {
                                            }
                                        }
                                        start(delayTimeInMills);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        container.addView(banner);
                    }

                }
                return banner;
            }
        };

        mViewPager.setAdapter(pagerAdapter);
        // Removes earlier listeners so that calling setData again does not stack listeners that
        // each restart the timer.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int newPosition) {
                // Each page selection reschedules the next advance. This, together with
                // handleMessage, forms the auto-scroll loop, and it also resets the full delay
                // after a manual swipe.
                start(delayTimeInMills);

                int position = getRealPosition(newPosition);
                // Highlights only the dot whose index equals the real position. When there is one
                // ad there are no dots and the loop does nothing.
                for (int i = 0; i < mBannerIndicator.getChildCount(); ++i) {
                    if (position == i) {
                        ((CircleView) mBannerIndicator.getChildAt(i)).setSelect(true);
                    } else {
                        ((CircleView) mBannerIndicator.getChildAt(i)).setSelect(false);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Starts near the middle so the user can swipe backward a long way, and rounds down to a
        // multiple of the ad count so the first ad shows. With 4 ads, 1073741823 − 3 gives page
        // 1073741820, and 1073741820 % 4 = 0.
        mViewPager.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % dataList.size());

        mBannerIndicator.removeAllViews();
        // Dots are only built for two or more ads, which matches the only case in which the pager
        // scrolls.
        if (dataList.size() > 1) {
            int size = DensityUtil.dip2px(16);
            for (int i = 0; i < dataList.size(); i++) {
                CircleView circleView = new CircleView(context, size);
                if (i == 0) {
                    circleView.setSelect(true);
                }
                mBannerIndicator.addView(circleView, new LinearLayout.LayoutParams(size, size));
                mBannerIndicator.setVisibility(View.VISIBLE);
            }
        }

        setVisibility(View.VISIBLE);

        // 3000 is also the floor that start enforces, so the first advance comes after 3 seconds.
        if (dataList.size() > 1) {
            start(3000);
        }
    }

    /**
     * A square dot indicator that is drawn in the select color or the normal color.
     */
    private class CircleView extends View {
        private Paint p = new Paint();
        private int normalColor = 0xFFF6F6F6;
        private int selectColor = 0xFF00B05F;

        private int size;

        public CircleView(Context context, int size) {
            super(context);
            this.size = size;
            p.setColor(normalColor);
            p.setAntiAlias(true);
        }

        public void setSelect(boolean select) {
            if (select) {
                p.setColor(selectColor);
            } else {
                p.setColor(normalColor);
            }
            // postInvalidate redraws the dot with the new paint color and can be called from any
            // thread.
            postInvalidate();
        }


        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws a circle centered in the square, with a radius of a quarter of the side. With
            // a 32 px side, the center is (16,16) and the radius is 8.
            canvas.drawCircle(size / 2, size / 2, size / 4, p);
        }
    }

    public int getRealPosition(int position) {
        // setData keeps dataList from being empty, so the modulo never divides by zero once data
        // is set.
        return dataList == null ? 0 : position % dataList.size();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch-down cancels the pending advance. Every later event, such as a move or an up,
        // restarts the delay, so auto-scroll resumes one full delay after the last touch event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            stop();
        } else {
            start(delayTimeInMills);
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void start(int delayTimeInMills) {
        // No timer runs without data or with a single ad, so calls from touch, attach or click
        // handlers do nothing in those cases.
        if (dataList == null || dataList.size() <= 1) {
            return;
        }

        this.delayTimeInMills = delayTimeInMills;
        // Any delay below 3000 ms, including the field's initial 0, is raised to 3000 ms. That
        // stored value is reused by later restarts.
        if (this.delayTimeInMills < 3000) {
            this.delayTimeInMills = 3000;
        }

        // Removes any pending message first so that only one advance is ever queued.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, this.delayTimeInMills);
    }

    public void stop() {
        handler.removeMessages(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes scrolling when the banner returns to a window. start does nothing if there is no
        // data.
        start(delayTimeInMills);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending message so the handler does not keep advancing a detached pager.
        stop();
        super.onDetachedFromWindow();
    }
}
