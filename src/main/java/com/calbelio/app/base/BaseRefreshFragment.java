/*
 * Base for list screens that fill a RecyclerView page by page, with pull-to-refresh and load-more
 * on scroll. After the views are bound it wires both listeners, installs the subclass's layout
 * manager and adapter, and starts a refresh. Subclasses implement loadData and pass each
 * response's PageModel to handleResponsePage, which records the current page and whether it was
 * the last. Requests made as SwipeRefreshRequest store their URL as the refresh layout's tag,
 * which onDestroyView hands to VolleyClient.cancel, and on finishing they hide both spinners and
 * toggle the empty view.
 */
package com.calbelio.app.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.calbelio.app.R;
import com.calbelio.app.model.PageModel;
import com.calbelio.app.net.Request;

import me.k.lib.net.VolleyClient;
import me.k.lib.recyclerview.LoadMoreOnScrollListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EFragment
public abstract class BaseRefreshFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, LoadMoreOnScrollListener.Listener {

    /**
     * Stays null until a response page has been handled; a null page marks the first load and
     * blocks load-more. Both fields survive recreation as instance state.
     */
    @InstanceState
    protected Long page;
    @InstanceState
    protected boolean lastPage;

    @ViewById(R.id.refresh_layout)
    protected SwipeRefreshLayout refreshLayout;
    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @ViewById(R.id.progressBar)
    protected ProgressBar progressBar;
    @ViewById(R.id.empty)
    protected View empty;

    public class SwipeRefreshRequest extends Request {

        public SwipeRefreshRequest(String url) {
            super(url);
        }

        @Override
        protected void onStop() {
            super.onStop();
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            if (empty != null) {
                if (recyclerView != null
                        && recyclerView.getAdapter() != null
                        && recyclerView.getAdapter().getItemCount() == 0) {
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Only the most recent request's URL is kept, overwriting the previous tag.
            refreshLayout.setTag(getUrl());
            if (empty != null) empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        if (refreshLayout != null) {
            String tag = (String) refreshLayout.getTag();
            // The tag is null until a request has started; TextUtils.isEmpty covers both null and
            // empty.
            if (!TextUtils.isEmpty(tag)) {
                VolleyClient.cancel(tag);
            }
        }

        if (recyclerView != null) {
            // Detaching the adapter before the view is destroyed unregisters the RecyclerView from
            // it.
            recyclerView.setAdapter(null);
        }
        super.onDestroyView();
    }

    @AfterViews
    protected void setupRefreshLayout() {
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.addOnScrollListener(new LoadMoreOnScrollListener(this));
        recyclerView.setAdapter(createAdapter());

        // The first load runs as a refresh, with a null page.
        onRefresh();
    }

    @Override
    public void onLoadMore(RecyclerView recyclerView) {
        // After a response with number 2 and lastPage false, reaching the end advances page to 3
        // and calls loadData(3, false); before any response or after the last page nothing is
        // requested.
        if (page != null && !lastPage) {
            page++;
            loadData(page, false);
        }
    }

    @Override
    public void onRefresh() {
        // Clearing lastPage lets load-more resume after a refresh; page keeps its old value until
        // the new response replaces it.
        lastPage = false;
        loadData(null, true);
    }

    /**
     * Defaults to a vertical linear list; subclasses override this for other arrangements.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        return layoutManager;
    }

    protected abstract void loadData(Long p, boolean refresh);

    protected abstract RecyclerView.Adapter createAdapter();

    protected void handleResponsePage(PageModel pageModel) {
        if (pageModel != null) {
            // The stored page is the page number received; load-more asks for the one after it.
            page = pageModel.number;
            lastPage = pageModel.lastPage;
        }
    }

    protected void showLoading() {
        // Shows the centre progress bar only while no page has been handled yet.
        if (page == null) progressBar.setVisibility(View.VISIBLE);
    }

}
