/*
 * Runs a search screen whose toolbar SearchView feeds keywords to a results fragment and suggests
 * earlier searches from a local SearchHistory table. The int extra type (0, 1 or 2) picks the log
 * event name, the hint text and the fragment class. setup first wires the SearchView and its
 * autocomplete field, then creates the fragment and keeps it as the SearchKeywordListener. Every
 * text change and submit is passed on to that listener. A non-empty submit may also store the
 * keyword, hides the keyboard and logs a click event. FilterAdapter fills the suggestion dropdown
 * by querying the history table on each filter pass.
 */
package com.calbelio.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.calbelio.app.ClickLog;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.dao.DatabaseHelper;
import com.calbelio.app.dao.entity.SearchHistory;
import com.calbelio.app.ui.fragment.BusinessSearchFragment_;
import com.calbelio.app.ui.fragment.MemberServiceFollowFragment_;
import com.calbelio.app.ui.fragment.ProductSearchFragment_;
import com.calbelio.app.util.Trans2PinYin;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import me.k.lib.util.LogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OrmLiteDao;

@EActivity(R.layout.activity_fragment)
public class ProductSearchActivity  extends   BaseToolbarActivity {
    @Extra
    int type; // 0: product, 1: service, 2: business;
    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<SearchHistory , Long> searchHistoryDao;
    @Extra
    int threshold =0;
    SearchView mSearchView;
    String event = "";
    Fragment fragment;
    /**
     * Holds the fragment created at the end of setup; the callbacks check it for null because the
     * SearchView is wired before it is set.
     */
    SearchKeywordListener listener;
    @AfterViews
    void setup() {
        String hit = "";
        switch(type) {
            case 0:
                event = "search_product";
                hit = "搜索商品";
                break;
            case 1:
                event = "search_service";
                hit = "搜索服务";
                break;
            case 2:
                event = "search_business";
                hit = "搜索团购、美食";
                break;
        }

        // The search view comes from the menu inflated via getToolbarInflateMenu, so nothing in
        // this block runs without a toolbar.
        if (toolbar != null) {
            MenuItem item = toolbar.getMenu().findItem(R.id.search_contact);
            mSearchView = (SearchView) MenuItemCompat.getActionView(item);

            mSearchView.setIconifiedByDefault(false);
            mSearchView.setSubmitButtonEnabled(true);
            // Expands the action view at once so the field is open and editable when the screen
            // appears.
            mSearchView.onActionViewExpanded();
            //setup hint
            mSearchView.setQueryHint(hit);
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    boolean result = false;
                    if (listener != null) {
                        // A submit always passes restartLoad as true, even for an empty query, so
                        // the fragment reloads.
                        listener.setKeyword(query, true);
                    } //restart load

                    if(!TextUtils.isEmpty(query)) {
                            // matches needs the whole string to be letters, so "abc" is not stored
                            // while "abc1" or a Chinese keyword is; the pinyin column lets Chinese
                            // entries match Latin input later.
                            if(!query.matches("[a-zA-Z]+")) {
                                SearchHistory searchHistory = new SearchHistory();
                                searchHistory.type = type;
                                searchHistory.keyword = query;
                                searchHistory.pinyin = Trans2PinYin.trans2PinYin(query);
                                // Inserts a row only when no existing row matches this object's
                                // fields, so resubmitting the same keyword does not add another
                                // entry.
                                List<SearchHistory> list = searchHistoryDao.queryForMatching(searchHistory);
                                if (list.isEmpty()) {
                                    searchHistoryDao.create(searchHistory);
                                }
                            }
                            if (mSearchView != null) {
                                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null)
                                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                                mSearchView.clearFocus();
                            }
                            //log事件
                            ClickLog.e(event, new String[]{"keyword"}, new String[]{query});
                            // Returning true tells SearchView the submit was handled, so it skips
                            // its default search action; an empty query returns false.
                            result = true;
                    }
                    return result;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    if(listener != null)
                        listener.setKeyword(newText, TextUtils.isEmpty(newText));
                    return false;
                }
            });
            // The SearchView's own text field is an AutoCompleteTextView, so it can take the
            // history adapter and threshold.
            SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)mSearchView.
                    findViewById(R.id.search_src_text);
            searchAutoComplete.setThreshold(threshold);
            FilterAdapter adapter = new FilterAdapter();
            searchAutoComplete.setAdapter(adapter);
            searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Items are SearchHistory rows from FilterAdapter.getItem; setQuery with
                    // submit true runs onQueryTextSubmit, so picking a suggestion behaves like
                    // typing and submitting it.
                    SearchHistory searchHistory = (SearchHistory)parent.getAdapter().getItem(position);
                    String query = searchHistory.keyword;
                    mSearchView.setQuery(query, true);
                }
            });

            // Starts with an empty query without submitting.
            mSearchView.setQuery("", false);
        }
        FragmentManager fm = getSupportFragmentManager();
        Bundle args = new Bundle();
        if (type == 0) {
            fragment = new ProductSearchFragment_();

        } else if (type == 1) {
            fragment = new MemberServiceFollowFragment_();

            // Only the service fragment gets an "api" argument; the other two get an empty Bundle.
            args.putString("api", "/api/service/search");
        } else if (type == 2) {
            fragment = new BusinessSearchFragment_();
        }
        // The chosen fragment must implement SearchKeywordListener, or this cast throws
        // ClassCastException.
        listener = (SearchKeywordListener) fragment;
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the replace go through even after the activity state is
        // saved.
        fm.beginTransaction().replace(R.id.fragment_content,
                fragment).commitAllowingStateLoss();
    }
    @Override
    public int getToolbarInflateMenu() {
        return R.menu.menu_search;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {


        return super.onMenuItemClick(menuItem);
    }

    /**
     * Implemented by the result fragments; restartLoad says whether the fragment should reload for
     * the new keyword.
     */
    public  interface SearchKeywordListener {
        public  void setKeyword(String keyword ,  boolean restartLoad);
    }


    /**
     * Holds the rows of the latest filter pass and shows each row's keyword; the list is emptied
     * and refilled on every publishResults call.
     */
    private class FilterAdapter extends BaseAdapter  implements Filterable {

        ArrayList<SearchHistory> searchHistories = new ArrayList<>();
        @Override
        public int getCount() {
            return searchHistories == null ? 0 : searchHistories.size();
        }

        @Override
        public Object getItem(int position) {
            return searchHistories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; clicks are resolved by position through getItem.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated for every call, whatever convertView holds.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, null);
            TextView tv = (TextView) root.findViewById(R.id.name);
            tv.setText(searchHistories.get(position).keyword);
            return root;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    try {
                        // Newest entries first by id, at most 15 rows.
                        QueryBuilder<SearchHistory, Long> builder = searchHistoryDao.queryBuilder()
                                .orderBy("id", false).limit(15);
                        Where<SearchHistory, Long> where = builder.where();
                        // With input, trimmed text is matched as a substring of keyword or pinyin
                        // within the current type; " ab " gives type = t AND (keyword LIKE '%ab%'
                        // OR pinyin LIKE '%ab%'). Without input, every row of the type is
                        // eligible.
                        if(!TextUtils.isEmpty(constraint)) {
                            String origin = constraint.toString().trim();
                            where.and(where.eq("type", type), where.or(where.like("keyword", "%" + origin + "%"),
                                 where.like("pinyin", "%" + origin + "%")));

                        } else {
                            where.eq("type", type);
                        }
                        LogUtils.d("query: " + where.getStatement() + ", " + where.toString());
                        List<SearchHistory> searchHistories = where.query();
                        // An empty result leaves values null and count 0, and a SQLException gives
                        // the same, so the dropdown shows nothing.
                        if(searchHistories != null && !searchHistories.isEmpty()) {
                            results.values = searchHistories;
                            results.count = searchHistories.size();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                       // Runs on the main thread; clearing first means stale suggestions never mix
                       // with the new ones.
                       searchHistories.clear();
                        if(results.values != null)
                            searchHistories.addAll((List)results.values);
                        notifyDataSetChanged();

                }
            };
        }
    }
}
