/*
 * Subclass of BusinessSearchFragment that supplies its layout, view fields, click handlers,
 * arguments and saved state through AndroidAnnotations hooks. FragmentBuilder_ packs the filter
 * values into an argument Bundle. During onCreate those arguments are copied into the inherited
 * fields, then any saved state is copied over them. Once onViewCreated runs, the notifier calls
 * onViewChanged, which looks up the views, attaches the area, sort and categroy handlers and then
 * runs the superclass setup.
 */
package com.calbelio.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calbelio.app.R;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BusinessSearchFragment_ extends BusinessSearchFragment implements HasViews, OnViewChangedListener {

	/**
	 * Bundle keys shared by the builder setters and injectFragmentArguments_, so a value put by
	 * the builder is read back under the same key.
	 */
	public static final String HIDE_FILTER_ARG = "hideFilter";
	public static final String AREA_ARG = "area";
	public static final String KEYWORD_ARG = "keyword";
	public static final String SORT_ARG = "sort";
	public static final String CATEGORY_ARG = "category";
	/**
	 * Root view from onCreateView, held until onDestroyView; findViewById returns null outside
	 * that window.
	 */
	private View contentView_;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This fragment's notifier is swapped in so the register call inside init_ attaches to it,
		// and the previous one is put back afterwards so later registrations elsewhere are not
		// captured here.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Runs before super.onCreate so the superclass already sees the injected arguments and
		// restored fields.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		return (contentView_ == null ? null : contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// Fallback only when the superclass returns no view; attachToRoot is false because the
			// fragment manager adds the returned view to the container itself.
			contentView_ = inflater.inflate(R.layout.fragment_business_search, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		// Cleared before super so lookups made during teardown return null instead of views that
		// are being discarded.
		contentView_ = null;
		super.onDestroyView();
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Arguments are applied before saved state, so a restored value wins. For example, built
		// with area "A", changed to "B" and saved, the fragment comes back with "B". hideFilter is
		// not saved, so it always comes from the arguments.
		injectFragmentArguments_();
		restoreSavedInstanceState_(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fires onViewChanged, which binds the view fields; superclass code that needs those
		// fields runs from there, not in super.onViewCreated.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A view id missing from the layout leaves its field null.
		empty = (View) hasViews.findViewById(R.id.empty);
		recyclerView = (RecyclerView) hasViews.findViewById(R.id.recycler_view);
		progressBar = (ProgressBar) hasViews.findViewById(R.id.progressBar);
		refreshLayout = (SwipeRefreshLayout) hasViews.findViewById(R.id.refresh_layout);
		filterLayout = (View) hasViews.findViewById(R.id.filter_layout);
		filterRecyclerView = (RecyclerView) hasViews.findViewById(R.id.filter_recycler_view);
		{
			View view = hasViews.findViewById(R.id.area);
			// Handlers are attached only to views present in the layout; missing ones are skipped
			// silently.
			if (view!= null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						BusinessSearchFragment_.this.area(view);
					}
				});
			}
		}
		{
			View view = hasViews.findViewById(R.id.sort);
			if (view!= null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						BusinessSearchFragment_.this.sort(view);
					}
				});
			}
		}
		{
			View view = hasViews.findViewById(R.id.categroy);
			if (view!= null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						BusinessSearchFragment_.this.categroy(view);
					}
				});
			}
		}
		// Both setup methods run after every field above is assigned, so they can use the bound
		// views.
		setupRefreshLayout();
		setupViews();
	}

	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		if (args_!= null) {
			// Keys absent from the Bundle leave the field's existing default untouched.
			if (args_.containsKey(HIDE_FILTER_ARG)) {
				hideFilter = args_.getBoolean(HIDE_FILTER_ARG);
			}
			if (args_.containsKey(AREA_ARG)) {
				area = args_.getString(AREA_ARG);
			}
			if (args_.containsKey(KEYWORD_ARG)) {
				keyword = args_.getString(KEYWORD_ARG);
			}
			if (args_.containsKey(SORT_ARG)) {
				sort = args_.getString(SORT_ARG);
			}
			if (args_.containsKey(CATEGORY_ARG)) {
				category = args_.getString(CATEGORY_ARG);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("lastPage", lastPage);
		outState.putSerializable("page", page);
		outState.putString("sort", sort);
		outState.putSerializable("deals", deals);
		outState.putString("area", area);
		outState.putString("keyword", keyword);
		outState.putString("category", category);
	}

	private void restoreSavedInstanceState_(Bundle saved_instance_state_) {
		if (saved_instance_state_!= null) {
			lastPage = saved_instance_state_.getBoolean("lastPage");
			// A missing key yields null for page and deals and false for lastPage.
			// onSaveInstanceState always writes every key, so all of them are present after a
			// save.
			page = ((Long) saved_instance_state_.getSerializable("page"));
			sort = saved_instance_state_.getString("sort");
			deals = ((ArrayList) saved_instance_state_.getSerializable("deals"));
			area = saved_instance_state_.getString("area");
			keyword = saved_instance_state_.getString("keyword");
			category = saved_instance_state_.getString("category");
		}
	}

	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BusinessSearchFragment> {


		@Override
		public BusinessSearchFragment build() {
			BusinessSearchFragment_ fragment_ = new BusinessSearchFragment_();
			// The shared args Bundle becomes the fragment's arguments, which
			// injectFragmentArguments_ reads in onCreate.
			fragment_.setArguments(args);
			return fragment_;
		}
		
		/**
		 * Each setter writes into args and returns the builder so calls can be chained before
		 * build().
		 */
		public FragmentBuilder_ hideFilter(boolean hideFilter) {
			args.putBoolean(HIDE_FILTER_ARG, hideFilter);
			return this;
		}

		public FragmentBuilder_ area(String area) {
			args.putString(AREA_ARG, area);
			return this;
		}

		public FragmentBuilder_ keyword(String keyword) {
			args.putString(KEYWORD_ARG, keyword);
			return this;
		}

		public FragmentBuilder_ sort(String sort) {
			args.putString(SORT_ARG, sort);
			return this;
		}

		public FragmentBuilder_ category(String category) {
			args.putString(CATEGORY_ARG, category);
			return this;
		}

	}

}
