package com.calbelio.app.mall;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbelio.app.R;
import com.calbelio.app.ui.ProductActivity_;
import com.calbelio.app.ui.ProductListActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProductListTest extends MallTest {

    /** Picks one option of a filter bar dropdown (type, sort, filter); waits for n rows, the first (if any) being first. */
    static void pick(ProductListActivity_ a, int trigger, String option, int n, String first) {
        a.findViewById(trigger).performClick();
        waitFor(() -> ((View) a.findViewById(R.id.filter_recycler_view).getParent()).getVisibility() == View.VISIBLE);
        RecyclerView options = rows((RecyclerView) a.findViewById(R.id.filter_recycler_view), 2);
        ((View) row(options, R.id.option, option).getParent()).performClick();
        waitFor(() -> list(a).getAdapter().getItemCount() == n && (n == 0 || text(row(list(a), 0), R.id.name).equals(first)));
    }

    /** Category 水果 (with sub-categories): sort by price, price band 50-100, then type 国产水果. */
    @Test
    public void categoryWithSortPriceAndTypeFilters() {
        Intent in = new Intent().putExtra("productCategoryId", 1L);
        ProductListActivity_ a = start(ProductListActivity_.class, in);
        RecyclerView rv = rows(list(a), 5);
        assertEquals(5, rv.getAdapter().getItemCount());

        pick(a, R.id.sort, "按价格升序", 5, "海南香蕉 5斤");
        assertEquals("￥19.8", text(row(rv, 0), R.id.price));
        assertEquals("按价格升序", text(a.findViewById(R.id.filter_layout), R.id.sort));

        pick(a, R.id.filter, "50-100", 2, "泰国山竹 1.5kg");
        assertEquals("红富士苹果 整箱", text(row(rv, 1), R.id.name));
        assertEquals("批发价：", text(row(rv, 1), R.id.pricename));

        pick(a, R.id.type, "国产水果", 1, "红富士苹果 整箱");
        row(rv, 0).performClick();
        Intent next = started(a);
        assertEquals(ProductActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(1021L, next.getLongExtra("id", 0));
    }

    /** 进口水果 has nothing under 50: the rows of the last result leave the screen too. */
    @Test
    public void filterWithoutMatchesEmptiesTheScreen() {
        ProductListActivity_ a = start(ProductListActivity_.class, new Intent().putExtra("productCategoryId", 1L));
        RecyclerView rv = rows(list(a), 5);
        pick(a, R.id.type, "进口水果", 2, "智利车厘子 2kg");
        pick(a, R.id.filter, "0-50", 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rv.getChildCount());
    }

    /** Store 11 without filters (a market price from 10000 hidden); all products come in pages of 10, scrolling to the end loads the rest. */
    @Test
    public void storeProductsPageOnScroll() {
        ProductListActivity_ a = start(ProductListActivity_.class, new Intent().putExtra("storeId", 11L).putExtra("hideFilter", true));
        RecyclerView rv = rows(list(a), 3);
        assertEquals(View.GONE, a.findViewById(R.id.filter_layout).getVisibility());
        View lu = row(rv, R.id.name, "鲁花花生油");
        assertEquals(View.GONE, ((View) lu.getParent()).findViewById(R.id.price1).getVisibility());

        ProductListActivity_ all = start(ProductListActivity_.class);
        rv = rows(list(all), 10);
        assertEquals(10, rv.getAdapter().getItemCount());
        rv.scrollBy(0, 100000);
        rows(rv, 11);
        assertEquals(11, rv.getAdapter().getItemCount());
    }
}
