/*
 * Paged, pull-to-refresh list of the member's cashing records. loadData posts a page request and
 * appends the returned records to items, a list kept across recreation. ListAdapter and
 * ItemViewHolder render each record from that list. Loading starts by itself once views are bound.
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
import com.calbelio.app.model.CheckCashing;
import com.calbelio.app.model.CheckCashingResponse;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.util.DividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;

/**
 * 账户记录
 */
@EFragment(R.layout.fragment_refresh)
public class CheckCashingListFragment extends BaseRefreshFragment {

    /**
     * Backing list for the adapter; kept in instance state, so rows already loaded survive
     * recreation without another request.
     */
    @InstanceState
    ArrayList<CheckCashing> items = new ArrayList<CheckCashing>();

    /**
     * Formats createDate as year-month-day with a 24-hour time to the second.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @AfterViews
    void setup() {
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false, false));
        // Starts the first load right after views are bound, so the list fills without a user
        // pull.
        onRefresh();
    }

    @Override
    protected void loadData(final Long page, final boolean refresh) {
        SwipeRefreshRequest request = new SwipeRefreshRequest("/api/member/cashing/list");
        request.addParam("page", page);
        // Only refresh requests are marked cacheable; follow-up pages are not.
        if (refresh) {
            request.setCacheable(true);
        }
        request.execute(new ResponseListener<CheckCashingResponse>() {
            @Override
            public void onResponseEntity(int code, CheckCashingResponse response) {
                // Old rows are cleared in the callback, not before the request, so they stay
                // visible until the new first page arrives.
                if (refresh) {
                    items.clear();
                }
                // Page metadata goes to the base class before the rows are appended.
                handleResponsePage(response.page);
                if (response.page.content != null && !response.page.content.isEmpty()) {
                    items.addAll(response.page.content);
                }
                // A full notify is used because a refresh can replace every row.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new ListAdapter();
    }

    private class ListAdapter extends RecyclerAdapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int position) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check_cashing, parent, false));
        }

        @Override
        public void onViewClick(View view, int position, long id) {

        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null.
            return items == null ? 0 : items.size();
        }
    }

    class ItemViewHolder extends RecyclerViewHolder {
        @Bind(R.id.point)
        TextView point;
        @Bind(R.id.time)
        TextView time;
        @Bind(R.id.status)
        TextView status;
        @Bind(R.id.event)
        TextView event;
        @Bind(R.id.memo)
        TextView memo;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(int position) {
            CheckCashing item = items.get(position);
            if (item != null) {
                // A "point" record shows its point value; every other cashingType shows amount
                // instead.
                if (item.cashingType.equals("point")) {
                    event.setText("积分：");
                    point.setText(String.valueOf(item.point));
                } else {
                    event.setText("现金：");
                    point.setText(String.valueOf(item.amount));
                }
                time.setText(dateFormat.format(item.createDate));
                memo.setText(item.memo);
                // Known statuses wait, completed and failed get fixed labels; any other value
                // shows an empty status.
                if(item.status.equals("wait"))
                    status.setText("等待处理");
                else if(item.status.equals("completed"))
                    status.setText("已完成");
                else if(item.status.equals("failed"))
                    status.setText("处理失败");
                else
                    status.setText("");

            }
        }
    }
}
