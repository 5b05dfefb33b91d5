/*
 * Full-screen pager over the picture paths in the static Bimp.drr list, starting at the "ID"
 * extra, with an "n/total" counter. Delete removes the current path from Bimp.drr itself, so the
 * change reaches whichever screen filled that list. Each delete rebuilds the pager with a fresh
 * adapter so its pages and count match the shorter list. Back, or deleting the last picture,
 * finishes the screen.
 */
package com.calbelio.app.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calbelio.app.R;
import com.calbelio.app.mymodel.Bimp;

/**
 * Shows the picked pictures of Bimp.drr, starting at extra "ID"; delete drops the shown one from
 * Bimp.drr and closes the screen when none is left.
 */
public class PhotoActivity extends Activity implements View.OnClickListener {

    private ViewPager pager;
    private TextView index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        pager = (ViewPager) findViewById(R.id.photo_pager);
        index = (TextView) findViewById(R.id.photo_index);
        findViewById(R.id.photo_back).setOnClickListener(this);
        findViewById(R.id.photo_del).setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex();
            }
        });
        // A missing "ID" extra starts at the first picture.
        show(getIntent().getIntExtra("ID", 0));
    }

    private void show(int position) {
        // A fresh adapter is built because a PagerAdapter's default getItemPosition keeps existing
        // pages after data changes; reusing one would leave the deleted picture on screen.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return Bimp.drr.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                Glide.with(PhotoActivity.this).load(Bimp.drr.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Jumps without animation. showIndex is called directly because onPageSelected need not
        // fire, for example when the position stays at 0.
        pager.setCurrentItem(position, false);
        showIndex();
    }

    private void showIndex() {
        // For example, the second of three pictures shows "2/3".
        index.setText((pager.getCurrentItem() + 1) + "/" + Bimp.drr.size());
    }

    @Override
    public void onClick(View v) {
        // Any click other than delete, namely back, falls through to finish().
        if (v.getId() == R.id.photo_del && !Bimp.drr.isEmpty()) {
            int position = pager.getCurrentItem();
            Bimp.drr.remove(position);
            if (!Bimp.drr.isEmpty()) {
                // Keeps the same index, clamped to the new end. With three pictures, deleting
                // index 2 shows index 1; deleting index 0 shows the former second picture, now at
                // 0.
                show(Math.min(position, Bimp.drr.size() - 1));
                return;
            }
        }
        finish();
    }
}
