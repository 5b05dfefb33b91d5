/*
 * Walks the product category screens: four top categories, the more button of the first opening
 * the same activity for its sub-categories, and a sub-category row opening the product list for
 * that category. Each intent is taken from the parent and used to start the next screen by hand,
 * since Robolectric only records it.
 */
package com.calbelio.app.mall;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.calbelio.app.R;
import com.calbelio.app.ui.ProductCategoryListActivity_;
import com.calbelio.app.ui.ProductListActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CategoryTest extends MallTest {

    /** Top categories; "more" of 水果 opens its sub-categories, a row there opens its product list. */
    @Test
    public void categoriesOpenSubCategoriesAndProducts() {
        ProductCategoryListActivity_ top = start(ProductCategoryListActivity_.class);
        RecyclerView rv = rows(list(top), 4);
        assertEquals("水果", text(row(rv, 0), R.id.name));
        assertEquals("日用百货", text(row(rv, 3), R.id.name));
        row(rv, 0).findViewById(R.id.more).performClick();
        Intent sub = started(top);
        assertEquals(ProductCategoryListActivity_.class.getName(), sub.getComponent().getClassName());

        // Starting from the recorded intent passes on the parent category's extras.
        ProductCategoryListActivity_ fruit = start(ProductCategoryListActivity_.class, sub);
        rv = rows(list(fruit), 2);
        // rows waits for at least n, so the exact count is checked here.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("国产水果", text(row(rv, 1), R.id.name));
        row(rv, 1).performClick();
        Intent next = started(fruit);
        assertEquals(ProductListActivity_.class.getName(), next.getComponent().getClassName());
        // 12 is the id of the second sub-category.
        assertEquals(12L, next.getLongExtra("productCategoryId", 0));
    }
}
