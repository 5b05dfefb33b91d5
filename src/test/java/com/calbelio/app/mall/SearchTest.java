/*
 * Tests the search activity in the three modes chosen by its type extra: 0 products, 1 services, 2
 * deals. Queries go through the toolbar's SearchView and results are read from the screen's list;
 * product searches are saved in the app's ORMLite database with a pinyin field, and the search
 * field offers them again as suggestions. Deal results can also be narrowed by category and sort
 * options from the filter bar.
 */
package com.calbelio.app.mall;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.calbelio.app.R;
import com.calbelio.app.dao.DatabaseHelper;
import com.calbelio.app.dao.entity.SearchHistory;
import com.calbelio.app.ui.ProductSearchActivity_;
import com.calbelio.app.ui.view.AppWebview_Activity_;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class SearchTest extends MallTest {

    static ProductSearchActivity_ open(int type) {
        return start(ProductSearchActivity_.class, new Intent().putExtra("type", type));
    }

    static SearchView searchView(ProductSearchActivity_ a) {
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        // The SearchView is the action view of the menu item search_contact.
        return (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.search_contact));
    }

    /** Submits the query; waits for n rows, the first showing first. */
    static void submit(ProductSearchActivity_ a, String query, int n, String first) {
        // true submits the query at once, as pressing search would.
        searchView(a).setQuery(query, true);
        results(a, n, first);
    }

    static void results(ProductSearchActivity_ a, int n, String first) {
        // Only the first row is checked against first.
        waitFor(() -> list(a).getAdapter().getItemCount() == n && contains(row(list(a), 0), first));
    }

    /** Types text into the search field and waits for the saved searches offered for it. */
    static ListAdapter suggest(ProductSearchActivity_ a, String typed, int n) {
        // search_src_text is the SearchView's inner text field, whose adapter holds the
        // suggestions.
        AutoCompleteTextView field = (AutoCompleteTextView) searchView(a).findViewById(R.id.search_src_text);
        field.setText(typed);
        // Suggestions are filtered after typing, so the count is waited for.
        waitFor(() -> field.getAdapter().getCount() == n);
        return field.getAdapter();
    }

    /** Products by keyword; the search is kept with its pinyin and offered again by keyword or pinyin, in this mode only. */
    @Test
    public void productSearchKeepsHistory() {
        ProductSearchActivity_ a = open(0);
        submit(a, "苹果", 2, "阿克苏苹果");
        assertEquals("价格：39.00元", text(row(list(a), 0), R.id.price));
        assertEquals("红富士苹果 整箱", text(row(list(a), 1), R.id.name));
        submit(a, "苹果", 2, "阿克苏苹果");
        settled("/api/mall/search");
        submit(a, "kg", 3, "智利车厘子 2kg");

        List<SearchHistory> saved = OpenHelperManager.getHelper(app, DatabaseHelper.class)
                .getRuntimeExceptionDao(SearchHistory.class).queryForAll();
        // Three submitted searches, 苹果 twice and kg once, leave one record, with pinyin pingguo.
        assertEquals(1, saved.size());
        assertEquals("pingguo", saved.get(0).pinyin);
        searchView(a).setQuery("榴莲", true);
        settled("/api/mall/search");
        // A query without matches empties the list.
        assertEquals(0, list(a).getAdapter().getItemCount());

        ProductSearchActivity_ again = open(0);
        // A saved search matches both by a pinyin prefix and by a keyword prefix.
        assertEquals("苹果", ((SearchHistory) suggest(again, "pingg", 1).getItem(0)).keyword);
        assertEquals("苹果", ((SearchHistory) suggest(again, "苹", 1).getItem(0)).keyword);
        suggest(again, "xx", 0);
        // Mode 1 offers none, so the saved history belongs to product mode only.
        suggest(open(1), "pingg", 0);
    }

    /** Services by keyword, from /api/service/search. */
    @Test
    public void serviceSearch() {
        ProductSearchActivity_ a = open(1);
        // Service mode lists six entries before any query.
        rows(list(a), 6);
        submit(a, "空调", 1, "钱师傅家电维修");
        assertEquals("[已认证]", text(row(list(a), 0), R.id.server_list_item_isaudit));
    }

    /** Deals: category 美食 by default, sort by price, a keyword, then another category; a deal opens its page. */
    @Test
    public void dealSearchWithCategoryAndSort() {
        ProductSearchActivity_ a = open(2);
        // Deal mode opens on a default category with three results.
        results(a, 3, "粤式早茶双人套餐");
        pickOption(a, R.id.sort, "价格低");
        results(a, 3, "烧鹅饭单人餐");
        submit(a, "套餐", 1, "粤式早茶双人套餐");
        // The keyword stays applied, so the new category yields one row.
        pickOption(a, R.id.categroy, "丽人");
        results(a, 1, "洗剪吹套餐");
        assertEquals("不分男女", text(row(list(a), 0), R.id.price));
        row(list(a), 0).performClick();
        Intent web = started(a);
        assertEquals(AppWebview_Activity_.class.getName(), web.getComponent().getClassName());
        // The deal's link goes to the web view as its url extra.
        assertEquals("http://deals.example/d405", web.getStringExtra("url"));
    }

    static void pickOption(ProductSearchActivity_ a, int trigger, String option) {
        a.findViewById(trigger).performClick();
        RecyclerView options = rows((RecyclerView) a.findViewById(R.id.filter_recycler_view), 2);
        ((View) row(options, R.id.option, option).getParent()).performClick();
        // The filter bar's trigger now shows the chosen option.
        assertEquals(option, text(a.findViewById(R.id.filter_layout), trigger));
    }
}
