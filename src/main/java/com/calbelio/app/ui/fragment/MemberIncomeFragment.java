/*
 * Shows the member's income records as a paged list with pull-to-refresh. loadData requests one
 * page, clears the list on a refresh, appends the page's records and redraws the whole list. Each
 * row shows a record's title, amount and creation time, and taps on rows do nothing.
 */
package com.calbelio.app.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseRefreshFragment;
import com.calbelio.app.model.MemberIncome;
import com.calbelio.app.model.MemberIncomeResponse;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.util.DividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;

@EFragment(R.layout.fragment_refresh)
public class MemberIncomeFragment extends BaseRefreshFragment {

	/**
	 * Kept in the instance state, so records already loaded survive recreation of the fragment.
	 */
	@InstanceState ArrayList<MemberIncome> items = new ArrayList<MemberIncome>();

	private SimpleDateFormat dateFormat;

	public MemberIncomeFragment() {
		// Full date-and-time pattern, finer than the date-only one used for coupons.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@AfterViews
	void setup() {
		// Adds a divider between rows once the RecyclerView is available.
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
				false, false));
	}

	@Override
	protected void loadData(Long page, final boolean refresh) {
		SwipeRefreshRequest request = new SwipeRefreshRequest(
				"/api/member/income/list");
		request.addParam("page", page);
		if (refresh) {
			request.setCacheable(true);
		}
		request.execute(new ResponseListener<MemberIncomeResponse>() {
			@Override
			public void onResponseEntity(int code, MemberIncomeResponse response) {
				// Clearing happens when the response arrives, so the old rows stay visible while
				// the refresh is loading.
				if (refresh) {
					items.clear();
				}
				// Hands the page object to the base class before the content check, even when it
				// is null.
				handleResponsePage(response.page);

				if (response.page != null && (response.page.content != null)
						&& !response.page.content.isEmpty()) {
					ArrayList<MemberIncome> tmp = response.page.content;
					// Each page is appended, so rows keep the order in which pages arrive.
					items.addAll(tmp);
				}

				recyclerView.getAdapter().notifyDataSetChanged();
			}
		});
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		return new ListAdapter();
	}

	class ItemViewHolder extends RecyclerViewHolder {

		@Bind(R.id.time) TextView time;
		@Bind(R.id.event) TextView event;
		@Bind(R.id.point) TextView point;

		public ItemViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		@Override
		public void bind(int position) {
			MemberIncome item = items.get(position);
			if (item != null) {
				event.setText(item.title);
				// The amount is shown through String.valueOf, with no unit or formatting.
				point.setText(String.valueOf(item.amount));
				
				// createDate is taken as epoch milliseconds, e.g. 0 shows the epoch start in the
				// device's time zone.
				time.setText(dateFormat.format(new Date(item.createDate)));
			}

		}
	}

	private class ListAdapter extends RecyclerAdapter<ItemViewHolder> {

		@Override
		public ItemViewHolder onCreateRecyclerViewHolder(ViewGroup parent,
				int viewType) {
			return new ItemViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_member_point, parent,
							false));
		}

		/**
		 * Rows don't respond to taps, and no click listeners are set in the holder.
		 */
		@Override
		public void onViewClick(View view, int position, long id) {
		}

		@Override
		public int getItemCount() {
			// A null list counts as empty.
			return items == null ? 0 : items.size();
		}
	}
}
