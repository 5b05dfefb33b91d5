/*
 * Dialog that shows a title and a swipeable pager of product images, built from the list passed to
 * its constructor. Each page loads its image with Glide, and a tap on it opens ProductActivity_
 * with that entry's id. A tab strip tracks the pager and is hidden when there are fewer than two
 * pages. The cancel button dismisses the dialog.
 */
package com.calbelio.app.model;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calbelio.app.R;
import com.calbelio.app.ui.ProductActivity_;
import com.calbelio.app.util.Image;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

public class MyCustomCallDialog extends Dialog implements AdapterView.OnItemClickListener {

	private String name;
	private Button cancelbtn;

	/**
	 * Backs both the page count and the click targets; the constructor keeps the caller's list
	 * itself.
	 */
	private final ArrayList<CustomCallDialogType> produtlist;

    private final Context context;

	private final MemberServiceTrackType chid;

	
	/**
	 * context both hosts the dialog and starts the product screen; string becomes the title set in
	 * onCreate.
	 */
	public MyCustomCallDialog(Context context, String string,
			ArrayList<CustomCallDialogType> produtlist,
			MemberServiceTrackType chid) {
		super(context);
		name = string;
		this.context=context;
		this.chid=chid;
		this.produtlist=produtlist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide customcall_dialog_recommend, viewpagertab, title and cancelbtn,
		// since each view found below is used without a null check.
		this.setContentView(R.layout.customcall_dialog);
        ViewPager customcall_dialog_recommend = (ViewPager) findViewById(R.id.customcall_dialog_recommend);
		SmartTabLayout smartTabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        final PagerAdapter adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                // One page per list entry; an empty list gives an empty pager.
                return produtlist.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so comparing
                // identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Each page is a fresh ImageView added to the container; destroyItem removes it
                // again when the pager drops that page.
                ImageView banner = new ImageView(container.getContext());
                container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Glide loads the converted image reference into the view asynchronously, tied to
                // the banner's context.
                Glide.with(banner.getContext())
                        .load(Image.toUri(produtlist.get(position).image))
                        .into(banner);
                // position is captured as final, so each page opens its own entry: tapping page 2
                // puts produtlist.get(2).id under the extra key id.
                banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("clickbtn====", "gogo" + position + produtlist.get(position).id);
                        Intent intent = new Intent(context,
                                ProductActivity_.class);
                        intent.putExtra("id", produtlist.get(position).id);
                        context.startActivity(intent);

                    }
                });
                return banner;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added for this page.
                container.removeView((View) object);
            }
        };

        customcall_dialog_recommend.setAdapter(adapter);
		// setViewPager reads the pager's adapter to build its tab strip, so the adapter must be
		// set first.
		smartTabLayout.setViewPager(customcall_dialog_recommend);
        // With zero or one page the tab strip is hidden; a list of 1 gives count 1 < 2.
        if(adapter.getCount()<2){
        	smartTabLayout.setVisibility(View.GONE);
        }
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(name);
		
		cancelbtn = (Button) findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(clickListener);
	}

	/**
	 * Only the cancel button uses this listener; any other id reaches default and does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancelbtn:
				Log.d("clickbtn====", "gogo");
				MyCustomCallDialog.this.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Same navigation as a page tap, with position indexing produtlist; a position outside the
	 * list makes get throw.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("clickbtn====", "gogo" + position + produtlist.get(position).id);
		Intent intent = new Intent(context,
				ProductActivity_.class);
		intent.putExtra("id", produtlist.get(position).id);
		context.startActivity(intent);

	}
}
